/*
 * Loads an existing product by the id passed in the intent, fills an edit form with it, and sends
 * the edited product back to the server. onCreate reads the session token and merchant id, then
 * initView wires the listeners and starts a chained load: initData fetches the product, then calls
 * getCats, which calls getBand, and the progress bar is dismissed when brands arrive or any step
 * fails. Two lists are shared state edited in place: img_uri holds the pictures and ends with a
 * null "add" slot, and mygoods_list holds the SKU rows, which text watchers update as the user
 * types. On submit the form goes out as a multipart upload when any picture is local, and
 * otherwise as a plain edit request. The activity finishes with result 187 after a successful save
 * and with 110 on back or cancel.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alert.alert.CustomAlertDialog;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.BandBean;
import com.welvonor.eopen.bean.DeviceBean;
import com.welvonor.eopen.bean.LeiMuBean;
import com.welvonor.eopen.bean.MyAddGoodsBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.bean.UploadGoodsBean;
import com.welvonor.eopen.bean.UrlBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.UploadCallback;
import com.welvonor.eopen.config.Config;
import com.welvonor.eopen.controller.AddressQuickActionSheet;
import com.welvonor.eopen.net.HttpMultipartPost;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.CommonUtils;
import com.welvonor.eopen.view.MyGridView;
import com.welvonor.eopen.view.MyListView;
import com.welvonor.eopen.view.SwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 编辑商品
 */
public class EditGoodsActivity extends BaseActivity {

