/*
 * Every server call follows one pattern. A public method names the endpoint and lists its fields
 * as key and value pairs. post turns the pairs into a URL-encoded form behind version, time and
 * noncestr, and the static executor sends that form with send and read. fastjson parses the reply
 * text, and deliver hands the result to the callback through a Handler on the main looper. Methods
 * that return a UrlBean send nothing; they only fill a bean with the endpoint and the same three
 * common fields.
 */
package com.welvonor.eopen.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.bean.InvoiceBean;
import com.welvonor.eopen.bean.UrlBean;
import com.welvonor.eopen.callback.ApiCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's server calls. Each method posts its parameters as a form to {@code <base>/api/<method>}
 * on a worker (the executor) and hands the reply back on the main thread: {@code code} "0" goes to
 * onDataSuccess, any other code to onDataError, and a failed request to onNetError.
 */
public class MyNet {

	/** The server's address: system property eopen.server. */
	public static final String DEFAULT_SERVER = "http://127.0.0.1:8080";
	/**
	 * Sent as the version field of every form and every UrlBean.
	 */
	public static final String VERSION = "1.0";
	/**
	 * The text handed to onNetError for a failed connection, a status other than 200, or a reply
	 * that does not parse.
	 */
	public static final String NET_ERROR = "网络连接失败，请检查网络";

	/**
	 * Created on first use by Inst. The API methods keep no instance state, so one object serves
	 * every caller.
	 */
	private static MyNet inst;
	/**
	 * A cached pool makes a new thread whenever no idle one is free, so several requests in flight
	 * each get their own thread.
	 */
	private static Executor executor = Executors.newCachedThreadPool();

	/**
	 * synchronized so that two threads calling at the same moment cannot create two instances.
	 */
	public static synchronized MyNet Inst() {
		if (inst == null) {
			inst = new MyNet();
		}
		return inst;
	}

	/** Runs the requests; a test may pass Runnable::run to make them synchronous (null: the default pool). */
	public static void setExecutor(Executor e) {
		// The new executor serves requests started afterwards; requests already handed to the old
		// one stay there.
		executor = e != null ? e : Executors.newCachedThreadPool();
	}

	/**
	 * Package-private, so HttpMultipartPost runs its uploads on the same executor.
	 */
	static Executor executor() {
		return executor;
	}

	public static String server() {
		// The property is read on every call, so changing it redirects later requests.
		String s = System.getProperty("eopen.server", DEFAULT_SERVER);
		return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
	}

	/** Points an absolute address of the code at the server setting, keeping path and query. */
	public static String local(String url) {
		int i = url.indexOf("://");
		int j = i < 0 ? -1 : url.indexOf('/', i + 3);
		return server() + (j < 0 ? "" : url.substring(j));
	}

	/** A web page's address with the session token added. */
	public static String getUrl(String token, String url) {
		// If either one is null, the address is returned as given, with no token added.
		if (url == null || token == null) {
			return url;
		}
		// Joins with "&" when the address already has a query and with "?" otherwise: "/page?a=1"
		// becomes "/page?a=1&token=…", with the token URL-encoded.
		return url + (url.contains("?") ? "&" : "?") + "token=" + encode(token);
	}

	public static String apiUri(String method) {
		// The method name goes into the path as given, so names that differ only in case, such as
		// accountInfo and accountinfo, reach different paths.
		return server() + "/api/" + method;
	}

	/** The endpoint and the request fields of an upload that HttpMultipartPost or UploadHelper sends. */
	private static UrlBean upload(String method) {
		UrlBean bean = new UrlBean();
		bean.setApiUri(apiUri(method));
		bean.setVersion(VERSION);
		// Seconds since the epoch at the moment the bean is made, not at the moment it is sent.
		bean.setTime(String.valueOf(System.currentTimeMillis() / 1000));
		// A random UUID with its dashes removed: 32 hex characters, new for each bean.
		bean.setNoncestr(UUID.randomUUID().toString().replace("-", ""));
		return bean;
	}