	/**
	 * Shared by both adapters to inflate a fresh row or cell view on every getView call.
	 */
	private LayoutInflater inflater;
	private EditText name_ET;
	private EditText market_ET;
	private EditText description_ET;
	private TextView classify_TV;
	private TextView band_TV;
	private MyListView listview;
	private MyGridView my_goods_GV;// 商品图标
	private SwitchButton switch_invoice;
	private SwitchButton switch_express;
	private View add_RL;
	/**
	 * Set to true in submit when any picture in img_uri is a local file; this sends the request
	 * down the multipart upload path.
	 */
	private Boolean is_edit = false;
	/**
	 * Set when the server confirms deletion of a network picture from the grid.
	 */
	private Boolean is_del = false;
	/**
	 * SKU rows shown by MyListAdapter; at submit the whole list is serialized with fastjson into
	 * stock_list.
	 */
	private List<MyAddGoodsBean> mygoods_list = new ArrayList<MyAddGoodsBean>();
	private List<LeiMuBean> leimu_list = new ArrayList<LeiMuBean>();
	private List<BandBean> band_list = new ArrayList<BandBean>();
	/**
	 * Maps a category display name back to its bean for the action sheet choice; names that repeat
	 * overwrite earlier entries.
	 */
	private Map<String, LeiMuBean> leimu_map = new HashMap<String, LeiMuBean>();
	private Map<String, BandBean> band_map = new HashMap<String, BandBean>();
	/**
	 * Category names offered by the category sheet; stays null until getCats succeeds.
	 */
	private String[] leimu;
	private String[] band;
	private String name_str;
	private String description_str;
	private String market_str;
	private DeviceBean deviceBean;
	private LeiMuBean leiMuBean;
	private String stock_list;
	/**
	 * Category id sent to the server; filled from the product detail and replaced when the user
	 * picks another category.
	 */
	private String cid = "";
	private String brand_id = "";
	private String product_id;
	private MyListAdapter listAdapter;
	private MyAddGoodsBean myAddGoodsBean;
	private GridGoodsAdapter gridGoodsAdapter;
	// 上传
	private ArrayList<UploadGoodsBean> img_uri = new ArrayList<UploadGoodsBean>();
	private ImageView add_IB;
	/**
	 * Measured size of the add button image, used as the target size for local thumbnails; zero
	 * until the first layout pass reports it.
	 */
	private int widthOffset;
	private int heightOffset;
	private Bitmap bitmap, up_bitmap, toke_bitmap;
	private Drawable drawable;
	private int takeindex = 0;
	private int degree;
	private CustomAlertDialog progressDialog;
	private MyApp myApp;
	private SharedPreferences sp;
	private String token;
	private String merchant_id;
	private BandBean bandBean;
	private Dialog windowsBar;
	/**
	 * Cached photo paths deleted together with the local pictures on destroy and after a
	 * successful upload.
	 */
	private List<String> take_list = new ArrayList<String>();// 保存拍照缓存地址
	/**
	 * Kept as the strings "0"/"1" because both requests send them as form values; the switch
	 * listeners keep them in step with the UI.
	 */
	private  String has_invoice="0";//是否有发票
	private  String is_freightfree="0";//是否包邮
	private  String mobile;
	private  String consignee;
	private  String message;
	/**
	 * A message with what == 1 redraws the picture grid; other message codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				gridGoodsAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_add_goods);
		inflater = LayoutInflater.from(this);
		// Build.VERSION.SDK is the API level as a string, so it is parsed into an int here before
		// screen metrics are cached in Config.
		Config.VersionCode = Integer.valueOf(android.os.Build.VERSION.SDK);
		Config.ScreenMap = Config.getScreenSize(this, this);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		// Becomes null if the caller passed no "product_id" extra; the same value is sent with the
		// detail, edit and upload requests.
		product_id = getIntent().getStringExtra("product_id");
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		int i;
		// Null entries, such as the trailing add slot, are skipped. For network URLs the File does
		// not exist, so DeleteFolder does nothing. The take_list loop sits inside this check, so
		// cached photos are removed only when img_uri is not empty.
		if (img_uri != null && img_uri.size() != 0) {
			for (i = 0; i < img_uri.size(); i++) {
				if (img_uri.get(i) != null) {
					DeleteFolder(img_uri.get(i).getUrl());
				}
			}
			for (i = 0; i < take_list.size(); i++) {
				if (take_list.get(i) != null) {
					DeleteFolder(take_list.get(i));
				}
			}
		}
	}

	private void initView() {
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		TextView right_text = (TextView) findViewById(R.id.right_text);
		View left_RL = findViewById(R.id.left_RL);
		View right_RL = findViewById(R.id.right_RL);
		top_tittle.setText("编辑商品");
		right_text.setText("完成");
		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result 110 tells the caller the edit was abandoned; onBackPressed returns the
				// same code.
				setResult(110);
				finish();
			}
		});
		right_RL.setOnClickListener(submit);
		add_RL = findViewById(R.id.add_RL);
		name_ET = (EditText) findViewById(R.id.name_ET);
		classify_TV = (TextView) findViewById(R.id.classify_TV);
		market_ET = (EditText) findViewById(R.id.market_ET);
		band_TV = (TextView) findViewById(R.id.band_TV);
		description_ET = (EditText) findViewById(R.id.description_ET);
		listview = (MyListView) findViewById(R.id.listview);
		my_goods_GV = (MyGridView) findViewById(R.id.my_goods_GV);
		switch_invoice = (SwitchButton) findViewById(R.id.switch_invoice);
		switch_express = (SwitchButton) findViewById(R.id.switch_express);
		gridGoodsAdapter = new GridGoodsAdapter();
		listAdapter = new MyListAdapter();
		listview.setAdapter(listAdapter);
		my_goods_GV.setAdapter(gridGoodsAdapter);
		add_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rows added by the user start as deletable, so their delete button shows unless
				// the row is first.
				MyAddGoodsBean myAddGoodsBean = new MyAddGoodsBean();
				myAddGoodsBean.setIs_del(true);
				mygoods_list.add(myAddGoodsBean);
				listAdapter.notifyDataSetChanged();
			}
		});
		classify_TV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chosen name is mapped back through leimu_map to set cid, and getBand then
				// reloads brands for that category. getBand preselects bandBean, but brand_id and
				// band_TV keep their old values until a brand is picked here.
				AddressQuickActionSheet.showContactSheet(EditGoodsActivity.this,
						leimu, new AddressQuickActionSheet.OnActionExpressSheetSelected() {

							@Override
							public void onClick(String express_str) {
								classify_TV.setText(express_str);
								leiMuBean = leimu_map.get(express_str);
								cid = leiMuBean.getCid();
								getBand();
							}
						});
			}
		});
		// 品牌
		band_TV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// bandBean is set only after getBand returns at least one brand, so until then a
				// tap on the brand field does nothing.
				if (bandBean != null) {
					AddressQuickActionSheet.showContactSheet(
							EditGoodsActivity.this, band,
							new AddressQuickActionSheet.OnActionExpressSheetSelected() {

								@Override
								public void onClick(String express_str) {
									band_TV.setText(express_str);
									bandBean = band_map.get(express_str);
									brand_id = bandBean.getBrand_id();
								}
							});
				}
			}
		});
		// setChecked in initData fires this listener only when the state changes. Loading "1"
		// flips the switch and sets has_invoice to "1"; loading "0" leaves it unchecked with no
		// callback, and the flag is already "0" by default.
		switch_invoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked){
							has_invoice="1";
						}else{
							has_invoice="0";
						}
						
					}
				});
		switch_express.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					is_freightfree="1";
				}else{
					is_freightfree="0";
				}
			}
		});
		windowsBar = null;
		// This bar covers the whole load chain started by initData; it is dismissed in getBand on
		// success, or in whichever callback reports an error.
		windowsBar = ProgressBarHelper.createWindowsBar(this);
		initData();
		

	}
	/**
	 * 获取商品信息
	 */
	private void initData() {
		// The success path fills every form field from one ShopGoodsBean and only then calls
		// getCats, so categories and brands load only after the product detail arrives.
		MyNet.Inst().Productdetail(this, token, merchant_id, product_id,
				new ApiCallback() {
					
					@Override
					public void onDataSuccess(JSONObject data) {
						try {
							ShopGoodsBean shopGoodsBean = JSON.parseObject(data.getString("data"),ShopGoodsBean.class);
							// Server pictures are stored with isNet true, so the grid loads them
							// with ImageLoader and deleting one calls the server instead of
							// removing a file.
							for (int i = 0; i < shopGoodsBean.getThumb_pic().size(); i++) {
								img_uri.add(new UploadGoodsBean(shopGoodsBean.getThumb_pic().get(i), true));
							}
							// The trailing null is the add slot that the grid draws as the add
							// button at its last position.
							img_uri.add(null);
							cid=shopGoodsBean.getCid();
							brand_id=shopGoodsBean.getBrand_id();
							classify_TV.setText(shopGoodsBean.getCategory());
							band_TV.setText(shopGoodsBean.getBrand_name());
							name_ET.setText(shopGoodsBean.getName());
							market_ET.setText(shopGoodsBean.getPrice());
							description_ET.setText(shopGoodsBean.getDetail());
							// Any value other than "0" counts as checked.
							if(shopGoodsBean.getHas_invoice().equals("0")){
								switch_invoice.setChecked(false);
							}else{
								switch_invoice.setChecked(true);
							}
							if(shopGoodsBean.getIs_freightfree().equals("0")){
								switch_express.setChecked(false);
							}else{
								switch_express.setChecked(true);
							}
							for (int i = 0; i < shopGoodsBean.getStocks().size(); i++) {
								myAddGoodsBean = new MyAddGoodsBean();
								myAddGoodsBean.setPrice(shopGoodsBean.getStocks().get(i).getPrice());
								// The SKU label joins the style values with "/" and leaves out
								// empty ones. For example, style1 "Red", style2 "XL" and an empty
								// style3 give "Red/XL".
								myAddGoodsBean.setSku_str(shopGoodsBean.getStocks().get(i).getStyle1_value()+getStyle2_value(shopGoodsBean.getStocks().get(i).getStyle2_value())+getStyle3_value(shopGoodsBean.getStocks().get(i).getStyle3_value()));
								// Rows with no second style value are marked deletable; rows that
								// have one keep their delete button hidden, except that row 0
								// never shows it.
								if(StringUtils.isEmpty(shopGoodsBean.getStocks().get(i).getStyle2_value())){
									myAddGoodsBean.setIs_del(true);
								}else{
									myAddGoodsBean.setIs_del(false);
								}
								
								myAddGoodsBean.setStock_num(shopGoodsBean.getStocks().get(i).getUsable_qty());
								mygoods_list.add(myAddGoodsBean);
							}
							listAdapter.notifyDataSetChanged();
							gridGoodsAdapter.notifyDataSetChanged();
							getCats();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onDataError(JSONObject data) {
						if (windowsBar != null&& windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(EditGoodsActivity.this,data.getString("msg"));
					}
					
					@Override
					public void onNetError(String data) {
						if (windowsBar != null&& windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						// netAlert is shared with the activity, so only the first network error
						// creates an alert.
						if (netAlert == null) {
							netAlert = AlertHelper.create1BTAlert(EditGoodsActivity.this, data);
						}
					}
				});
	}

	View.OnClickListener submit = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The SKU rows need no reading from the views here, because their watchers have
			// already copied every edit into mygoods_list.
			name_str = name_ET.getText().toString().trim();
			description_str = description_ET.getText().toString().trim();
			market_str = market_ET.getText().toString().trim();
			stock_list = JSONObject.toJSONString(mygoods_list);
			// Both beans are preselected by getCats and getBand, so submit does nothing until
			// those loads have succeeded.
			if (leiMuBean != null && bandBean != null) {
				if (checkString(name_str, market_str, description_str, leiMuBean, bandBean, mygoods_list)) {
					// The loop stops one short of the end to skip the trailing null add slot; any
					// local picture switches to the upload path.
					for (int j = 0; j < img_uri.size()-1; j++) {
						if (!img_uri.get(j).getIsNet()) {
							is_edit = true;
						}
					}
					if (is_edit) {
						// The size includes the null slot, so five pictures give a size of 6 and
						// pass, while six give 7 and are refused. Network pictures count toward
						// this limit too.
						if (img_uri.size() >= 7) {
							Toast.makeText(EditGoodsActivity.this, "最多上传5张", 0).show();
						} else {
							// Called without a callback, Editproduct returns only the signed
							// request data (version, time, nonce and endpoint); the map then
							// repeats every form field as multipart text parts.
							UrlBean urlBean = MyNet.Inst().Editproduct(EditGoodsActivity.this,
									token, merchant_id,product_id,name_str, cid, brand_id, market_str,
									stock_list, description_str, has_invoice,
									is_freightfree);
							Map<String, String> map = new HashMap<String, String>();
							map.put("version", urlBean.getVersion());
							map.put("time", urlBean.getTime());
							map.put("noncestr", urlBean.getNoncestr());
							map.put("token", token);
							map.put("product_id", product_id);
							map.put("name", name_str);
							map.put("price", market_str);
							map.put("cid", cid);
							map.put("brand_id", brand_id);
							map.put("stock_list", stock_list);
							map.put("detail_info", description_str);
							map.put("merchant_id", merchant_id);
							map.put("has_invoice", has_invoice);
							map.put("is_freightfree", is_freightfree);
							progressDialog = new CustomAlertDialog(
									EditGoodsActivity.this);
							// Every picture in img_uri is posted under the "product_pics" part
							// name, with the map as form fields; the progress dialog belongs to
							// this upload.
							HttpMultipartPost httpMultipartPost = new HttpMultipartPost(
									EditGoodsActivity.this, progressDialog,
									urlBean.getApiUri(), "product_pics",img_uri,map,
									new UploadCallback() {

										@Override
										public void onSuccessData(
												JSONObject data) {
											// After a successful upload the local picture files
											// and cached photos are removed; network URLs and null
											// entries have no local file, so they are skipped.
											int i = 0;
											for (i = 0; i < img_uri.size(); i++) {
												if (img_uri.get(i) != null) {
													DeleteFolder(img_uri.get(i).getUrl());
												}
											}
											for (i = 0; i < take_list.size(); i++) {
												if (take_list.get(i) != null) {
													DeleteFolder(take_list.get(i));
												}
											}
											AlertHelper.create1BTAlert(EditGoodsActivity.this, data.getString("msg"), new AlertCallback() {
												
												@Override
												public void onConfirm(String data) {
													// Result 187 tells the caller the product changed;
													// the activity finishes only after the user confirms
													// the alert.
													setResult(187);
													finish();
												}
												
												@Override
												public void onCancel() {
												}
											});
										}

										@Override
										public void onEorrData(JSONObject data) {
											AlertHelper.create1BTAlert(EditGoodsActivity.this,data.getString("msg"));
										}
									});
							httpMultipartPost.execute();
						}
					} else {
						// With no local pictures, the same fields go through the callback form of
						// Editproduct as an ordinary request, shown under a fresh progress bar.
						windowsBar = ProgressBarHelper.createWindowsBar(EditGoodsActivity.this);
						MyNet.Inst().Editproduct(EditGoodsActivity.this, token, merchant_id,product_id, name_str, cid, brand_id, market_str, stock_list, description_str, has_invoice,
								is_freightfree, new ApiCallback() {
									
									@Override
									public void onNetError(String data) {
										if (windowsBar != null&& windowsBar.isShowing()) {
											windowsBar.dismiss();
										}
										if (netAlert == null) {
											netAlert = AlertHelper.create1BTAlert(EditGoodsActivity.this, data);
										}
									}
									
									@Override
									public void onDataSuccess(JSONObject data) {
										try {
											if (windowsBar != null&& windowsBar.isShowing()) {
												windowsBar.dismiss();
											}
											AlertHelper.create1BTAlert(EditGoodsActivity.this, data.getString("msg"), new AlertCallback() {
												
												@Override
												public void onConfirm(String data) {
													setResult(187);
													finish();
												}
												
												@Override
												public void onCancel() {
												}
											});
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									
									@Override
									public void onDataError(JSONObject data) {
										if (windowsBar != null&& windowsBar.isShowing()) {
											windowsBar.dismiss();
										}
										AlertHelper.create1BTAlert(EditGoodsActivity.this,data.getString("msg"));
									}
								});
					}
				}
			}
		}
	}; 
	/**
	 * 检验字符串
	 * 
	 * @param name_str
	 * @param market_str
	 * @param description_str
	 * @param leiMuBean
	 * @param bandBean2
	 * @param mygoods_list
	 * @return 信息完整返回true
	 */
	private Boolean checkString(String name_str, String market_str,
			String description_str, LeiMuBean leiMuBean, BandBean bandBean2,
			List<MyAddGoodsBean> mygoods_list) {
		// Returns false after showing one "incomplete" alert. The header check runs first, and its
		// failure skips the row check, so the user never sees two alerts.
		int i = 0;
		Boolean is_full = true;
		Boolean is_check = true;
		// The brand id is read from bandBean2, the bean selected or preselected, not from the
		// brand_id field that is actually sent.
		if (leiMuBean != null && bandBean2 != null) {
			if (StringUtils.isEmpty(name_str) || StringUtils.isEmpty(cid)
					|| StringUtils.isEmpty(bandBean2.getBrand_id())
					|| StringUtils.isEmpty(market_str)) {
				is_check = false;
				AlertHelper.create1BTAlert(EditGoodsActivity.this, "请完整信息");
			}
		}
		if (is_check) {
			// Every SKU row needs a label, a price and a stock value; one missing field in any row
			// fails the whole check. An empty list passes.
			for (i = 0; i < mygoods_list.size(); i++) {
				if (StringUtils.isEmpty(mygoods_list.get(i).getSku_str())
						|| StringUtils.isEmpty(mygoods_list.get(i).getPrice())
						|| StringUtils.isEmpty(mygoods_list.get(i)
								.getStock_num())) {
					is_full = false;
				}
			}
			if (!is_full) {
				is_check = false;
				AlertHelper.create1BTAlert(EditGoodsActivity.this, "请完整信息");
			}
		}
		return is_check;
	}

	/**
	 * 网络请求商品一级菜单
	 */
	private void getCats() {
		MyNet.Inst().Getcats(this, token, merchant_id, new ApiCallback() {
			
			@Override
			public void onDataSuccess(JSONObject data) {
				// The first category is preselected into leiMuBean, but cid keeps the product's
				// own category from initData, and getBand below loads brands for that cid.
				leimu_list = JSON.parseArray(data.getString("data"),LeiMuBean.class);
				leimu = new String[leimu_list.size()];
				for (int i = 0; i < leimu_list.size(); i++) {
					if (i == 0) {
						leiMuBean = leimu_list.get(i);
					}
					leimu[i] = leimu_list.get(i).getName();
					leimu_map.put(leimu_list.get(i).getName(),leimu_list.get(i));
				}
			getBand();
			}
			
			@Override
			public void onDataError(JSONObject data) {
				System.out.println("2222222222");
				if (windowsBar != null&& windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				AlertHelper.create1BTAlert(EditGoodsActivity.this,data.getString("msg"));
			}
			
			@Override
			public void onNetError(String data) {
				if (windowsBar != null&& windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				if (netAlert == null) {
					netAlert = AlertHelper.create1BTAlert(EditGoodsActivity.this, data);
				}
			}
		});
	}

	/**
	 * 网络请求品牌
	 */
	private void getBand() {
		MyNet.Inst().Catstylebrands(this, token, merchant_id, cid, new ApiCallback() {
			
			@Override
			public void onDataSuccess(JSONObject data) {
				// Brands are read from the "brands" array inside the "data" object.
				band_list = JSON.parseArray(data.getJSONObject("data").getString("brands"),BandBean.class);
				band = new String[band_list.size()];
				for (int i = 0; i < band_list.size(); i++) {
					// Only the first entry is preselected. With no brands bandBean keeps its
					// earlier value, and the brand sheet stays closed while it is null.
					if (i == 0) {
						bandBean = band_list.get(i);
					}
					band[i] = band_list.get(i).getBrand_name();
					// band_map is never cleared, so brands from earlier categories remain as keys;
					// band, the array the sheet shows, holds only the current list.
					band_map.put(band_list.get(i).getBrand_name(),band_list.get(i));
				}
				 // This is the last step of the load chain started in initData, so the progress
				 // bar closes here on success.
				 if (windowsBar != null&& windowsBar.isShowing()) {
						windowsBar.dismiss();
					}
				
			}
			
			@Override
			public void onDataError(JSONObject data) {
				System.out.println("333333333333");
				if (windowsBar != null&& windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				AlertHelper.create1BTAlert(EditGoodsActivity.this,data.getString("msg"));
			}
			
			@Override
			public void onNetError(String data) {
				if (windowsBar != null&& windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				if (netAlert == null) {
					netAlert = AlertHelper.create1BTAlert(EditGoodsActivity.this, data);
				}
			}
		});
	}

	/**
	 * 拍照
	 */
	private void showTakePicture() {
		// The camera writes its photo to a fixed image.jpg on external storage, so each capture
		// overwrites the last; the result comes back with request code 2.
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		File file = new File(Environment.getExternalStorageDirectory(),
				"image.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, 2);
	}

	/**
	 * 上传图片
	 */
	private void showChoosePicture() {
		Intent intent = new Intent(this, PhotoAlbumActivity.class);
		startActivityForResult(intent, 4);
	}

	/**
	 * Draws one cell per img_uri entry. The last cell is the add button, and every other cell
	 * shows a picture with a delete button.
	 */
	class GridGoodsAdapter extends BaseAdapter implements ListAdapter {

		@Override
		public int getCount() {
			return img_uri.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new view is inflated on every call, with no recycling, so the add_IB field always
			// points at the most recently inflated cell.
			View view = inflater.inflate(R.layout.grid_last_item, null);
			add_IB = (ImageView) view.findViewById(R.id.add_IB);
			ImageView delete_IV = (ImageView) view.findViewById(R.id.delete_IV);
			try {
				// The listener removes itself after the first layout and stores the image size for
				// later thumbnail decoding. It reads the add_IB field when it fires, so it
				// measures whichever cell was inflated last.
				add_IB.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								// 加载完成回调
								widthOffset = add_IB.getWidth();
								heightOffset = add_IB.getHeight();
								if (Build.VERSION.SDK_INT < 16) {
									add_IB.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
								} else {
									add_IB.getViewTreeObserver()
											.removeOnGlobalLayoutListener(this);
								}
							}
						});
			} catch (Exception e) {
			}
			// The last position is the null add slot. Its delete button is hidden (8 is
			// View.GONE), and a tap opens the photo selector with request code 0, which
			// onActivityResult handles.
			if (position == img_uri.size() - 1) {
				delete_IV.setVisibility(8);
				add_IB.setBackgroundResource(R.drawable.add_the_goods_on);
				add_IB.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CommonUtils.launchActivityForResult(
								EditGoodsActivity.this,
								PhotoSelectorActivity.class, 0);
					}
				});
			} else {
				if (img_uri.get(position).getIsNet()) {
					ImageLoader.getInstance().displayImage(
							img_uri.get(position).getUrl(), add_IB);
				} else {
					// The thumbnail is decoded at the size measured earlier; cells drawn before
					// any layout pass request a 0×0 size.
					add_IB.setImageBitmap(convertToBitmap(img_uri.get(position)
							.getUrl(), widthOffset, heightOffset));
				}
				delete_IV.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A network picture is deleted on the server while a local one is deleted
						// from disk. Either way the entry is removed from the list right away,
						// without waiting for the server's answer.
						if (img_uri.get(position).getIsNet()) {
							MyNet.Inst().Productpicdel(EditGoodsActivity.this, token, merchant_id,img_uri.get(position).getUrl(),
									new ApiCallback() {
										
										@Override
										public void onNetError(String data) {
										}
										
										@Override
										public void onDataSuccess(JSONObject data) {
											is_del = true;
											
										}
										
										@Override
										public void onDataError(JSONObject data) {
										}
									});
						} else {
							deleteFile(img_uri.get(position).getUrl());
						}
						// position was captured when the view was built; removing it shifts later
						// pictures down, and the redraw rebinds their listeners to the new
						// positions.
						img_uri.remove(position);
						gridGoodsAdapter.notifyDataSetChanged();
					}
				});
			}
			return view;
		}

		class ViewHolder {
			TextView account_TV;
			TextView sku_TV;
			View LL;
			ImageView add_IB;
			ImageView delete_IV;
		}

	}