	/** Sends keys and values (alternating) to the method's endpoint. */
	private static void post(final String method, final ApiCallback callback, final Object... params) {
		// Built on the caller's thread, so time is the moment of the call. The fields that follow
		// keep the order of the arguments.
		final StringBuilder form = new StringBuilder("version=" + VERSION + "&time=" + System.currentTimeMillis() / 1000
				+ "&noncestr=" + UUID.randomUUID().toString().replace("-", ""));
		// Steps over the arguments in pairs; with an odd count, the last key has no value and is
		// ignored.
		for (int i = 0; i + 1 < params.length; i += 2) {
			Object v = params[i + 1];
			// A null value drops the whole pair, key included.
			if (v != null) {
				// Strings, numbers and booleans go out as their text (pageIndex 3 as "3",
				// Boolean.FALSE as "false"). Any other object, such as an InvoiceBean, is turned
				// into a JSON string by fastjson.
				String text = v instanceof String || v instanceof Number || v instanceof Boolean ? String.valueOf(v) : JSON.toJSONString(v);
				// Only the value is encoded; keys are written as given. A value of "a b&c" becomes
				// "a+b%26c".
				form.append('&').append(params[i]).append('=').append(encode(text));
			}
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String reply;
				try {
					// Runs on the executor's thread, which keeps network work off the caller's
					// thread.
					reply = send(apiUri(method), form.toString());
				} catch (IOException e) {
					// Any IOException, including a status other than 200 from send, ends in
					// onNetError with NET_ERROR.
					deliver(callback, null, NET_ERROR);
					return;
				}
				JSONObject json;
				try {
					// A reply that is not a JSON object throws here. One that parses to null is
					// handled the same way on the next line.
					json = JSON.parseObject(reply);
				} catch (RuntimeException e) {
					json = null;
				}
				// A reply with no usable JSON counts as a network error, so deliver never reads
				// code from a null object.
				deliver(callback, json, json == null ? NET_ERROR : null);
			}
		});
	}

	private static void deliver(final ApiCallback callback, final JSONObject json, final String netError) {
		// With a null callback the request is still sent, and its result is dropped.
		if (callback == null) {
			return;
		}
		// The Handler is bound to the main looper, so every callback runs on the UI thread,
		// whatever thread deliver was called on.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (netError != null) {
					callback.onNetError(netError);
				} else if ("0".equals(json.getString("code"))) {
					callback.onDataSuccess(json);
				} else {
					callback.onDataError(json);
				}
			}
		});
	}

	/**
	 * Posts the form and returns the body. It throws IOException when connecting or reading fails,
	 * on the 15 s connect or 30 s read timeout, or on a status other than 200.
	 */
	static String send(String url, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		// setDoOutput and POST are set before getOutputStream, because that call opens the
		// connection and sends the headers.
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try {
			OutputStream out = conn.getOutputStream();
			try {
				// The form is encoded as UTF-8, matching the charset in the Content-Type header.
				out.write(form.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			// Checked after the body is written; a status such as 500 ends in IOException, just
			// like a failed connection.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			return read(conn.getInputStream());
		} finally {
			// Runs on success and on failure alike, releasing the connection.
			conn.disconnect();
		}
	}

	/**
	 * Reads the whole stream into memory and closes it, even when a read fails.
	 */
	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		try {
			// read returns -1 at the end of the stream, and the loop also stops on 0.
			for (int n; (n = in.read(buf)) > 0; ) {
				bytes.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		// Decodes as UTF-8, whatever the reply's own headers say.
		return bytes.toString("UTF-8");
	}

	/**
	 * URL-encodes as UTF-8 for a form or a query: spaces become "+", and "&" and "=" are escaped.
	 */
	static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			// Every Java platform must support UTF-8, so this line is not expected to run; it
			// turns the checked exception into an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	// ---- the server calls, one a method, in the form the callers call them ----

	public void accountfriend(Context context, String token, String merchant_id, String partner_id, String name, ApiCallback callback) {
		// name is URL-encoded, so Chinese text is sent as %-escaped UTF-8 bytes.
		post("accountfriend", callback, "token", token, "merchant_id", merchant_id, "partner_id", partner_id, "name", name);
	}

	public void accountInfo(Context context, String merchant_id, String token, String type, int pageIndex, ApiCallback callback) {
		// pageIndex is an int, so 0 is sent as "0" rather than left out. This path differs from
		// accountinfo below only by case.
		post("accountInfo", callback, "merchant_id", merchant_id, "token", token, "type", type, "pageIndex", pageIndex);
	}

	public void accountinfo(Context context, String token, String merchant_id, String type, int pageIndex, ApiCallback callback) {
		// Same fields as accountInfo in a different order. The lowercase name makes apiUri build a
		// separate path.
		post("accountinfo", callback, "token", token, "merchant_id", merchant_id, "type", type, "pageIndex", pageIndex);
	}

	public void accountList(Context context, String merchant_id, String token, String type, ApiCallback callback) {
		// There is no paging field; the form carries type as its only filter.
		post("accountList", callback, "merchant_id", merchant_id, "token", token, "type", type);
	}

	public void accountnot(Context context, String token, String merchant_id, ApiCallback callback) {
		// Only token and merchant_id follow the common three fields.
		post("accountnot", callback, "token", token, "merchant_id", merchant_id);
	}

	public void addFavorite(Context context, String token, String merchant_id, String owner_id, String id, ApiCallback callback) {
		// delFavorite sends the same four fields to its own path.
		post("addFavorite", callback, "token", token, "merchant_id", merchant_id, "owner_id", owner_id, "id", id);
	}

	public void AddGroupsWhithProduct(Context context, String token, String merchant_id, String product_ids, String group_id, String type, ApiCallback callback) {
		// product_ids travels as one string, so joining several ids is left to the caller.
		post("AddGroupsWhithProduct", callback, "token", token, "merchant_id", merchant_id, "product_ids", product_ids, "group_id", group_id, "type", type);
	}

	public void addOrChangeAddress(Context context, String token, String merchant_id, String owner_id, String id, String consignee, String province, String city, String district, String street, String mobile, int isDefault, ApiCallback callback) {
		// isDefault is an int and is always sent as its digits, while each String field is dropped
		// when null.
		post("addOrChangeAddress", callback, "token", token, "merchant_id", merchant_id, "owner_id", owner_id, "id", id, "consignee", consignee, "province", province, "city", city, "district", district, "street", street, "mobile", mobile, "isDefault", isDefault);
	}

	public UrlBean addPhoto(Context context, String token, String merchant_id, String owner_id) {
		// Sends nothing: returns a new UrlBean for the addPhoto path with a fresh time and
		// noncestr, for the caller to send.
		return upload("addPhoto");
	}

	public UrlBean Addproduct(Context context, String token, String merchant_id, String name, String cid, String brand_id, String market, String stock_list, String description, String has_invoice, String is_freightfree) {
		// As with addPhoto, only a UrlBean for the Addproduct path is built here.
		return upload("Addproduct");
	}

	public void Address(Context context, String token, String merchant_id, String user_id, String consignee, ApiCallback callback) {
		// One of two overloads that post to the Address path; this one sends user_id and
		// consignee.
		post("Address", callback, "token", token, "merchant_id", merchant_id, "user_id", user_id, "consignee", consignee);
	}

	public void Address(Context context, String token, String merchant_id, int pageNumber, int pageIndex, String search_name, ApiCallback callback) {
		// The paging overload: pageNumber and pageIndex are ints, so both are always sent, and a
		// null search_name is left out.
		post("Address", callback, "token", token, "merchant_id", merchant_id, "pageNumber", pageNumber, "pageIndex", pageIndex, "search_name", search_name);
	}

	public UrlBean AddTopic(Context context, String token, String merchant_id, String owner_id, String supplier_ids, String description_text, String products) {
		// Builds the UrlBean for the AddTopic path; each call gets its own noncestr.
		return upload("AddTopic");
	}

	public void afterSaleDetail(Context context, String token, String merchant_id, String order_return_id, ApiCallback callback) {
		// order_return_id is the same key that changeReturn, refundLog and orderReturnReason send.
		post("afterSaleDetail", callback, "token", token, "merchant_id", merchant_id, "order_return_id", order_return_id);
	}

	public void agentLevel(Context context, String token, String merchant_id, String supplyId, ApiCallback callback) {
		// supplyId keeps its camel-case key, unlike the supplier_id that most other calls send.
		post("agentLevel", callback, "token", token, "merchant_id", merchant_id, "supplyId", supplyId);
	}

	public void Agentproduct(Context context, String token, String merchant_id, String product_id, String product_merchant_id, ApiCallback callback) {
		// Sends both the product and the merchant that owns it under product_merchant_id, the same
		// key productfavoriteedit sends.
		post("Agentproduct", callback, "token", token, "merchant_id", merchant_id, "product_id", product_id, "product_merchant_id", product_merchant_id);
	}

	public void allDel(Context context, String token, String merchant_id, String group_id, String del_product, ApiCallback callback) {
		// del_product is a String and goes out as its own text.
		post("allDel", callback, "token", token, "merchant_id", merchant_id, "group_id", group_id, "del_product", del_product);
	}

	public void allDown(Context context, String token, String merchant_id, String user_products, String supplier_products, ApiCallback callback) {
		// user_products and supplier_products are separate fields, and either one is left out when
		// null. allUp sends the same pair.
		post("allDown", callback, "token", token, "merchant_id", merchant_id, "user_products", user_products, "supplier_products", supplier_products);
	}

	public void allowCash(Context context, String merchant_id, String token, ApiCallback callback) {
		// merchant_id comes before token here. The order only changes the form's text; each value
		// is still its own field.
		post("allowCash", callback, "merchant_id", merchant_id, "token", token);
	}

	public void allowTransfer(Context context, String token, String merchant_id, ApiCallback callback) {
		// Besides the common fields, only token and merchant_id are sent.
		post("allowTransfer", callback, "token", token, "merchant_id", merchant_id);
	}

	public void allTop(Context context, String token, String merchant_id, String product_ids, ApiCallback callback) {
		// The overload without type; the next one adds type on the same path.
		post("allTop", callback, "token", token, "merchant_id", merchant_id, "product_ids", product_ids);
	}

	public void allTop(Context context, String token, String merchant_id, String product_ids, String type, ApiCallback callback) {
		// Same path as the overload above, so a null type makes this form match that one's.
		post("allTop", callback, "token", token, "merchant_id", merchant_id, "product_ids", product_ids, "type", type);
	}

	public void allUp(Context context, String token, String merchant_id, String user_products, String supplier_products, ApiCallback callback) {
		// The mirror of allDown, on its own path.
		post("allUp", callback, "token", token, "merchant_id", merchant_id, "user_products", user_products, "supplier_products", supplier_products);
	}

	public void app_Product_Love_List(Context context, String token, String merchant_id, ApiCallback callback) {
		// The underscores and capitals are part of the path as sent.
		post("app_Product_Love_List", callback, "token", token, "merchant_id", merchant_id);
	}

	public UrlBean Applyreturn(Context context, String token, String merchant_id, String order_product_id, String price, String id, String return_expense, String user_tip, String return_mode) {
		// Returns a UrlBean for the Applyreturn path; nothing is sent here.
		return upload("Applyreturn");
	}

	public UrlBean Applyreturn(Context context, String token, String merchant_id, String order_product_id, String price, String id, String return_expense, String user_tip, String mobile, String return_mode) {
		// The overload that takes mobile builds the same kind of bean for the same path.
		return upload("Applyreturn");
	}

	public void appointment(Context context, String merchant_id, String token, String card_code, String supplier_id, ApiCallback callback) {
		// card_code and supplier_id are Strings, and each null one is left out.
		post("appointment", callback, "merchant_id", merchant_id, "token", token, "card_code", card_code, "supplier_id", supplier_id);
	}

	public void appProductLoveOrder(Context context, String token, String merchant_id, String ids, ApiCallback callback) {
		// ids carries the new order as one string prepared by the caller.
		post("appProductLoveOrder", callback, "token", token, "merchant_id", merchant_id, "ids", ids);
	}

	public void appProductLoveSet(Context context, String token, String merchant_id, String products, ApiCallback callback) {
		// products is a String, so it goes out unchanged rather than through JSON.toJSONString.
		post("appProductLoveSet", callback, "token", token, "merchant_id", merchant_id, "products", products);
	}

	public void apptowx(Context context, String token, String merchant_id, String owner_id, String touser_id, String content_type, String data, ApiCallback callback) {
		// data is a String and is only URL-encoded on the way out; any structure inside it is up
		// to the caller.
		post("apptowx", callback, "token", token, "merchant_id", merchant_id, "owner_id", owner_id, "touser_id", touser_id, "content_type", content_type, "data", data);
	}

	public void bankList(Context context, String merchant_id, String token, ApiCallback callback) {
		// Only merchant_id and token follow the common fields.
		post("bankList", callback, "merchant_id", merchant_id, "token", token);
	}

	public void binDingCard(Context context, String merchant_id, String token, String type, String bankuser_name, String card_no, String bankId, String area_id, ApiCallback callback) {
		// Sends the key bankId; bindingcard below sends bank_id and an extra id to a different
		// path.
		post("binDingCard", callback, "merchant_id", merchant_id, "token", token, "type", type, "bankuser_name", bankuser_name, "card_no", card_no, "bankId", bankId, "area_id", area_id);
	}

	public void bindingcard(Context context, String merchant_id, String token, String type, String bankuser_name, String card_no, String bank_id, String id, String area_id, ApiCallback callback) {
		// Differs from binDingCard in the case of its path and in sending bank_id and id.
		post("bindingcard", callback, "merchant_id", merchant_id, "token", token, "type", type, "bankuser_name", bankuser_name, "card_no", card_no, "bank_id", bank_id, "id", id, "area_id", area_id);
	}

	public void Brandlist(Context context, String token, String merchant_id, String supplier_id, ApiCallback callback) {
		// getBrand_list, supplierbrand and getSupplierBrand send the same three fields, each to
		// its own path.
		post("Brandlist", callback, "token", token, "merchant_id", merchant_id, "supplier_id", supplier_id);
	}

	public void btgroups(Context context, String token, String merchant_id, String groupId, ApiCallback callback) {
		// Sends groupId in camel case, while get_group_info sends group_id.
		post("btgroups", callback, "token", token, "merchant_id", merchant_id, "groupId", groupId);
	}

	public void btusers(Context context, String token, String merchant_id, String memberId, ApiCallback callback) {
		// memberId is sent under exactly that key.
		post("btusers", callback, "token", token, "merchant_id", merchant_id, "memberId", memberId);
	}

	public void cashapply(Context context, String merchant_id, String token, String input_money, String remark, String input_password, String id, ApiCallback callback) {
		// input_money is a String, so its number format is the caller's choice.
		post("cashapply", callback, "merchant_id", merchant_id, "token", token, "input_money", input_money, "remark", remark, "input_password", input_password, "id", id);
	}

	public void cashIerurl(Context context, String merchant_id, String token, ApiCallback callback) {
		// Only merchant_id and token; the reply is handled like any other.
		post("cashIerurl", callback, "merchant_id", merchant_id, "token", token);
	}

	public void Catstylebrands(Context context, String token, String merchant_id, String cid, ApiCallback callback) {
		// cid is the only field beyond token and merchant_id.
		post("Catstylebrands", callback, "token", token, "merchant_id", merchant_id, "cid", cid);
	}

	public void changeprice(Context context, String token, String merchant_id, String product_id, String vip_price, ApiCallback callback) {
		// vip_price is a String. productvipprice sends the same four fields to its own path.
		post("changeprice", callback, "token", token, "merchant_id", merchant_id, "product_id", product_id, "vip_price", vip_price);
	}

	public void changepriceinvalid(Context context, String token, String merchant_id, String share_id, ApiCallback callback) {
		// share_id is the single field beyond token and merchant_id.
		post("changepriceinvalid", callback, "token", token, "merchant_id", merchant_id, "share_id", share_id);
	}

	public void changepricelist(Context context, String token, String merchant_id, String product_id, int pageIndex, int pageNumber, ApiCallback callback) {
		// pageIndex comes before pageNumber; both are ints, so both are always sent.
		post("changepricelist", callback, "token", token, "merchant_id", merchant_id, "product_id", product_id, "pageIndex", pageIndex, "pageNumber", pageNumber);
	}

	public void Changeprostatus(Context context, String token, String merchant_id, String product_id, int type, ApiCallback callback) {
		// type is an int here, so it is always present in the form.
		post("Changeprostatus", callback, "token", token, "merchant_id", merchant_id, "product_id", product_id, "type", type);
	}

	public void changeReturn(Context context, String token, String merchant_id, String order_return_id, String status, String data, String return_address_id, String logistics_company_id, String return_to_seller_num, ApiCallback callback) {
		// Nine values in all; each null String is skipped, so only the non-null ones reach the
		// server.
		post("changeReturn", callback, "token", token, "merchant_id", merchant_id, "order_return_id", order_return_id, "status", status, "data", data, "return_address_id", return_address_id, "logistics_company_id", logistics_company_id, "return_to_seller_num", return_to_seller_num);
	}

	public void checkMobile(Context context, String mobile, ApiCallback callback) {
		// No token and no merchant_id: only mobile follows the common fields.
		post("checkMobile", callback, "mobile", mobile);
	}

	public void checkPromoCode(Context context, String token, String merchant_id, String code, String supplier_id, String product_ids, ApiCallback callback) {
		// code here is a form field; it has nothing to do with the reply's code that deliver
		// checks.
		post("checkPromoCode", callback, "token", token, "merchant_id", merchant_id, "code", code, "supplier_id", supplier_id, "product_ids", product_ids);
	}

	public void chooseSuppliers(Context context, String token, String merchant_id, ApiCallback callback) {
		// Only token and merchant_id follow the common fields.
		post("chooseSuppliers", callback, "token", token, "merchant_id", merchant_id);
	}

	public void ClassifyProductlist(Context context, String token, String merchant_id, String group_id, String product, int pageIndex, int pageNumber, ApiCallback callback) {
		// product is a String filter, while pageIndex and pageNumber are ints.
		post("ClassifyProductlist", callback, "token", token, "merchant_id", merchant_id, "group_id", group_id, "product", product, "pageIndex", pageIndex, "pageNumber", pageNumber);
	}

	public void cleanCar(Context context, String token, String merchant_id, ApiCallback callback) {
		// Carries no item fields, only token and merchant_id.
		post("cleanCar", callback, "token", token, "merchant_id", merchant_id);
	}

	public void Codecancel(Context context, String token, String merchant_id, String id, ApiCallback callback) {
		// A null id is left out, and the form then carries only token and merchant_id.
		post("Codecancel", callback, "token", token, "merchant_id", merchant_id, "id", id);
	}

	public void codelist(Context context, String token, String merchant_id, int pageIndex, int pageNumber, ApiCallback callback) {
		// A paging call with no filter fields.
		post("codelist", callback, "token", token, "merchant_id", merchant_id, "pageIndex", pageIndex, "pageNumber", pageNumber);
	}

	public void collection(Context context, String merchant_id, String token, String start_time, String end_time, String data_type, ApiCallback callback) {
		// start_time and end_time are Strings, so their format is the caller's.
		post("collection", callback, "merchant_id", merchant_id, "token", token, "start_time", start_time, "end_time", end_time, "data_type", data_type);
	}

	public void Complete(Context context, String merchant_id, String token, String order_sn, ApiCallback callback) {
		// order_sn alone picks the order.
		post("Complete", callback, "merchant_id", merchant_id, "token", token, "order_sn", order_sn);
	}

	public void contactstat(Context context, String token, String merchant_id, ApiCallback callback) {
		// Nothing beyond token and merchant_id.
		post("contactstat", callback, "token", token, "merchant_id", merchant_id);
	}

	public void contentDetail(Context context, String merchant_id, String content_type, String token, String type, int pageIndex, int pageNumber, ApiCallback callback) {
		// content_type and type are separate Strings, and each is sent when non-null.
		post("contentDetail", callback, "merchant_id", merchant_id, "content_type", content_type, "token", token, "type", type, "pageIndex", pageIndex, "pageNumber", pageNumber);
	}

	public void couponactdel(Context context, String token, String merchant_id, String act_id, ApiCallback callback) {
		// Couponinfo sends the same act_id key.
		post("couponactdel", callback, "token", token, "merchant_id", merchant_id, "act_id", act_id);
	}

	public void Couponbind(Context context, String token, String merchant_id, String product, ApiCallback callback) {
		// product is a String and is sent unchanged.
		post("Couponbind", callback, "token", token, "merchant_id", merchant_id, "product", product);
	}

	public void Couponcreate(Context context, String token, String merchant_id, String activity_name, String start_time, String end_time, String use_field, String preferential_type, String fill, String subtract, String max_subtract, String field_check, String card_prefix, String num_rule, String number, String agent_level, String broadcast, ApiCallback callback) {
		// Fourteen String fields follow token and merchant_id. Each null one is skipped, so the
		// form can be much shorter than the argument list.
		post("Couponcreate", callback, "token", token, "merchant_id", merchant_id, "activity_name", activity_name, "start_time", start_time, "end_time", end_time, "use_field", use_field, "preferential_type", preferential_type, "fill", fill, "subtract", subtract, "max_subtract", max_subtract, "field_check", field_check, "card_prefix", card_prefix, "num_rule", num_rule, "number", number, "agent_level", agent_level, "broadcast", broadcast);
	}

	public void Couponcreatecheck(Context context, String token, String merchant_id, ApiCallback callback) {
		// No fields beyond token and merchant_id.
		post("Couponcreatecheck", callback, "token", token, "merchant_id", merchant_id);
	}

	public void Couponfielddata(Context context, String token, String merchant_id, String use_field, String product, int pageIndex, int pageNumber, ApiCallback callback) {
		// use_field and product filter the result; the paging values are ints.
		post("Couponfielddata", callback, "token", token, "merchant_id", merchant_id, "use_field", use_field, "product", product, "pageIndex", pageIndex, "pageNumber", pageNumber);
	}

	public void Couponinfo(Context context, String token, String merchant_id, String act_id, ApiCallback callback) {
		// act_id picks the entry, as in couponactdel.
		post("Couponinfo", callback, "token", token, "merchant_id", merchant_id, "act_id", act_id);
	}

	public void couponLevels(Context context, String token, String merchant_id, ApiCallback callback) {
		// The path starts in lowercase, unlike most of the Coupon calls.
		post("couponLevels", callback, "token", token, "merchant_id", merchant_id);
	}

	public void Couponlist(Context context, String token, String merchant_id, String status, int pageIndex, int pageNumber, ApiCallback callback) {
		// status is a String here, unlike the int status that grouponList sends.
		post("Couponlist", callback, "token", token, "merchant_id", merchant_id, "status", status, "pageIndex", pageIndex, "pageNumber", pageNumber);
	}

	public void Couponnumbercreate(Context context, String token, String merchant_id, String pay_act_id, String prefix, String num_rule, String number, String password, ApiCallback callback) {
		// Sends the key pay_act_id, not act_id.
		post("Couponnumbercreate", callback, "token", token, "merchant_id", merchant_id, "pay_act_id", pay_act_id, "prefix", prefix, "num_rule", num_rule, "number", number, "password", password);
	}

	public void Couponnumberlist(Context context, String token, String merchant_id, String act_id, int pageIndex, int pageNumber, ApiCallback callback) {
		// act_id plus the two int paging fields.
		post("Couponnumberlist", callback, "token", token, "merchant_id", merchant_id, "act_id", act_id, "pageIndex", pageIndex, "pageNumber", pageNumber);
	}

	public void Couponreceived(Context context, String token, String merchant_id, String pro_id, int pageIndex, int pageNumber, ApiCallback callback) {
		// pro_id is sent under that short key.
		post("Couponreceived", callback, "token", token, "merchant_id", merchant_id, "pro_id", pro_id, "pageIndex", pageIndex, "pageNumber", pageNumber);
	}

	public void Couponrules(Context context, String token, String merchant_id, ApiCallback callback) {
		// Only the common fields plus token and merchant_id.
		post("Couponrules", callback, "token", token, "merchant_id", merchant_id);
	}

	public void Couponusefields(Context context, String token, String merchant_id, ApiCallback callback) {
		// Same form shape as Couponrules, on its own path.
		post("Couponusefields", callback, "token", token, "merchant_id", merchant_id);
	}

	public void Couponways(Context context, String token, String merchant_id, ApiCallback callback) {
		// Same form shape as Couponrules, on its own path.
		post("Couponways", callback, "token", token, "merchant_id", merchant_id);
	}

	public void CreateGroup(Context context, String token, String merchant_id, String classify_name, ApiCallback callback) {
		// One of two forms posted to CreateGroup; this one sends classify_name.
		post("CreateGroup", callback, "token", token, "merchant_id", merchant_id, "classify_name", classify_name);
	}

	public void CreateGroup(Context context, String token, String merchant_id, String group_main, String group_more, String parent_id, ApiCallback callback) {
		// This overload sends group_main, group_more and parent_id instead of classify_name.
		post("CreateGroup", callback, "token", token, "merchant_id", merchant_id, "group_main", group_main, "group_more", group_more, "parent_id", parent_id);
	}

	public void customer(Context context, String merchant_id, String token, ApiCallback callback) {
		// merchant_id comes first here; the fields are the same as in userInfo.
		post("customer", callback, "merchant_id", merchant_id, "token", token);
	}

	public void delCartList(Context context, String token, String merchant_id, String cart_lists, Boolean is_Gift, ApiCallback callback) {
		// is_Gift is a boxed Boolean: null leaves it out, and true or false sends "true" or
		// "false".
		post("delCartList", callback, "token", token, "merchant_id", merchant_id, "cart_lists", cart_lists, "is_Gift", is_Gift);
	}

	public void deleteAddress(Context context, String token, String merchant_id, String id, ApiCallback callback) {
		// The overload without owner_id; both post to deleteAddress.
		post("deleteAddress", callback, "token", token, "merchant_id", merchant_id, "id", id);
	}

	public void deleteAddress(Context context, String token, String merchant_id, String owner_id, String id, ApiCallback callback) {
		// Adds owner_id between merchant_id and id.
		post("deleteAddress", callback, "token", token, "merchant_id", merchant_id, "owner_id", owner_id, "id", id);
	}

	public void DeleteGroup(Context context, String token, String merchant_id, String group_id, ApiCallback callback) {
		// group_id alone picks the group.
		post("DeleteGroup", callback, "token", token, "merchant_id", merchant_id, "group_id", group_id);
	}

	public void deletePhoto(Context context, String token, String merchant_id, String id, ApiCallback callback) {
		// sortPhoto uses the same id key for a photo.
		post("deletePhoto", callback, "token", token, "merchant_id", merchant_id, "id", id);
	}

	public void DeleteProductLove(Context context, String token, String merchant_id, String id, ApiCallback callback) {
		// id is the only field beyond token and merchant_id.
		post("DeleteProductLove", callback, "token", token, "merchant_id", merchant_id, "id", id);
	}

	public void DeleteTopic(Context context, String token, String merchant_id, String owner_id, String id, ApiCallback callback) {
		// Same four fields as storyDel, on a different path.
		post("DeleteTopic", callback, "token", token, "merchant_id", merchant_id, "owner_id", owner_id, "id", id);
	}

	public void delFavorite(Context context, String token, String merchant_id, String owner_id, String id, ApiCallback callback) {
		// The counterpart of addFavorite, with the same fields.
		post("delFavorite", callback, "token", token, "merchant_id", merchant_id, "owner_id", owner_id, "id", id);
	}

	public void deliveryType(Context context, String token, String merchant_id, String supplier_id, String brand_id, ApiCallback callback) {
		// supplier_id and brand_id are both Strings, and each null one is skipped.
		post("deliveryType", callback, "token", token, "merchant_id", merchant_id, "supplier_id", supplier_id, "brand_id", brand_id);
	}

	public void Delproduct(Context context, String token, String merchant_id, String product_id, ApiCallback callback) {
		// Differs from delProduct only in case, so apiUri sends it to a different path.
		post("Delproduct", callback, "token", token, "merchant_id", merchant_id, "product_id", product_id);
	}

	public void delProduct(Context context, String token, String merchant_id, String sku_id, String num, String price, Boolean is_Gift, ApiCallback callback) {
		// num and price are Strings, and is_Gift is boxed and dropped when null.
		post("delProduct", callback, "token", token, "merchant_id", merchant_id, "sku_id", sku_id, "num", num, "price", price, "is_Gift", is_Gift);
	}

	public void Delstorycomment(Context context, String token, String merchant_id, String user_id, String id, String del_type, String story_id, ApiCallback callback) {
		// del_type and story_id follow the id; each null one is left out.
		post("Delstorycomment", callback, "token", token, "merchant_id", merchant_id, "user_id", user_id, "id", id, "del_type", del_type, "story_id", story_id);
	}

	public void Downproduct(Context context, String token, String merchant_id, String product_id, ApiCallback callback) {
		// product_id alone picks the product.
		post("Downproduct", callback, "token", token, "merchant_id", merchant_id, "product_id", product_id);
	}

	public void Edition(Context context, ApiCallback callback) {
		// No fields of its own: the form is just version, time and noncestr.
		post("Edition", callback);
	}

	public UrlBean Editproduct(Context context, String token, String merchant_id, String product_id, String name, String cid, String brand_id, String market, String stock_list, String description, String has_invoice, String is_freightfree) {
		// Only builds a UrlBean for the Editproduct path; the overload below sends the fields as a
		// form.
		return upload("Editproduct");
	}

	public void Editproduct(Context context, String token, String merchant_id, String product_id, String name, String cid, String brand_id, String market, String stock_list, String description, String has_invoice, String is_freightfree, ApiCallback callback) {
		// Every argument is a String, so any null one drops out of the form.
		post("Editproduct", callback, "token", token, "merchant_id", merchant_id, "product_id", product_id, "name", name, "cid", cid, "brand_id", brand_id, "market", market, "stock_list", stock_list, "description", description, "has_invoice", has_invoice, "is_freightfree", is_freightfree);
	}

	public void Express(Context context, String token, String merchant_id, String order_sn, ApiCallback callback) {
		// One of two overloads that share the Express path; this one sends order_sn.
		post("Express", callback, "token", token, "merchant_id", merchant_id, "order_sn", order_sn);
	}

	public void Express(Context context, String merchant_id, String token, String logistics_order, String logistics_company_id, ApiCallback callback) {
		// The other Express form: a logistics order number and company id instead of order_sn.
		post("Express", callback, "merchant_id", merchant_id, "token", token, "logistics_order", logistics_order, "logistics_company_id", logistics_company_id);
	}

	public void feedback(Context context, String merchant_id, String token, String type, String content, ApiCallback callback) {
		// content is URL-encoded, so a line break goes out as %0A.
		post("feedback", callback, "merchant_id", merchant_id, "token", token, "type", type, "content", content);
	}

	public void Followadd(Context context, String token, String merchant_id, String owner_id, String follow_user_id, ApiCallback callback) {
		// Followcancel sends the same fields to its own path.
		post("Followadd", callback, "token", token, "merchant_id", merchant_id, "owner_id", owner_id, "follow_user_id", follow_user_id);
	}

	public void Followcancel(Context context, String token, String merchant_id, String owner_id, String follow_user_id, ApiCallback callback) {
		// The counterpart of Followadd.
		post("Followcancel", callback, "token", token, "merchant_id", merchant_id, "owner_id", owner_id, "follow_user_id", follow_user_id);
	}

	public void gatherInguel(Context context, String merchant_id, String token, String appoint_acconut__, String appoint_reason_, String appoint_privilege_, ApiCallback callback) {
		// The keys keep their trailing underscores exactly as written.
		post("gatherInguel", callback, "merchant_id", merchant_id, "token", token, "appoint_acconut__", appoint_acconut__, "appoint_reason_", appoint_reason_, "appoint_privilege_", appoint_privilege_);
	}

	public void get_group_info(Context context, String token, String merchant_id, String group_id, ApiCallback callback) {
		// The overload without type; the next one adds it on the same path.
		post("get_group_info", callback, "token", token, "merchant_id", merchant_id, "group_id", group_id);
	}

	public void get_group_info(Context context, String token, String merchant_id, String group_id, String type, ApiCallback callback) {
		// A null type makes this form match the one above.
		post("get_group_info", callback, "token", token, "merchant_id", merchant_id, "group_id", group_id, "type", type);
	}

	public void get_Price(Context context, String token, String merchant_id, String shopcar_info, ApiCallback callback) {
		// shopcar_info is a prepared String and is sent unchanged.
		post("get_Price", callback, "token", token, "merchant_id", merchant_id, "shopcar_info", shopcar_info);
	}

	public void get_user_info(Context context, String token, String merchant_id, String user_id, ApiCallback callback) {
		// user_id picks the user whose information is asked for.
		post("get_user_info", callback, "token", token, "merchant_id", merchant_id, "user_id", user_id);
	}

	public void getAddress(Context context, String token, String merchant_id, String owner_id, int page_num, int page_size, ApiCallback callback) {
		// Paging here uses page_num and page_size instead of pageIndex and pageNumber; both are
		// ints.
		post("getAddress", callback, "token", token, "merchant_id", merchant_id, "owner_id", owner_id, "page_num", page_num, "page_size", page_size);
	}

	public void getAgreementUrl(Context context, ApiCallback callback) {
		// Like Edition, it sends only version, time and noncestr.
		post("getAgreementUrl", callback);
	}

	public void getBrand_list(Context context, String token, String merchant_id, String supplier_id, ApiCallback callback) {
		// Same three fields as Brandlist, on its own path.
		post("getBrand_list", callback, "token", token, "merchant_id", merchant_id, "supplier_id", supplier_id);
	}

	public void Getcats(Context context, String token, String merchant_id, ApiCallback callback) {
		// Only token and merchant_id follow the common fields.
		post("Getcats", callback, "token", token, "merchant_id", merchant_id);
	}

	public void getCount(Context context, String token, String merchant_id, ApiCallback callback) {
		// Nothing beyond token and merchant_id.
		post("getCount", callback, "token", token, "merchant_id", merchant_id);
	}

	public void getCouponlist(Context context, String token, String merchant_id, String supplier_id, String product_ids, String search, int pageIndex, int pageNumber, String status, ApiCallback callback) {
		// Nine values; status comes last and is a String, so it is skipped when null.
		post("getCouponlist", callback, "token", token, "merchant_id", merchant_id, "supplier_id", supplier_id, "product_ids", product_ids, "search", search, "pageIndex", pageIndex, "pageNumber", pageNumber, "status", status);
	}

	public void getExpressUrl(Context context, String token, String merchant_id, String logistics_company_id, String logistics_order, ApiCallback callback) {
		// The logistics company id and order number are sent in that order.
		post("getExpressUrl", callback, "token", token, "merchant_id", merchant_id, "logistics_company_id", logistics_company_id, "logistics_order", logistics_order);
	}

	public void getFlagCount(Context context, String token, String merchant_id, String supplier_id, ApiCallback callback) {
		// supplier_id is the only filter.
		post("getFlagCount", callback, "token", token, "merchant_id", merchant_id, "supplier_id", supplier_id);
	}

	public void getFreight(Context context, String token, String merchant_id, String province, String city, String district, String delivery_type_id, String products, ApiCallback callback) {
		// All of these are Strings, so any null one is skipped; products is sent as prepared.
		post("getFreight", callback, "token", token, "merchant_id", merchant_id, "province", province, "city", city, "district", district, "delivery_type_id", delivery_type_id, "products", products);
	}

	public void getGroup_list(Context context, String token, String merchant_id, String supplier_id, ApiCallback callback) {
		// Same three fields as getBrand_list, on its own path.
		post("getGroup_list", callback, "token", token, "merchant_id", merchant_id, "supplier_id", supplier_id);
	}

	public void GetGroupUrl(Context context, String token, String merchant_id, String group_id, ApiCallback callback) {
		// group_id alone picks the group.
		post("GetGroupUrl", callback, "token", token, "merchant_id", merchant_id, "group_id", group_id);
	}

	public void getLocalList(Context context, String token, String merchant_id, String localtion, ApiCallback callback) {
		// The key is spelled localtion, exactly as sent.
		post("getLocalList", callback, "token", token, "merchant_id", merchant_id, "localtion", localtion);
	}

	public void getLocalQuery(Context context, String token, String merchant_id, String local, String city, ApiCallback callback) {
		// local and city are both Strings and are URL-encoded.
		post("getLocalQuery", callback, "token", token, "merchant_id", merchant_id, "local", local, "city", city);
	}

	public void getMsg(Context context, String mobile, String type, String voice, ApiCallback callback) {
		// No token: only mobile, type and voice follow the common fields.
		post("getMsg", callback, "mobile", mobile, "type", type, "voice", voice);
	}

	public void getMsg(Context context, String mobile, String type, String voice, String merchant_id, String token, ApiCallback callback) {
		// This overload adds merchant_id and token after the other three.
		post("getMsg", callback, "mobile", mobile, "type", type, "voice", voice, "merchant_id", merchant_id, "token", token);
	}

	public void getMysuppliers(Context context, String token, String merchant_id, ApiCallback callback) {
		// Differs in case and fields from Mysuppliers, so the two reach separate paths.
		post("getMysuppliers", callback, "token", token, "merchant_id", merchant_id);
	}

	public void getNewCarList(Context context, String token, String merchant_id, Boolean is_Gift, ApiCallback callback) {
		// is_Gift is boxed: null leaves it out of the form.
		post("getNewCarList", callback, "token", token, "merchant_id", merchant_id, "is_Gift", is_Gift);
	}

	public void getStoryOfproduct(Context context, String token, String merchant_id, String product_id, String owner_id, int type, int page, int page_num, ApiCallback callback) {
		// type, page and page_num are ints, so all three are always sent.
		post("getStoryOfproduct", callback, "token", token, "merchant_id", merchant_id, "product_id", product_id, "owner_id", owner_id, "type", type, "page", page, "page_num", page_num);
	}

	public void getSupplierBrand(Context context, String token, String merchant_id, String supplier_id, ApiCallback callback) {
		// Same three fields as Brandlist, on its own path.
		post("getSupplierBrand", callback, "token", token, "merchant_id", merchant_id, "supplier_id", supplier_id);
	}

	public void gettags(Context context, String token, String merchant_id, ApiCallback callback) {
		// Nothing beyond token and merchant_id.
		post("gettags", callback, "token", token, "merchant_id", merchant_id);
	}

	public String getTaoBaoMoveUrl(String owner_id) {
		// Builds an address with owner_id in its query and sends nothing. Unlike the POST calls,
		// it carries no version, time or noncestr.
		return apiUri("getTaoBaoMoveUrl") + "?owner_id=" + encode(owner_id);
	}

	public void giftdetail(Context context, String token, String merchant_id, ApiCallback callback) {
		// Only token and merchant_id follow the common fields.
		post("giftdetail", callback, "token", token, "merchant_id", merchant_id);
	}

	public void group_add_user(Context context, String token, String merchant_id, String user_id, String group_id, ApiCallback callback) {
		// user_id and group_id are both sent when non-null; group_del_user takes the same pair.
		post("group_add_user", callback, "token", token, "merchant_id", merchant_id, "user_id", user_id, "group_id", group_id);
	}

	public void group_del(Context context, String token, String merchant_id, String group_id, ApiCallback callback) {
		// group_id alone picks the group.
		post("group_del", callback, "token", token, "merchant_id", merchant_id, "group_id", group_id);
	}

	public void group_del_user(Context context, String token, String merchant_id, String user_id, String group_id, ApiCallback callback) {
		// The counterpart of group_add_user, with the same fields.
		post("group_del_user", callback, "token", token, "merchant_id", merchant_id, "user_id", user_id, "group_id", group_id);
	}

	public UrlBean grouponCreate(Context context, String token, String merchant_id, String name, String price, String rebate, String start_time, String end_time, String product_id, String join_num, String time_limit, String tuan_id, String buying_limit) {
		// Only builds the UrlBean for the grouponCreate path; the overload below sends a form.
		return upload("grouponCreate");
	}

	public void grouponCreate(Context context, String token, String merchant_id, String name, String price, String rebate, String start_time, String end_time, String product_id, String join_num, String picUrl, String time_limit, String tuan_id, String buying_limit, ApiCallback callback) {
		// The posting overload also carries picUrl; every field is a String and is skipped when
		// null.
		post("grouponCreate", callback, "token", token, "merchant_id", merchant_id, "name", name, "price", price, "rebate", rebate, "start_time", start_time, "end_time", end_time, "product_id", product_id, "join_num", join_num, "picUrl", picUrl, "time_limit", time_limit, "tuan_id", tuan_id, "buying_limit", buying_limit);
	}

	public void grouponDetail(Context context, String token, String merchant_id, String id, ApiCallback callback) {
		// id picks the entry.
		post("grouponDetail", callback, "token", token, "merchant_id", merchant_id, "id", id);
	}

	public void grouponList(Context context, String token, String merchant_id, int status, int page_num, int page_size, ApiCallback callback) {
		// status is an int here, and page_num and page_size page the result.
		post("grouponList", callback, "token", token, "merchant_id", merchant_id, "status", status, "page_num", page_num, "page_size", page_size);
	}

	public void helppic(Context context, String token, String merchant_id, ApiCallback callback) {
		// Only token and merchant_id follow the common fields.
		post("helppic", callback, "token", token, "merchant_id", merchant_id);
	}

	public void imaddmessage(Context context, String token, String merchant_id, String uid, String name, String portrait_url, String message_type, String content, String base64, ApiCallback callback) {
		// base64 is URL-encoded like any value, so its "+", "/" and "=" characters become %2B, %2F
		// and %3D.
		post("imaddmessage", callback, "token", token, "merchant_id", merchant_id, "uid", uid, "name", name, "portrait_url", portrait_url, "message_type", message_type, "content", content, "base64", base64);
	}

	public void insetCars(Context context, String token, String merchant_id, String product_id, String sku_id, String supplier_id, String num, String brand_id, String price, Boolean is_Gift, ApiCallback callback) {
		// Eight item fields plus a boxed is_Gift; num and price are Strings.
		post("insetCars", callback, "token", token, "merchant_id", merchant_id, "product_id", product_id, "sku_id", sku_id, "supplier_id", supplier_id, "num", num, "brand_id", brand_id, "price", price, "is_Gift", is_Gift);
	}

	public void inviteCode(Context context, String token, String merchant_id, String type, String supplyId, String levelId, String unm_name, String valid_hours, ApiCallback callback) {
		// Every field is a String, so a null valid_hours is simply left out.
		post("inviteCode", callback, "token", token, "merchant_id", merchant_id, "type", type, "supplyId", supplyId, "levelId", levelId, "unm_name", unm_name, "valid_hours", valid_hours);
	}

	public void Kehu_Orders(Context context, String token, String merchant_id, int all_order, int pageIndex, int pageNumber, String allid, ApiCallback callback) {
		// all_order is an int and always sent, while allid is a String.
		post("Kehu_Orders", callback, "token", token, "merchant_id", merchant_id, "all_order", all_order, "pageIndex", pageIndex, "pageNumber", pageNumber, "allid", allid);
	}

	public void logisticsCompany(Context context, String merchant_id, String token, ApiCallback callback) {
		// Only merchant_id and token follow the common fields.
		post("logisticsCompany", callback, "merchant_id", merchant_id, "token", token);
	}

	public void logisticsmodify(Context context, String merchant_id, String token, String order_sn, String logistics_company_id, String logistics_order, ApiCallback callback) {
		// Sends the company id before the logistics order number.
		post("logisticsmodify", callback, "merchant_id", merchant_id, "token", token, "order_sn", order_sn, "logistics_company_id", logistics_company_id, "logistics_order", logistics_order);
	}

	/** Login by mobile and password (the Login screen's call). */
	public void Login(Context context, String mobile, String password, ApiCallback callback) {
		// No token: only mobile and password, the password sent as given and URL-encoded in the
		// form body.
		post("Login", callback, "mobile", mobile, "password", password);
	}

	public void loGout(Context context, String token, String merchant_id, ApiCallback callback) {
		// Only token and merchant_id follow the common fields.
		post("loGout", callback, "token", token, "merchant_id", merchant_id);
	}

	public UrlBean Merchantedit(Context context, String token, String merchant_id, String merchant_name, String shop_desc) {
		// Only builds the UrlBean for the Merchantedit path; no request is sent.
		return upload("Merchantedit");
	}

	public void Merchantedit1(Context context, String token, String merchant_name, String shop_desc, String shop_logo, ApiCallback callback) {
		// This form sends no merchant_id: only token, merchant_name, shop_desc and shop_logo.
		post("Merchantedit1", callback, "token", token, "merchant_name", merchant_name, "shop_desc", shop_desc, "shop_logo", shop_logo);
	}

	public void merchanteditType(Context context, String token, String merchant_id, String new_num, String typeid, ApiCallback callback) {
		// new_num and typeid are both Strings.
		post("merchanteditType", callback, "token", token, "merchant_id", merchant_id, "new_num", new_num, "typeid", typeid);
	}

	public void Merchantinfo(Context context, String token, String merchant_id, ApiCallback callback) {
		// Nothing beyond token and merchant_id.
		post("Merchantinfo", callback, "token", token, "merchant_id", merchant_id);
	}

	public void myFavoriteGoods(Context context, String token, String merchant_id, String owner_id, int page, int page_num, ApiCallback callback) {
		// page and page_num are ints, so both are always sent.
		post("myFavoriteGoods", callback, "token", token, "merchant_id", merchant_id, "owner_id", owner_id, "page", page, "page_num", page_num);
	}

	public void myFavoriteStory(Context context, String token, String merchant_id, String owner_id, int page, int page_num, ApiCallback callback) {
		// Same paging as myFavoriteGoods, on its own path.
		post("myFavoriteStory", callback, "token", token, "merchant_id", merchant_id, "owner_id", owner_id, "page", page, "page_num", page_num);
	}

	public void myPartnerDetail(Context context, String token, String merchant_id, String partner_id, String type, ApiCallback callback) {
		// partner_id and type pick the entry.
		post("myPartnerDetail", callback, "token", token, "merchant_id", merchant_id, "partner_id", partner_id, "type", type);
	}

	public void myPartnerGroup(Context context, String token, String merchant_id, String type, ApiCallback callback) {
		// The overload without paging.
		post("myPartnerGroup", callback, "token", token, "merchant_id", merchant_id, "type", type);
	}

	public void myPartnerGroup(Context context, String token, String merchant_id, String pageIndex, String pageNumber, String type, ApiCallback callback) {
		// Here pageIndex and pageNumber are Strings, so a null one is skipped rather than sent.
		post("myPartnerGroup", callback, "token", token, "merchant_id", merchant_id, "pageIndex", pageIndex, "pageNumber", pageNumber, "type", type);
	}

	public void mypartners(Context context, String token, String merchant_id, int pageNumber, int pageIndex, String supplier_id, ApiCallback callback) {
		// Lowercase mypartners and camel-case myPartners are separate paths.
		post("mypartners", callback, "token", token, "merchant_id", merchant_id, "pageNumber", pageNumber, "pageIndex", pageIndex, "supplier_id", supplier_id);
	}

	public void myPartners(Context context, String token, String merchant_id, int type, int pageNumber, int pageIndex, String search_name, ApiCallback callback) {
		// type and the paging values are ints, so they are always sent.
		post("myPartners", callback, "token", token, "merchant_id", merchant_id, "type", type, "pageNumber", pageNumber, "pageIndex", pageIndex, "search_name", search_name);
	}

	public void mypartners(Context context, String token, String merchant_id, int pageNumber, int pageIndex, String supplier_id, String group_id, ApiCallback callback) {
		// Adds group_id to the first mypartners form.
		post("mypartners", callback, "token", token, "merchant_id", merchant_id, "pageNumber", pageNumber, "pageIndex", pageIndex, "supplier_id", supplier_id, "group_id", group_id);
	}

	public void myPartners(Context context, String token, String merchant_id, int type, int pageNumber, int pageIndex, String search_name, String group_id, ApiCallback callback) {
		// Adds group_id to the first myPartners form.
		post("myPartners", callback, "token", token, "merchant_id", merchant_id, "type", type, "pageNumber", pageNumber, "pageIndex", pageIndex, "search_name", search_name, "group_id", group_id);
	}

	public void mypartners(Context context, String token, String merchant_id, int pageNumber, int pageIndex, String supplier_id, String group_id, String private_person_id, ApiCallback callback) {
		// Adds private_person_id to the group_id overload.
		post("mypartners", callback, "token", token, "merchant_id", merchant_id, "pageNumber", pageNumber, "pageIndex", pageIndex, "supplier_id", supplier_id, "group_id", group_id, "private_person_id", private_person_id);
	}

	public void mypartnertable(Context context, String token, String merchant_id, String supply_id, int pageIndex, ApiCallback callback) {
		// supply_id here, with a single int pageIndex.
		post("mypartnertable", callback, "token", token, "merchant_id", merchant_id, "supply_id", supply_id, "pageIndex", pageIndex);
	}

	public void MysupplierDetail(Context context, String token, String merchant_id, String supplier_id, ApiCallback callback) {
		// supplier_id alone picks the supplier.
		post("MysupplierDetail", callback, "token", token, "merchant_id", merchant_id, "supplier_id", supplier_id);
	}

	public void Mysuppliers(Context context, String token, String merchant_id, int type, int status, int pageIndex, int pageNumber, ApiCallback callback) {
		// type, status, pageIndex and pageNumber are all ints, so all are always sent.
		post("Mysuppliers", callback, "token", token, "merchant_id", merchant_id, "type", type, "status", status, "pageIndex", pageIndex, "pageNumber", pageNumber);
	}

	public void newaddress(Context context, String token, String merchant_id, int pageNumber, int pageIndex, String search_name, ApiCallback callback) {
		// The paging values are ints; a null search_name is left out.
		post("newaddress", callback, "token", token, "merchant_id", merchant_id, "pageNumber", pageNumber, "pageIndex", pageIndex, "search_name", search_name);
	}

	public void newContents(Context context, String token, String merchant_id, ApiCallback callback) {
		// Only token and merchant_id follow the common fields.
		post("newContents", callback, "token", token, "merchant_id", merchant_id);
	}

	public void newMerchants(Context context, String token, String merchant_id, int pageIndex, ApiCallback callback) {
		// The overload with pageIndex only.
		post("newMerchants", callback, "token", token, "merchant_id", merchant_id, "pageIndex", pageIndex);
	}

	public void newMerchants(Context context, String token, String merchant_id, int pageIndex, int pageNumber, ApiCallback callback) {
		// Adds pageNumber on the same path.
		post("newMerchants", callback, "token", token, "merchant_id", merchant_id, "pageIndex", pageIndex, "pageNumber", pageNumber);
	}

	public void neworderDetail(Context context, String merchant_id, String token, String order_sn, ApiCallback callback) {
		// Same fields as orderDetail, on a different path.
		post("neworderDetail", callback, "merchant_id", merchant_id, "token", token, "order_sn", order_sn);
	}

	public void newpartners_index(Context context, String token, String merchant_id, String id, String order_by_type, int pageIndex, int pageNumber, ApiCallback callback) {
		// order_by_type is a String, while the paging values are ints.
		post("newpartners_index", callback, "token", token, "merchant_id", merchant_id, "id", id, "order_by_type", order_by_type, "pageIndex", pageIndex, "pageNumber", pageNumber);
	}

	public void newpartners_search(Context context, String token, String merchant_id, String bandId, String search_name, int pageIndex, int pageNumber, ApiCallback callback) {
		// The key is bandId in camel case.
		post("newpartners_search", callback, "token", token, "merchant_id", merchant_id, "bandId", bandId, "search_name", search_name, "pageIndex", pageIndex, "pageNumber", pageNumber);
	}

	public void openstore(Context context, String token, String merchant_id, String supplier_id, ApiCallback callback) {
		// supplier_id picks the store.
		post("openstore", callback, "token", token, "merchant_id", merchant_id, "supplier_id", supplier_id);
	}

	public void orderAdd(Context context, String token, String merchant_id, String province, String city, String district, String street, String mobile, String supplier_id, String brand_id, String delivery_type_id, String consignee, String freight, String products, String buyer_message, String card_code, InvoiceBean invoiceBean, String order_kind, ApiCallback callback) {
		// invoiceBean is not a String, number or boolean, so post turns it into JSON text with
		// JSON.toJSONString; a null bean is left out.
		post("orderAdd", callback, "token", token, "merchant_id", merchant_id, "province", province, "city", city, "district", district, "street", street, "mobile", mobile, "supplier_id", supplier_id, "brand_id", brand_id, "delivery_type_id", delivery_type_id, "consignee", consignee, "freight", freight, "products", products, "buyer_message", buyer_message, "card_code", card_code, "invoiceBean", invoiceBean, "order_kind", order_kind);
	}

	public void Ordercancel(Context context, String merchant_id, String token, String order_sn, ApiCallback callback) {
		// order_sn alone picks the order.
		post("Ordercancel", callback, "merchant_id", merchant_id, "token", token, "order_sn", order_sn);
	}

	public void orderDetail(Context context, String merchant_id, String token, String order_sn, ApiCallback callback) {
		// Same fields as neworderDetail, on a different path.
		post("orderDetail", callback, "merchant_id", merchant_id, "token", token, "order_sn", order_sn);
	}

	public void Ordermodify(Context context, String token, String merchant_id, String order_id, String name, String phone, String address, String province, String city, String district, ApiCallback callback) {
		// Every value is a String, so a null field is not sent at all.
		post("Ordermodify", callback, "token", token, "merchant_id", merchant_id, "order_id", order_id, "name", name, "phone", phone, "address", address, "province", province, "city", city, "district", district);
	}

	public void orderReturn(Context context, String merchant_id, String token, String order_return_id, String status, String logistics_company_id, String logistics_order, ApiCallback callback) {
		// One of two overloads on the orderReturn path; this one sends a status with logistics
		// details.
		post("orderReturn", callback, "merchant_id", merchant_id, "token", token, "order_return_id", order_return_id, "status", status, "logistics_company_id", logistics_company_id, "logistics_order", logistics_order);
	}

	public void Orderreturn(Context context, String token, String merchant_id, int order_type, String type, int pageIndex, int pageNumber, ApiCallback callback) {
		// Orderreturn differs from orderReturn in case, so it is a separate path.
		post("Orderreturn", callback, "token", token, "merchant_id", merchant_id, "order_type", order_type, "type", type, "pageIndex", pageIndex, "pageNumber", pageNumber);
	}

	public void orderReturn(Context context, String merchant_id, String token, String order_type, String pageIndex, String status, String order_sn, String consignee, String phone, String start_time, String end_time, String search, ApiCallback callback) {
		// The search overload of orderReturn; every field is a String, pageIndex included.
		post("orderReturn", callback, "merchant_id", merchant_id, "token", token, "order_type", order_type, "pageIndex", pageIndex, "status", status, "order_sn", order_sn, "consignee", consignee, "phone", phone, "start_time", start_time, "end_time", end_time, "search", search);
	}

	public void orderReturnDetail(Context context, String merchant_id, String token, String id, ApiCallback callback) {
		// id picks the return record.
		post("orderReturnDetail", callback, "merchant_id", merchant_id, "token", token, "id", id);
	}

	public void orderReturnReason(Context context, String merchant_id, String token, String order_return_id, String status, String data, ApiCallback callback) {
		// status and data follow order_return_id.
		post("orderReturnReason", callback, "merchant_id", merchant_id, "token", token, "order_return_id", order_return_id, "status", status, "data", data);
	}

	public void Orders(Context context, String merchant_id, String token, String order_type, String start_time, String end_time, int status, int order_kind, int pageIndex, int pageNumber, ApiCallback callback) {
		// status, order_kind and the paging values are ints, so they are always sent.
		post("Orders", callback, "merchant_id", merchant_id, "token", token, "order_type", order_type, "start_time", start_time, "end_time", end_time, "status", status, "order_kind", order_kind, "pageIndex", pageIndex, "pageNumber", pageNumber);
	}

	public void OrdersSearch(Context context, String token, String merchant_id, String consignee, String phone, int order_type, String start_time, String end_time, int pageIndex, int pageNumber, ApiCallback callback) {
		// order_type and the paging values are ints, while the time bounds are Strings.
		post("OrdersSearch", callback, "token", token, "merchant_id", merchant_id, "consignee", consignee, "phone", phone, "order_type", order_type, "start_time", start_time, "end_time", end_time, "pageIndex", pageIndex, "pageNumber", pageNumber);
	}

	public void OrdersSearch(Context context, String token, String merchant_id, String consignee, String phone, int order_type, String start_time, String end_time, int pageIndex, int pageNumber, int order_kind, ApiCallback callback) {
		// Adds an int order_kind on the same path.
		post("OrdersSearch", callback, "token", token, "merchant_id", merchant_id, "consignee", consignee, "phone", phone, "order_type", order_type, "start_time", start_time, "end_time", end_time, "pageIndex", pageIndex, "pageNumber", pageNumber, "order_kind", order_kind);
	}

	public UrlBean pintuanadd(String token, String merchant_id, String title, String tprice, String ticheng, String start_time, String end_time, String product_ids, String pepnum, String level_ids, String broadcast) {
		// Only builds the UrlBean for the pintuanadd path.
		return upload("pintuanadd");
	}

	public void pintuanadd(Context context, String token, String merchant_id, String title, String tprice, String ticheng, String start_time, String end_time, String product_ids, String pepnum, String broadcast, ApiCallback callback) {
		// The posting overload; every value is a String and is skipped when null.
		post("pintuanadd", callback, "token", token, "merchant_id", merchant_id, "title", title, "tprice", tprice, "ticheng", ticheng, "start_time", start_time, "end_time", end_time, "product_ids", product_ids, "pepnum", pepnum, "broadcast", broadcast);
	}

	public void pintuandetail(Context context, String token, String merchant_id, String tuan_id, ApiCallback callback) {
		// tuan_id alone picks the entry.
		post("pintuandetail", callback, "token", token, "merchant_id", merchant_id, "tuan_id", tuan_id);
	}

	public void pintuaninfo(Context context, String token, String merchant_id, String tuan_id, int pageIndex, int pageNumber, ApiCallback callback) {
		// tuan_id plus the int paging values.
		post("pintuaninfo", callback, "token", token, "merchant_id", merchant_id, "tuan_id", tuan_id, "pageIndex", pageIndex, "pageNumber", pageNumber);
	}

	public void Productdetail(Context context, String token, String merchant_id, String product_id, ApiCallback callback) {
		// product_id alone picks the product.
		post("Productdetail", callback, "token", token, "merchant_id", merchant_id, "product_id", product_id);
	}

	public void productfavoriteedit(Context context, String token, String merchant_id, String owner_id, String product_id, String product_merchant_id, String type, ApiCallback callback) {
		// Sends product_merchant_id, as Agentproduct does.
		post("productfavoriteedit", callback, "token", token, "merchant_id", merchant_id, "owner_id", owner_id, "product_id", product_id, "product_merchant_id", product_merchant_id, "type", type);
	}

	public void ProductgranedForup(Context context, String token, String merchant_id, String supplier_id, String type, String related_id, int pageIndex, int pageNumber, ApiCallback callback) {
		// related_id and type are Strings, while the paging values are ints.
		post("ProductgranedForup", callback, "token", token, "merchant_id", merchant_id, "supplier_id", supplier_id, "type", type, "related_id", related_id, "pageIndex", pageIndex, "pageNumber", pageNumber);
	}

	public void Productgranted(Context context, String token, String merchant_id, String supplier_id, int pageIndex, int pageNumber, String product, ApiCallback callback) {
		// The first of three Productgranted forms: supplier_id, paging and product.
		post("Productgranted", callback, "token", token, "merchant_id", merchant_id, "supplier_id", supplier_id, "pageIndex", pageIndex, "pageNumber", pageNumber, "product", product);
	}

	public void Productgranted(Context context, String token, String merchant_id, String supplier_id, String brand_id, int pageIndex, int pageNumber, ApiCallback callback) {
		// The form with brand_id and paging but no product.
		post("Productgranted", callback, "token", token, "merchant_id", merchant_id, "supplier_id", supplier_id, "brand_id", brand_id, "pageIndex", pageIndex, "pageNumber", pageNumber);
	}

	public void Productgranted(Context context, String token, String merchant_id, String supplier_id, String brand_id, String rank_id, String screens_group_id, String product, int pageIndex, int pageNumber, ApiCallback callback) {
		// The fullest form, with rank_id and screens_group_id.
		post("Productgranted", callback, "token", token, "merchant_id", merchant_id, "supplier_id", supplier_id, "brand_id", brand_id, "rank_id", rank_id, "screens_group_id", screens_group_id, "product", product, "pageIndex", pageIndex, "pageNumber", pageNumber);
	}

	public void productGroup(Context context, String token, String merchant_id, String parent_id, ApiCallback callback) {
		// One of two productGroup forms; this one sends parent_id.
		post("productGroup", callback, "token", token, "merchant_id", merchant_id, "parent_id", parent_id);
	}

	public void productGroup(Context context, String token, String merchant_id, String product, String product_id, ApiCallback callback) {
		// The other form sends product and product_id.
		post("productGroup", callback, "token", token, "merchant_id", merchant_id, "product", product, "product_id", product_id);
	}

	public void Productlist(Context context, String token, String merchant_id, String supplier_id, String brand_id, int type, int pageIndex, int pageNumber, String product, int is_love, String group_id, ApiCallback callback) {
		// This overload sends the key brand_id.
		post("Productlist", callback, "token", token, "merchant_id", merchant_id, "supplier_id", supplier_id, "brand_id", brand_id, "type", type, "pageIndex", pageIndex, "pageNumber", pageNumber, "product", product, "is_love", is_love, "group_id", group_id);
	}

	public void Productlist(Context context, String token, String merchant_id, String supplier_id, String band_id, int type, int pageIndex, int pageNumber, String product, int is_love, String group_id, String rank_id, String screens_group_id, int my_tuangou, ApiCallback callback) {
		// The longer overload sends the key band_id where the shorter one sends brand_id.
		post("Productlist", callback, "token", token, "merchant_id", merchant_id, "supplier_id", supplier_id, "band_id", band_id, "type", type, "pageIndex", pageIndex, "pageNumber", pageNumber, "product", product, "is_love", is_love, "group_id", group_id, "rank_id", rank_id, "screens_group_id", screens_group_id, "my_tuangou", my_tuangou);
	}

	public void Productpicdel(Context context, String token, String merchant_id, String url, ApiCallback callback) {
		// The overload without product_id.
		post("Productpicdel", callback, "token", token, "merchant_id", merchant_id, "url", url);
	}

	public void Productpicdel(Context context, String token, String product_id, String merchant_id, String url, ApiCallback callback) {
		// Same path, with product_id between token and merchant_id.
		post("Productpicdel", callback, "token", token, "product_id", product_id, "merchant_id", merchant_id, "url", url);
	}

	public void productvipprice(Context context, String token, String merchant_id, String product_id, String vip_price, ApiCallback callback) {
		// Same fields as changeprice, on its own path.
		post("productvipprice", callback, "token", token, "merchant_id", merchant_id, "product_id", product_id, "vip_price", vip_price);
	}

	public void Purchase(Context context, String merchant_id, String token, String order_sn, ApiCallback callback) {
		// order_sn alone picks the order.
		post("Purchase", callback, "merchant_id", merchant_id, "token", token, "order_sn", order_sn);
	}

	public void pushopen(Context context, String token, String merchant_id, int is_open, int type, ApiCallback callback) {
		// is_open and type are ints, so both are always sent.
		post("pushopen", callback, "token", token, "merchant_id", merchant_id, "is_open", is_open, "type", type);
	}

	public void readCount(Context context, String token, String merchant_id, String content_id, ApiCallback callback) {
		// One of two readCount forms; this one sends content_id.
		post("readCount", callback, "token", token, "merchant_id", merchant_id, "content_id", content_id);
	}

	public void readCount(Context context, String merchant_id, String mysupplier_id, String token, String type, ApiCallback callback) {
		// The other form sends mysupplier_id and type.
		post("readCount", callback, "merchant_id", merchant_id, "mysupplier_id", mysupplier_id, "token", token, "type", type);
	}

	public void rebateDetail(Context context, String merchant_id, String token, int pageIndex, String type, ApiCallback callback) {
		// pageIndex is an int and type a String.
		post("rebateDetail", callback, "merchant_id", merchant_id, "token", token, "pageIndex", pageIndex, "type", type);
	}

	public void rechargeLog(Context context, String merchant_id, String token, int pageIndex, ApiCallback callback) {
		// An int pageIndex is the only field beyond merchant_id and token.
		post("rechargeLog", callback, "merchant_id", merchant_id, "token", token, "pageIndex", pageIndex);
	}

	public void RecommendedProductLove(Context context, String token, String merchant_id, ApiCallback callback) {
		// Only token and merchant_id follow the common fields.
		post("RecommendedProductLove", callback, "token", token, "merchant_id", merchant_id);
	}

	public void refundLog(Context context, String token, String merchant_id, String order_return_id, ApiCallback callback) {
		// order_return_id picks the return.
		post("refundLog", callback, "token", token, "merchant_id", merchant_id, "order_return_id", order_return_id);
	}

	public void Register(Context context, String mobile, String password, String merchant_name, ApiCallback callback) {
		// No token: only mobile, password and merchant_name.
		post("Register", callback, "mobile", mobile, "password", password, "merchant_name", merchant_name);
	}

	public void remindSend(Context context, String merchant_id, String token, String order_sn, ApiCallback callback) {
		// order_sn alone picks the order.
		post("remindSend", callback, "merchant_id", merchant_id, "token", token, "order_sn", order_sn);
	}

	public void repairAddress(Context context, String token, String merchant_id, String province, String city, String district, String street, String consignee, String mobile, String id, ApiCallback callback) {
		// Every value is a String, so null fields are left out.
		post("repairAddress", callback, "token", token, "merchant_id", merchant_id, "province", province, "city", city, "district", district, "street", street, "consignee", consignee, "mobile", mobile, "id", id);
	}

	public void repairShopDes(Context context, String token, String merchant_id, String shop_des, ApiCallback callback) {
		// Sends the key shop_des.
		post("repairShopDes", callback, "token", token, "merchant_id", merchant_id, "shop_des", shop_des);
	}

	public void repairShopName(Context context, String token, String merchant_id, String shop_name, ApiCallback callback) {
		// Sends the key shop_name.
		post("repairShopName", callback, "token", token, "merchant_id", merchant_id, "shop_name", shop_name);
	}

	public void Repass(Context context, String mobile, String password, ApiCallback callback) {
		// Repass and rePass differ in case, so they reach separate paths.
		post("Repass", callback, "mobile", mobile, "password", password);
	}

	public void rePass(Context context, String merchant_id, String pay_password, String mobile, ApiCallback callback) {
		// Sends pay_password and mobile with merchant_id, but no token.
		post("rePass", callback, "merchant_id", merchant_id, "pay_password", pay_password, "mobile", mobile);
	}

	public void returnAddress(Context context, String merchant_id, String token, ApiCallback callback) {
		// Only merchant_id and token follow the common fields.
		post("returnAddress", callback, "merchant_id", merchant_id, "token", token);
	}

	/** Adds (empty id) or changes a return address (ReturnAddressModifyActivity). */
	public void returnAddressModify(Context context, String merchant_id, String token, String id, String consignee, String mobile, String province, String city, String district, String detail_address, String is_default, ApiCallback callback) {
		// is_default is a String here, so a null one is left out rather than sent.
		post("returnAddressModify", callback, "merchant_id", merchant_id, "token", token, "id", id, "consignee", consignee, "mobile", mobile, "province", province, "city", city, "district", district, "detail_address", detail_address, "is_default", is_default);
	}

	public void Returnreason(Context context, String token, String merchant_id, String return_mode, ApiCallback callback) {
		// return_mode is the only field beyond token and merchant_id.
		post("Returnreason", callback, "token", token, "merchant_id", merchant_id, "return_mode", return_mode);
	}

	public void ry_group_list(Context context, String token, String merchant_id, String pageNumber, String pageIndex, ApiCallback callback) {
		// pageNumber and pageIndex are Strings here, so a null one is skipped.
		post("ry_group_list", callback, "token", token, "merchant_id", merchant_id, "pageNumber", pageNumber, "pageIndex", pageIndex);
	}

	public void ry_group_list(Context context, String token, String merchant_id, String pageNumber, String pageIndex, String search, ApiCallback callback) {
		// Adds search on the same path.
		post("ry_group_list", callback, "token", token, "merchant_id", merchant_id, "pageNumber", pageNumber, "pageIndex", pageIndex, "search", search);
	}

	public UrlBean rygroup(Context context, String token, String merchant_id, String groupchatname, String groupId) {
		// Only builds the UrlBean for the rygroup path.
		return upload("rygroup");
	}

	public void rygroup(Context context, String token, String merchant_id, String group_name, String group_id, ApiCallback callback) {
		// The posting overload sends group_name and group_id.
		post("rygroup", callback, "token", token, "merchant_id", merchant_id, "group_name", group_name, "group_id", group_id);
	}

	public void SearchMysuppliers(Context context, String token, String merchant_id, String supplier_id, String search_name, String brand_id, int type, int status, int pageIndex, int pageNumber, ApiCallback callback) {
		// type, status and the paging values are ints; the search fields are Strings.
		post("SearchMysuppliers", callback, "token", token, "merchant_id", merchant_id, "supplier_id", supplier_id, "search_name", search_name, "brand_id", brand_id, "type", type, "status", status, "pageIndex", pageIndex, "pageNumber", pageNumber);
	}

	public void searchPartner(Context context, String merchant_id, String token, String search, String page_num, String per_page, ApiCallback callback) {
		// page_num and per_page are Strings here.
		post("searchPartner", callback, "merchant_id", merchant_id, "token", token, "search", search, "page_num", page_num, "per_page", per_page);
	}

	public void searchSupplier(Context context, String merchant_id, String token, String search, String page_num, String per_page, ApiCallback callback) {
		// Same fields as searchPartner, on its own path.
		post("searchSupplier", callback, "merchant_id", merchant_id, "token", token, "search", search, "page_num", page_num, "per_page", per_page);
	}

	public void set_nick(Context context, String token, String merchant_id, String groupId, String repair, String user_id, ApiCallback callback) {
		// groupId is in camel case and repair is a String.
		post("set_nick", callback, "token", token, "merchant_id", merchant_id, "groupId", groupId, "repair", repair, "user_id", user_id);
	}

	public void shareWish(Context context, String token, String merchant_id, ApiCallback callback) {
		// Only token and merchant_id follow the common fields.
		post("shareWish", callback, "token", token, "merchant_id", merchant_id);
	}

	public void shipMent(Context context, String merchant_id, String token, String order_sn, String logistics_order, String logistics_company_id, ApiCallback callback) {
		// The logistics order number comes before the company id.
		post("shipMent", callback, "merchant_id", merchant_id, "token", token, "order_sn", order_sn, "logistics_order", logistics_order, "logistics_company_id", logistics_company_id);
	}

	public void shopCancelFavorite(Context context, String token, String merchant_id, String owner_id, String favorite_merchant_id, ApiCallback callback) {
		// favorite_merchant_id names the shop.
		post("shopCancelFavorite", callback, "token", token, "merchant_id", merchant_id, "owner_id", owner_id, "favorite_merchant_id", favorite_merchant_id);
	}

	public void shopfavoriteget(Context context, String token, String merchant_id, String owner_id, int pageIndex, int pageNumber, ApiCallback callback) {
		// owner_id plus the int paging values.
		post("shopfavoriteget", callback, "token", token, "merchant_id", merchant_id, "owner_id", owner_id, "pageIndex", pageIndex, "pageNumber", pageNumber);
	}

	public void shortInvite(Context context, String token, String merchant_id, String code, ApiCallback callback) {
		// code is a form field, not the reply's code.
		post("shortInvite", callback, "token", token, "merchant_id", merchant_id, "code", code);
	}

	public void shortLink(Context context, String token, String merchant_id, String code, ApiCallback callback) {
		// Same fields as shortInvite, on its own path.
		post("shortLink", callback, "token", token, "merchant_id", merchant_id, "code", code);
	}

	public void sortPhoto(Context context, String token, String merchant_id, String id, int sort_order, ApiCallback callback) {
		// sort_order is an int, so it is always sent.
		post("sortPhoto", callback, "token", token, "merchant_id", merchant_id, "id", id, "sort_order", sort_order);
	}

	public void spAccountPool(Context context, String merchant_id, String token, ApiCallback callback) {
		// Only merchant_id and token follow the common fields.
		post("spAccountPool", callback, "merchant_id", merchant_id, "token", token);
	}

	public void Stat(Context context, String token, String merchant_id, ApiCallback callback) {
		// Nothing beyond token and merchant_id.
		post("Stat", callback, "token", token, "merchant_id", merchant_id);
	}

	public UrlBean storyadd(Context context, String token, String merchant_id, String user_id, String location, String message, String tag_list, String isPrivate, String product_ids) {
		// Only builds the UrlBean for the storyadd path.
		return upload("storyadd");
	}

	public void storyCancelCarry(Context context, String token, String merchant_id, String owner_id, String product_id, String id, ApiCallback callback) {
		// storyCarry sends the same fields to its own path.
		post("storyCancelCarry", callback, "token", token, "merchant_id", merchant_id, "owner_id", owner_id, "product_id", product_id, "id", id);
	}

	public void storyCarry(Context context, String token, String merchant_id, String owner_id, String product_id, String id, ApiCallback callback) {
		// The counterpart of storyCancelCarry.
		post("storyCarry", callback, "token", token, "merchant_id", merchant_id, "owner_id", owner_id, "product_id", product_id, "id", id);
	}

	public void Storycommentadd(Context context, String token, String merchant_id, String owner_id, String story_id, String comment, String type, String comment_id, String comment_at_user_id, ApiCallback callback) {
		// type, comment_id and comment_at_user_id are Strings, and each is skipped when null.
		post("Storycommentadd", callback, "token", token, "merchant_id", merchant_id, "owner_id", owner_id, "story_id", story_id, "comment", comment, "type", type, "comment_id", comment_id, "comment_at_user_id", comment_at_user_id);
	}

	public void storycommentget(Context context, String token, String merchant_id, String story_id, int pageIndex, int pageNumber, ApiCallback callback) {
		// story_id plus the int paging values.
		post("storycommentget", callback, "token", token, "merchant_id", merchant_id, "story_id", story_id, "pageIndex", pageIndex, "pageNumber", pageNumber);
	}

	public void storyDel(Context context, String token, String merchant_id, String owner_id, String id, ApiCallback callback) {
		// DeleteTopic sends the same four fields to its own path.
		post("storyDel", callback, "token", token, "merchant_id", merchant_id, "owner_id", owner_id, "id", id);
	}

	public void storyfavoriteget(Context context, String token, String merchant_id, String story_id, int pageIndex, int pageNumber, ApiCallback callback) {
		// Same paging shape as storycommentget.
		post("storyfavoriteget", callback, "token", token, "merchant_id", merchant_id, "story_id", story_id, "pageIndex", pageIndex, "pageNumber", pageNumber);
	}

	public void storyfollowget(Context context, String token, String merchant_id, String owner_id, int type, int pageIndex, int pageNumber, ApiCallback callback) {
		// type and the paging values are ints.
		post("storyfollowget", callback, "token", token, "merchant_id", merchant_id, "owner_id", owner_id, "type", type, "pageIndex", pageIndex, "pageNumber", pageNumber);
	}

	public void storyGetat(Context context, String token, String merchant_id, String owner_id, String lastTime, ApiCallback callback) {
		// lastTime is a String, so its format is the caller's.
		post("storyGetat", callback, "token", token, "merchant_id", merchant_id, "owner_id", owner_id, "lastTime", lastTime);
	}

	public void storyhistorytagdel(Context context, String token, String merchant_id, String user_id, ApiCallback callback) {
		// user_id alone follows token and merchant_id.
		post("storyhistorytagdel", callback, "token", token, "merchant_id", merchant_id, "user_id", user_id);
	}

	public void storyhistorytagget(Context context, String token, String merchant_id, String user_id, String num, ApiCallback callback) {
		// num is a String here, unlike the int num of storyhottagget.
		post("storyhistorytagget", callback, "token", token, "merchant_id", merchant_id, "user_id", user_id, "num", num);
	}

	public void storyhottagget(Context context, String token, String merchant_id, int pageIndex, int num, ApiCallback callback) {
		// pageIndex and num are ints, so both are always sent.
		post("storyhottagget", callback, "token", token, "merchant_id", merchant_id, "pageIndex", pageIndex, "num", num);
	}

	public void storymine(Context context, String token, String merchant_id, String user_id, String owner_id, ApiCallback callback) {
		// user_id comes before owner_id here.
		post("storymine", callback, "token", token, "merchant_id", merchant_id, "user_id", user_id, "owner_id", owner_id);
	}

	public void storymyproduct(Context context, String token, String merchant_id, String owner_id, String user_id, ApiCallback callback) {
		// owner_id comes before user_id here.
		post("storymyproduct", callback, "token", token, "merchant_id", merchant_id, "owner_id", owner_id, "user_id", user_id);
	}

	public void storymystory(Context context, String token, String merchant_id, String owner_id, String user_id, int pageIndex, int pageNumber, ApiCallback callback) {
		// The overload without search.
		post("storymystory", callback, "token", token, "merchant_id", merchant_id, "owner_id", owner_id, "user_id", user_id, "pageIndex", pageIndex, "pageNumber", pageNumber);
	}

	public void storymystory(Context context, String token, String merchant_id, String owner_id, String user_id, int pageIndex, int pageNumber, String search, ApiCallback callback) {
		// Adds search on the same path.
		post("storymystory", callback, "token", token, "merchant_id", merchant_id, "owner_id", owner_id, "user_id", user_id, "pageIndex", pageIndex, "pageNumber", pageNumber, "search", search);
	}

	public void storyreportget(Context context, String token, String merchant_id, ApiCallback callback) {
		// Only token and merchant_id follow the common fields.
		post("storyreportget", callback, "token", token, "merchant_id", merchant_id);
	}

	public void storyReprint(Context context, String token, String merchant_id, String product_id, String id, ApiCallback callback) {
		// product_id and id pick the entry.
		post("storyReprint", callback, "token", token, "merchant_id", merchant_id, "product_id", product_id, "id", id);
	}

	public void storytagadd(Context context, String token, String merchant_id, String user_id, String data, ApiCallback callback) {
		// data is a String and is sent as given.
		post("storytagadd", callback, "token", token, "merchant_id", merchant_id, "user_id", user_id, "data", data);
	}

	public void supplierapply(Context context, String token, String merchant_id, ApiCallback callback) {
		// The first of three supplierapply forms, with no extra fields.
		post("supplierapply", callback, "token", token, "merchant_id", merchant_id);
	}

	public void supplierapply(Context context, String token, String merchant_id, String id, ApiCallback callback) {
		// The form with id.
		post("supplierapply", callback, "token", token, "merchant_id", merchant_id, "id", id);
	}

	public void supplierapply(Context context, String token, String merchant_id, int pageNumber, int pageIndex, ApiCallback callback) {
		// The paging form, with int values.
		post("supplierapply", callback, "token", token, "merchant_id", merchant_id, "pageNumber", pageNumber, "pageIndex", pageIndex);
	}

	public void supplierapply2(Context context, String token, String merchant_id, int pageNumber, int pageIndex, ApiCallback callback) {
		// Same paging fields as the third supplierapply, on its own path.
		post("supplierapply2", callback, "token", token, "merchant_id", merchant_id, "pageNumber", pageNumber, "pageIndex", pageIndex);
	}

	public void supplierapply_apply(Context context, String token, String merchant_id, String id, ApiCallback callback) {
		// id picks the entry.
		post("supplierapply_apply", callback, "token", token, "merchant_id", merchant_id, "id", id);
	}

	public void supplierbrand(Context context, String token, String merchant_id, String supplier_id, ApiCallback callback) {
		// Same three fields as Brandlist, on its own path.
		post("supplierbrand", callback, "token", token, "merchant_id", merchant_id, "supplier_id", supplier_id);
	}

	public void Supplierbrands(Context context, String token, String merchant_id, int goods_t, String supplier_id, ApiCallback callback) {
		// goods_t is an int, so it is always sent.
		post("Supplierbrands", callback, "token", token, "merchant_id", merchant_id, "goods_t", goods_t, "supplier_id", supplier_id);
	}

	public void suppliercodes(Context context, String token, String merchant_id, ApiCallback callback) {
		// Only token and merchant_id follow the common fields.
		post("suppliercodes", callback, "token", token, "merchant_id", merchant_id);
	}

	public void SupplierMsg(Context context, String token, String merchant_id, String order_sn, String msg, ApiCallback callback) {
		// msg is URL-encoded like any value.
		post("SupplierMsg", callback, "token", token, "merchant_id", merchant_id, "order_sn", order_sn, "msg", msg);
	}

	public void TopGroup(Context context, String token, String merchant_id, String group_id, ApiCallback callback) {
		// group_id alone picks the group.
		post("TopGroup", callback, "token", token, "merchant_id", merchant_id, "group_id", group_id);
	}

	public void TopicDetail(Context context, String merchant_id, String token, String story_id, String owner_id, ApiCallback callback) {
		// story_id and owner_id follow merchant_id and token.
		post("TopicDetail", callback, "merchant_id", merchant_id, "token", token, "story_id", story_id, "owner_id", owner_id);
	}

	public void Topicindex(Context context, String token, String merchant_id, String owner_id, ApiCallback callback) {
		// owner_id is the only field beyond token and merchant_id.
		post("Topicindex", callback, "token", token, "merchant_id", merchant_id, "owner_id", owner_id);
	}

	public void Topiclist(Context context, String token, String merchant_id, String owner_id, String topic_type, String search, int pageIndex, int pageNumber, ApiCallback callback) {
		// topic_type and search are Strings, while the paging values are ints.
		post("Topiclist", callback, "token", token, "merchant_id", merchant_id, "owner_id", owner_id, "topic_type", topic_type, "search", search, "pageIndex", pageIndex, "pageNumber", pageNumber);
	}

	public void transFer(Context context, String merchant_id, String token, String tran_own_id, String tran_money, String paypassword, String remark, ApiCallback callback) {
		// tran_money and paypassword are Strings and are sent as given.
		post("transFer", callback, "merchant_id", merchant_id, "token", token, "tran_own_id", tran_own_id, "tran_money", tran_money, "paypassword", paypassword, "remark", remark);
	}

	public void transferdetail(Context context, String token, String merchant_id, String order_sn, ApiCallback callback) {
		// order_sn picks the entry.
		post("transferdetail", callback, "token", token, "merchant_id", merchant_id, "order_sn", order_sn);
	}

	public void transferlist(Context context, String token, String merchant_id, String tran_own_id, int pageIndex, ApiCallback callback) {
		// An int pageIndex follows tran_own_id.
		post("transferlist", callback, "token", token, "merchant_id", merchant_id, "tran_own_id", tran_own_id, "pageIndex", pageIndex);
	}

	public void UpdateGroup(Context context, String token, String merchant_id, String classify_name, String group_id, ApiCallback callback) {
		// classify_name comes before group_id.
		post("UpdateGroup", callback, "token", token, "merchant_id", merchant_id, "classify_name", classify_name, "group_id", group_id);
	}

	public void useInviteCode(Context context, String token, String merchant_id, String newcode, ApiCallback callback) {
		// newcode is sent under that key.
		post("useInviteCode", callback, "token", token, "merchant_id", merchant_id, "newcode", newcode);
	}

	public void user_search(Context context, String token, String merchant_id, String group_id, String search, ApiCallback callback) {
		// group_id and search are both Strings, and each is skipped when null.
		post("user_search", callback, "token", token, "merchant_id", merchant_id, "group_id", group_id, "search", search);
	}

	public UrlBean useredit(Context context, String token, String merchant_id) {
		// Only builds the UrlBean for the useredit path.
		return upload("useredit");
	}

	public void userEdit(Context context, String merchant_id, String token, String old_pay_pw, String new_pay_pw, ApiCallback callback) {
		// userEdit and useredit differ in case, so they are separate paths.
		post("userEdit", callback, "merchant_id", merchant_id, "token", token, "old_pay_pw", old_pay_pw, "new_pay_pw", new_pay_pw);
	}

	public void useredit(Context context, String token, String merchant_id, String nickname, String motto, String sex, ApiCallback callback) {
		// The posting useredit overload sends nickname, motto and sex.
		post("useredit", callback, "token", token, "merchant_id", merchant_id, "nickname", nickname, "motto", motto, "sex", sex);
	}

	public void userEdit(Context context, String merchant_id, String token, String old_pw, String new_pw, String name, String email, String mobile, String loginname, ApiCallback callback) {
		// The longer userEdit overload sends the account fields, each skipped when null.
		post("userEdit", callback, "merchant_id", merchant_id, "token", token, "old_pw", old_pw, "new_pw", new_pw, "name", name, "email", email, "mobile", mobile, "loginname", loginname);
	}

	public void userInfo(Context context, String merchant_id, String token, ApiCallback callback) {
		// Only merchant_id and token follow the common fields.
		post("userInfo", callback, "merchant_id", merchant_id, "token", token);
	}

	public void VipInvitetion(Context context, String token, String merchant_id, ApiCallback callback) {
		// Nothing beyond token and merchant_id.
		post("VipInvitetion", callback, "token", token, "merchant_id", merchant_id);
	}

	public void wechatBindMobile(Context context, String mobile, String password, String unite_id, String unite_type, ApiCallback callback) {
		// No token: mobile, password, unite_id and unite_type.
		post("wechatBindMobile", callback, "mobile", mobile, "password", password, "unite_id", unite_id, "unite_type", unite_type);
	}

	public void wechatCheck(Context context, String unite_id, String unite_type, String user_nick, String head_img, ApiCallback callback) {
		// No token: the unite fields plus user_nick and head_img.
		post("wechatCheck", callback, "unite_id", unite_id, "unite_type", unite_type, "user_nick", user_nick, "head_img", head_img);
	}

	public void wxfriendinfo_auths(Context context, String token, String merchant_id, String unite_user_id, int pageNumber, int pageIndex, ApiCallback callback) {
		// unite_user_id plus the int paging values.
		post("wxfriendinfo_auths", callback, "token", token, "merchant_id", merchant_id, "unite_user_id", unite_user_id, "pageNumber", pageNumber, "pageIndex", pageIndex);
	}

	public void wxfriendinfo_index(Context context, String token, String merchant_id, String unite_user_id, String friend_id, String supplier_id, ApiCallback callback) {
		// friend_id and supplier_id follow unite_user_id.
		post("wxfriendinfo_index", callback, "token", token, "merchant_id", merchant_id, "unite_user_id", unite_user_id, "friend_id", friend_id, "supplier_id", supplier_id);
	}

	public void wxfriendinfo_wx_info(Context context, String token, String merchant_id, String unite_user_id, ApiCallback callback) {
		// unite_user_id is the only field beyond token and merchant_id.
		post("wxfriendinfo_wx_info", callback, "token", token, "merchant_id", merchant_id, "unite_user_id", unite_user_id);
	}

	public void wxfriends(Context context, String token, String merchant_id, int pageNumber, int pageIndex, ApiCallback callback) {
		// pageNumber and pageIndex are ints, so both are always sent.
		post("wxfriends", callback, "token", token, "merchant_id", merchant_id, "pageNumber", pageNumber, "pageIndex", pageIndex);
	}

	public void wxfriends_search(Context context, String token, String merchant_id, int pageNumber, int pageIndex, String search_name, ApiCallback callback) {
		// Adds search_name to the wxfriends paging fields, on its own path.
		post("wxfriends_search", callback, "token", token, "merchant_id", merchant_id, "pageNumber", pageNumber, "pageIndex", pageIndex, "search_name", search_name);
	}
}