	/**
	 * 处理选图返回结果
	 */

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0, from the photo selector, is handled; resultCode is not checked, and
		// a null intent means nothing was picked.
		switch (requestCode) {
		case 0:
			if (data != null) {
				// The selector returns its picked paths as a serializable list under "photos"; the
				// cast is unchecked.
				List<String> paths = (List<String>) data.getExtras().getSerializable("photos");
				if (img_uri.size() > 0) {
					// The null add slot is taken off, the new local pictures are appended, and the
					// slot is put back at the end. For example, [net1, null] plus two paths
					// becomes [net1, p1, p2, null].
					img_uri.remove(img_uri.size() - 1);
				}
				for (int i = 0; i < paths.size(); i++) {
					img_uri.add(new UploadGoodsBean(paths.get(i), false));
				}
				img_uri.add(null);
				gridGoodsAdapter.notifyDataSetChanged();
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Decodes in two passes: the first reads only the dimensions, and the second decodes at a
	 * reduced sample size before stretching to exactly w×h, ignoring aspect ratio.
	 */
	public Bitmap convertToBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true; // 设置成了true,不占用内存，只获取bitmap宽高
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeFile(path, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;
		float scaleWidth = 0.f, scaleHeight = 0.f;
		// For example, a 4000×3000 image aimed at 200×150 gives scales of 20 and 20, so
		// inSampleSize is 20. An image already smaller than the target leaves the scale at 0,
		// which the decoder treats as 1.
		if (width > w || height > h) {
			scaleWidth = ((float) width) / w;
			scaleHeight = ((float) height) / h;
		}
		opts.inJustDecodeBounds = false;
		float scale = Math.max(scaleWidth, scaleHeight);
		opts.inSampleSize = (int) scale;
		WeakReference<Bitmap> weak = new WeakReference<Bitmap>(
				BitmapFactory.decodeFile(path, opts));
		return Bitmap.createScaledBitmap(weak.get(), w, h, true);
	}

	/**
	 * Blocking download with a 5-second connect timeout; any failure is printed and null is
	 * returned.
	 */
	public Bitmap getHttpBitmap(String data) {
		Bitmap bitmap = null;
		URL url;
		try {
			url = new URL(data);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			Log.i("TAG", "*********inputstream**" + is);
			bitmap = BitmapFactory.decodeStream(is);
			Log.i("TAG", "*********bitmap****" + bitmap);
			is.close();
			conn.disconnect();// 关闭连接
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 点击返回键回调
	 */
	@Override
	public void onBackPressed() {
		// Back first closes whichever progress dialog is showing. Only when neither is showing
		// does it report 110 and leave.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		} else if (windowsBar != null&& windowsBar.isShowing()) {
			windowsBar.dismiss();
		} else {
			setResult(110);
			super.onBackPressed();
		}
		
	}

	/**
	 * Draws one editable row per SKU in mygoods_list and writes every edit straight back into that
	 * list.
	 */
	class MyListAdapter extends BaseAdapter {
		private ViewHolder holder;

		@Override
		public int getCount() {
			return mygoods_list.size();
		}

		@Override
		public Object getItem(int position) {
			return mygoods_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// No view recycling: each call inflates a new row, so each view gets its own fresh
			// watchers and none pile up on a reused view.
			View view = inflater.inflate(R.layout.add_mygoods_list_item, null);
			holder = new ViewHolder();
			holder.size_ET = (EditText) view.findViewById(R.id.size_ET);
			holder.price_ET = (EditText) view.findViewById(R.id.price_ET);
			holder.stock_ET = (EditText) view.findViewById(R.id.stock_ET);
			holder.delete_RL = (View) view.findViewById(R.id.delete_RL);
			// Fields are filled only when the row has a price, so rows just added with the add
			// button start blank.
			if (StringUtils.isNotEmpty(mygoods_list.get(position).getPrice())) {
				holder.size_ET.setText(mygoods_list.get(position).getSku_str());
				holder.price_ET.setText(mygoods_list.get(position).getPrice());
				holder.stock_ET.setText(mygoods_list.get(position)
						.getStock_num());
			}
			// Row 0 can never be deleted. Later rows show the delete button only when their is_del
			// flag is true.
			if (position != 0) {
				holder.delete_RL.setVisibility(View.VISIBLE);
				if (mygoods_list.get(position).getIs_del()) {
					holder.delete_RL.setVisibility(View.VISIBLE);
				} else {
					holder.delete_RL.setVisibility(View.GONE);
				}
			} else {
				holder.delete_RL.setVisibility(View.GONE);
			}

			holder.delete_RL.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes by the position captured when the row was built; the redraw then
					// rebinds the later rows to their new indices.
					mygoods_list.remove(position);
					listAdapter.notifyDataSetChanged();
				}
			});
			// Each watcher copies the trimmed text into the bean at this position on every change;
			// submit serializes these beans, not the views.
			holder.size_ET.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				public void afterTextChanged(Editable s) {
					mygoods_list.get(position).setSku_str(s.toString().trim());
				}
			});
			holder.price_ET.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				public void afterTextChanged(Editable s) {
					mygoods_list.get(position).setPrice(s.toString().trim());
				}
			});
			holder.stock_ET.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				public void afterTextChanged(Editable s) {
					mygoods_list.get(position)
							.setStock_num(s.toString().trim());
				}
			});
			return view;
		}

		class ViewHolder {
			EditText size_ET;
			EditText price_ET;
			EditText stock_ET;
			View delete_RL;
		}

	}	
	
	/**
	 * Prefixes "/" so that non-empty style values append to style1 as "/XL"; an empty value adds
	 * nothing.
	 */
	private String getStyle2_value(String style2_value){
		return StringUtils.isEmpty(style2_value)?"":"/"+style2_value;
	}
	private String getStyle3_value(String style3_value){
		return StringUtils.isEmpty(style3_value)?"":"/"+style3_value;
	}

	/**
	 * 获取图像角度，判断图像是否旋转
	 * 
	 * @param path
	 *            图片路径
	 * @return
	 */
	private int getBitmapDegree(String path) {
		// Turns the EXIF orientation into 90, 180 or 270 degrees; any other orientation, or a file
		// that cannot be read, gives 0.
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 将图片按照某个角度进行旋转
	 * 
	 * @param bm
	 *            需要旋转的图片
	 * @param degree
	 *            旋转角度
	 * @return 旋转后的图片
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		// Returns a rotated copy and recycles the input. If the copy runs out of memory, the
		// original is returned unrotated and not recycled.
		Bitmap returnBm = null;

		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	/**
	 * 删除指定文件或文件夹
	 * 
	 * @param sPath
	 *            被删除文件的路径
	 */
	public void DeleteFolder(String sPath) {
		// Entry point for cleanup: a missing path is a no-op, a file is removed, and a directory
		// is removed recursively.
		File file = new File(sPath);
		// 判断目录或文件是否存在
		if (file.exists()) {
			// 判断是否为文件
			if (file.isFile()) { // 为文件时调用删除文件方法
				deleteFile(sPath);
			} else { // 为目录时调用删除目录方法
				deleteDirectory(sPath);
			}
		}
	}

	/**
	 * 删除单个文件
	 * 
	 * @param sPath
	 *            被删除文件的文件名
	 * @return 始终返回false
	 */
	@Override
	public boolean deleteFile(String sPath) {
		// Overrides Context.deleteFile, but takes a full path instead of an app-private name and
		// returns false even after a successful delete; the callers here ignore the result.
		File file = new File(sPath);
		// 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
		if (file.isFile() && file.exists()) {
			file.delete();
		}
		return false;
	}

	/**
	 * 删除目录（文件夹）以及目录下的文件
	 * 
	 * @param sPath
	 *            被删除目录的文件路径
	 */
	public void deleteDirectory(String sPath) {
		// 删除文件夹下的所有文件(包括子目录)
		File dirFile = new File(sPath);
		// Reached from DeleteFolder only for existing paths that are not files. Children are
		// removed depth-first before the directory itself, because File.delete fails on a
		// directory that is not empty.
		File[] files = dirFile.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				// 删除子文件
				deleteFile(files[i].getAbsolutePath());
			} else {
				// 删除子目录
				deleteDirectory(files[i].getAbsolutePath());
			}
		}
		// 删除当前目录
		dirFile.delete();
	}
}
