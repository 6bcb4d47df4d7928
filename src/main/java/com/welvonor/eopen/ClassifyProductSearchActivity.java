/*
 * Searches one product group for a typed keyword and shows the matches in a paged list with
 * pull-to-refresh and load-more, plus per-row actions: share, story, quick purchase, delist or
 * delete, edit, category, pin and VIP price. A search click stores the trimmed keyword and calls
 * refreshData, which resets the paging fields and hands off to loading_on_more. That method sends
 * one ClassifyProductlist request at a time, and on_callback appends the returned page to on_list,
 * copies it into UpAdapter and advances pageIndex. The swipe layout's refresh and load-more
 * gestures go down the same path, and isRefresh decides which of its two indicators the callback
 * closes. Quick purchase fetches the product detail, builds a nested style1/style2/style3 tree
 * from its stock rows and merges the chosen item into the shared MyApp.order_map before offering
 * checkout.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.BandBean;
import com.welvonor.eopen.bean.OrderGoodsBean;
import com.welvonor.eopen.bean.QuickGoodsBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.bean.Style1Bean;
import com.welvonor.eopen.bean.Style2Bean;
import com.welvonor.eopen.bean.Style3Bean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.controller.ActionSheet;
import com.welvonor.eopen.controller.ActionSheet.OnActionSheetSelected;
import com.welvonor.eopen.controller.QuickAddActionSheet1;
import com.welvonor.eopen.controller.QuickAddActionSheet1.OnActionSheetSelected1;
import com.welvonor.eopen.controller.QuickAddActionSheet2;
import com.welvonor.eopen.controller.QuickAddActionSheet2.OnActionSheetSelected2;
import com.welvonor.eopen.controller.QuickAddActionSheet3;
import com.welvonor.eopen.controller.QuickAddActionSheet3.OnActionSheetSelected3;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.welvonor.eopen.widgets.SwipeRefreshLayout.OnLoadListener;
import com.welvonor.eopen.widgets.SwipeRefreshLayout.OnRefreshListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ClassifyProductSearchActivity extends BaseActivity implements
		OnRefreshListener, OnLoadListener {

	/**
	 * Created in onCreate and used for both the list footer and every row view, so it must exist
	 * before initView runs.
	 */
	private LayoutInflater inflater;

	private View search_LL;
	/**
	 * Empty-result block inside the footer; on_callback shows it only while the accumulated list
	 * is empty.
	 */
	private View no_RL;
	/**
	 * Shows load_str once paging has reached the end.
	 */
	private TextView no_text;
	private View no_msg_rl;

	/**
	 * Made visible on the first successful search click; its refresh and load gestures call back
	 * into onRefresh and onLoadMore.
	 */
	private SwipeRefreshLayout swipe_ly;
	private ListView listview;

	private DecimalFormat df;

	/**
	 * Keeps its own copy of the rows, refreshed through setList after each page arrives.
	 */
	private UpAdapter adapter;
	private List<OrderGoodsBean> order_list = new ArrayList<OrderGoodsBean>();
	BandBean bandBean;
	/**
	 * Set by refreshData so the next successful response empties on_list before appending;
	 * on_callback sets it back to false so later pages append.
	 */
	private Boolean isClear = false;
	/**
	 * One-based index of the page to request next; on_callback increments it after every
	 * successful page, and refreshData puts it back to 1.
	 */
	int pageIndex = 1;
	/**
	 * Page size sent with each request; it also feeds the first-page end test in on_callback.
	 */
	int pageNumber = 20;
	/**
	 * True while a list request is in flight; loading_on_more ignores calls until a callback
	 * clears it.
	 */
	boolean isLoading = false;
	/**
	 * Set when on_callback decides every result has been received; onLoadMore then only closes the
	 * indicator.
	 */
	boolean noMoreData = false;
	/**
	 * End-of-list message written into no_text: a notice when there are no rows, otherwise blank.
	 */
	private String load_str;
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	private SharedPreferences sp;
	private String token, phone;
	private String merchant_id;
	private MyApp myApp;
	private String consignee;
	private int goods_t = 1;
	/**
	 * Shared progress dialog that each operation replaces before it starts; the callbacks for that
	 * operation, or the list reload it triggers, dismiss whichever instance is current.
	 */
	private Dialog windowsBar;
	/**
	 * The three can_styleN_add flags are scratch values reused while the style tree is built; each
	 * is set to true before a candidate row is checked against the entries already collected.
	 */
	private Boolean can_style1_add = true;
	private Boolean can_style2_add = true;
	private Boolean can_style3_add = true;
	/**
	 * totalResult is the server's total match count for the current search; total_num is scratch
	 * space for a quick-buy quantity.
	 */
	private int totalResult, total_num;
	private int ON_TYPE = 1;
	private int UP_TYPE = 1;
	private int OUT_TYPE = 2;
	/**
	 * Only DOWN_TYPE is sent, as the status argument of Changeprostatus.
	 */
	private int DOWN_TYPE = 2;
	JSONArray newArr = new JSONArray();
	/**
	 * Cleared during a pool merge when any pooled item carries a different mark; it is set back to
	 * true after every merge, so each merge starts out allowed.
	 */
	private Boolean is_add = true;
	/**
	 * Scratch beans overwritten while the style tree is built; each list entry gets its own new
	 * instance.
	 */
	private Style1Bean style1Bean;
	private Style2Bean style2Bean;
	private Style3Bean style3Bean;
	/**
	 * Every row received for the current search, across all loaded pages.
	 */
	private List<ShopGoodsBean> on_list = new ArrayList<ShopGoodsBean>();
	private List<ShopGoodsBean> out_list = new ArrayList<ShopGoodsBean>();
	private List<ShopGoodsBean> wait_list = new ArrayList<ShopGoodsBean>();
	/**
	 * Group from the launching intent's "group_id" extra, sent with every list request.
	 */
	private String group_id;
	private View search_TV;
	private EditText product_ET;
	/**
	 * Keyword from the last accepted search; later pages and refreshes reuse it, so paging stays
	 * on that query even if the text box has changed.
	 */
	private String productString;
	private String s = "1";
	private ProgressDialog progressDialog;
	private boolean isRefresh = false;
	/**
	 * Set by quick purchase from the product's is_freightfree flag and handed to the chosen sheet.
	 */
	private boolean goods_is_Gift = false;
	
	/**
	 * Callback shared by every page request, whether it comes from a search, a pull-to-refresh,
	 * load-more or a reload after an action.
	 */
	ApiCallback on_callback = new ApiCallback() {

		@Override
		public void onDataSuccess(JSONObject data) {
			try {
				listview.setVisibility(View.VISIBLE);
				// The first response after refreshData replaces the list; later pages append to
				// it.
				if (isClear)
					on_list.clear();

				// The total arrives as a string under data.total; if it is missing or not numeric,
				// the outer catch only dismisses the progress dialog.
				totalResult = Integer.parseInt(data.getJSONObject("data")
						.getString("total"));
				
				on_list.addAll(JSON.parseArray(data.getJSONObject("data")
						.getString("products"), ShopGoodsBean.class));

				// Checked against the accumulated list, not against this page, so an empty later
				// page leaves earlier rows showing.
				if (on_list.size() == 0) {
					no_RL.setVisibility(View.VISIBLE);
				} else
					no_RL.setVisibility(View.GONE);
				adapter.setList(on_list);
				adapter.notifyDataSetChanged();
				// isRefresh was set by onRefresh or cleared by onLoadMore and picks which
				// indicator to close.
				if (isRefresh)
					swipe_ly.setRefreshing(false, "刷新成功");
				else
					swipe_ly.setLoading(false, "加载成功");
				isClear = false;

				try {
					// Ends paging when nothing was found, when the first page's total equals the
					// page size, or when every result has arrived. For example, with total 45 and
					// page size 20, pages bring 20, 40 and then 45 rows, and the third page sets
					// noMoreData.
					if (on_list.size() == 0
							|| (pageIndex == 1 && totalResult == pageNumber)
							|| on_list.size() == totalResult) {
						noMoreData = true;
						// Uses the adapter count rather than on_list, so a message appears only
						// when no row is shown.
						if (adapter.getCount() == 0) {

							load_str = "抱歉,您还没有在售商品！";
						} else {
							load_str = "";

						}
						no_text.setText(load_str);

					}
					// Advances even when noMoreData was just set, but loading_on_more then stops
					// any further request.
					pageIndex++;
					isLoading = false;
					// An exception anywhere in this block, including from this dismiss call, goes
					// to the catch below, which restarts the search from page one.
					windowsBar.dismiss();
				} catch (Exception e) {
					refreshData();
				}

			} catch (Exception e) {
				// Parsing failed, so the list is left as it was and only the progress dialog is
				// closed.
				windowsBar.dismiss();
				e.printStackTrace();
			}

		}

		// Clears isLoading so a later gesture can retry; pageIndex was not advanced, so the retry
		// asks for the same page again.
		@Override
		public void onDataError(JSONObject data) {
			isLoading = false;
			if (isRefresh)
				swipe_ly.setRefreshing(false, "刷新失败");
			else
				swipe_ly.setLoading(false, "加载失败");
			if (windowsBar != null&&windowsBar.isShowing()) {
				windowsBar.dismiss();

			}

		}

		@Override
		public void onNetError(String data) {
			windowsBar.dismiss();
			isLoading = false;
			if (isRefresh)
				swipe_ly.setRefreshing(false, "刷新失败");
			else
				swipe_ly.setLoading(false, "加载失败");
			// The network alert is created only while netAlert is null, so repeated failures do
			// not stack dialogs.
			if (netAlert == null) {
				netAlert = AlertHelper.create1BTAlert(
						ClassifyProductSearchActivity.this, data);
			}

		}

	};

	/**
	 * Reads the session token and merchant id from MyApp and the group from the launching intent
	 * before building the views, because every request sends them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productsearch);
		inflater = LayoutInflater.from(this);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		group_id = getIntent().getStringExtra("group_id");
		initView();
	}

	private void initView() {
		View left_RL = findViewById(R.id.left_RL);
		// The back area just closes this screen.
		left_RL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		search_LL = findViewById(R.id.search_LL);

		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);

		swipe_ly = (SwipeRefreshLayout) this.findViewById(R.id.swipe_ly);
		listview = (ListView) this.findViewById(R.id.listview);
		// The empty-result footer is added before setAdapter; ListView requires that order on
		// older platform versions.
		listview.addFooterView(no_msg_rl);
		adapter = new UpAdapter();
		listview.setAdapter(adapter);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		search_TV = findViewById(R.id.search_TV);
		product_ET = (EditText) findViewById(R.id.product_ET);

		search_TV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An input that is empty after trimming only raises an alert and starts no
				// request.
				if (StringUtils.isEmpty(product_ET.getText().toString()
						.trim())) {
					AlertHelper.create1BTAlert(ClassifyProductSearchActivity.this,
							"输入为空");
				} else {
					productString = product_ET.getText().toString().trim();
					swipe_ly.setVisibility(View.VISIBLE);
					// The progress dialog is created before refreshData; on_callback dismisses it
					// when the first page arrives or fails.
					windowsBar = ProgressBarHelper
							.createWindowsBar(ClassifyProductSearchActivity.this);
					no_RL.setVisibility(View.GONE);
					refreshData();

				}
			}
		});
	}

	/**
	 * 刷新列表
	 * */
	private void refreshData() {

		// Resets every paging field so the guard in loading_on_more passes and the next response
		// replaces the list instead of appending.
		isClear = true;// 清除列表
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		visibleLastIndex = 0;
		visibleItemCount = 0;
		loading_on_more();

	}

	/**
	 * 加载更多商品列表子项，正在加载或没有更多时跳过
	 */
	private void loading_on_more() {
		// Calls made while a request is running or after the last page are dropped without notice,
		// so callers may invoke this freely.
		if (!isLoading && !noMoreData) {
			isLoading = true;
			// Sends the stored keyword, the group and the current page; on_callback handles the
			// reply.
			MyNet.Inst().ClassifyProductlist(this, token, merchant_id,
					group_id, productString, pageIndex, pageNumber, on_callback);
		}

	}

	/**
	 * Pins the given product. The caller creates windowsBar first; on success the reload dismisses
	 * it, and on failure these callbacks do.
	 */
	private void goTop(String product_ids) {
		MyNet.Inst().allTop(this, token, merchant_id, product_ids,
				new ApiCallback() {

					@Override
					public void onNetError(String data) {
						if (windowsBar != null&&windowsBar.isShowing()) {
							windowsBar.dismiss();

						}
						if (netAlert == null) {
							netAlert = AlertHelper
									.create1BTAlert(
											ClassifyProductSearchActivity.this,
											data);
						}

					}

					@Override
					public void onDataSuccess(JSONObject data) {
						// Sends the broadcast built from code 44 before reloading the list from
						// page one.
						sendBroadcast(BroadcastDefine.createIntent(44));
						refreshData();

					}

					@Override
					public void onDataError(JSONObject data) {
						if (windowsBar != null&&windowsBar.isShowing()) {
							windowsBar.dismiss();

						}
						// Shows the server's "msg" text.
						AlertHelper.create1BTAlert(
								ClassifyProductSearchActivity.this,
								data.getString("msg"));

					}
				});

	}

	/**
	 * Sends DOWN_TYPE as the new status for one product and reloads only after the user confirms
	 * the server's reply.
	 */
	private void Changeprostatus(String product_id) {
		windowsBar = null;
		windowsBar = ProgressBarHelper
				.createWindowsBar(ClassifyProductSearchActivity.this);
		MyNet.Inst().Changeprostatus(this, token, merchant_id, product_id,
				DOWN_TYPE, new ApiCallback() {

					@Override
					public void onDataSuccess(JSONObject data) {

						try {
							// The progress bar is closed before the result alert, because the
							// alert waits for user input.
							windowsBar.dismiss();
							AlertHelper.create1BTAlert(
									ClassifyProductSearchActivity.this,
									data.getString("msg"), new AlertCallback() {

										@Override
										public void onConfirm(String data) {

											// A new progress bar is created for the reload;
											// on_callback dismisses it when page one arrives.
											windowsBar = null;
											windowsBar = ProgressBarHelper
													.createWindowsBar(ClassifyProductSearchActivity.this);
											refreshData();

										}

										// Dismissing the alert any other way leaves the list as it
										// is.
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
						windowsBar.dismiss();
						AlertHelper.create1BTAlert(
								ClassifyProductSearchActivity.this,
								data.getString("msg"));

					}

					@Override
					public void onNetError(String data) {
						windowsBar.dismiss();
						if (netAlert == null) {
							netAlert = AlertHelper
									.create1BTAlert(
											ClassifyProductSearchActivity.this,
											data);
							// Unlike the list callback, this path shows the alert itself.
							netAlert.show();
						}

					}
				});

	}

	/**
	 * Deletes one product, following the same alert, confirm and reload steps as Changeprostatus.
	 */
	private void Delproduct(String product_id) {
		windowsBar = null;
		windowsBar = ProgressBarHelper
				.createWindowsBar(ClassifyProductSearchActivity.this);
		MyNet.Inst().Delproduct(this, token, merchant_id, product_id,
				new ApiCallback() {

					@Override
					public void onDataSuccess(JSONObject data) {

						try {
							windowsBar.dismiss();
							AlertHelper.create1BTAlert(
									ClassifyProductSearchActivity.this,
									data.getString("msg"), new AlertCallback() {

										@Override
										public void onConfirm(String data) {
											windowsBar = null;
											windowsBar = ProgressBarHelper
													.createWindowsBar(ClassifyProductSearchActivity.this);
											// Reloads from page one so the deleted row disappears.
											refreshData();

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
						windowsBar.dismiss();
						AlertHelper.create1BTAlert(
								ClassifyProductSearchActivity.this,
								data.getString("msg"));

					}

					@Override
					public void onNetError(String data) {
						windowsBar.dismiss();
						if (netAlert == null) {
							netAlert = AlertHelper
									.create1BTAlert(
											ClassifyProductSearchActivity.this,
											data);
							netAlert.show();
						}

					}
				});

	}

	@Override
	public void onLoadMore() {
		// With nothing left to load, the loading indicator is closed after 1000 ms with a "no
		// more" message and no request is sent.
		if (noMoreData) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {

					swipe_ly.setLoading(false, "没有更多");

				}
			}, 1000);
			if (windowsBar != null&&windowsBar.isShowing())
				windowsBar.dismiss();

		} else {
			// Clears isRefresh so on_callback closes the loading indicator rather than the refresh
			// indicator.
			isRefresh = false;
			loading_on_more();
		}
	}

	/**
	 * Row adapter. Positions index its private copy, so click handlers read the product as it was
	 * at the last setList.
	 */
	class UpAdapter extends BaseAdapter {
		private List<ShopGoodsBean> list = new ArrayList<ShopGoodsBean>();

		/**
		 * Copies the entries so later changes to on_list do not reach the adapter until the next
		 * setList.
		 */
		private void setList(List<ShopGoodsBean> list_) {
			list.clear();
			list.addAll(list_);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Looks up every row child once, when a row view is first inflated; recycled rows reuse
		 * the stored holder.
		 */
		private void fillHolder(ViewHolder h, View v) {
			h.goods_type_TV = (TextView) v.findViewById(R.id.goods_type_TV);
			h.price = (TextView) v.findViewById(R.id.price);
			h.income = (TextView) v.findViewById(R.id.income);
			h.share1 = v.findViewById(R.id.share1);
			h.story1 = v.findViewById(R.id.story1);
			h.quick1 = v.findViewById(R.id.quick1);
			h.more1 = v.findViewById(R.id.more1);
			h.agent_price = (TextView) v.findViewById(R.id.agent_price);
			h.stock = (TextView) v.findViewById(R.id.stock);
			h.recommend_pic = v.findViewById(R.id.recommend_pic);
			h.top_bt = v.findViewById(R.id.top_bt);
			h.goods_check = ((ImageView) v.findViewById(R.id.goods_check));
			h.goods_check_RL = v.findViewById(R.id.goods_check_RL);
			h.pic = (ImageView) v.findViewById(R.id.pic);
			h.description = ((TextView) v.findViewById(R.id.description));
			h.up_TV = ((TextView) v.findViewById(R.id.up_TV));
			h.status_TV = (TextView) v.findViewById(R.id.status_TV);
			h.item = v.findViewById(R.id.item);
			h.on_view = v.findViewById(R.id.on_view);

		}

		class ViewHolder {
			ImageView goods_check;
			View goods_check_RL;
			TextView description;
			TextView up_TV;
			ImageView pic;
			View item;
			TextView status_TV;
			TextView price;
			TextView income;
			View quick1;
			View share1;
			View more1;
			View story1;
			View on_view;
			TextView goods_type_TV;
			TextView agent_price; // 代理价
			TextView stock; // 库存
			View recommend_pic; // 推荐
			View top_bt; // 置顶

		}

		/**
		 * Row views are recycled, so every text, visibility and listener is set again on each
		 * bind; otherwise a reused row would keep the previous product's values.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.classify_product_item,
						null);

				holder = new ViewHolder();
				fillHolder(holder, convertView);
				convertView.setTag(holder);
				
			}else {
				holder = (ViewHolder) convertView.getTag();
				}
			ImageLoader.getInstance().displayImage(list.get(position).getSpic(),
					holder.pic);

			
			holder.description.setText(list.get(position).getName());
			holder.stock.setText("库存:"+list.get(position).getStocks_num());
			// Compares the strings, so equal values written differently still show as a range. For
			// example, min "5" and max "8" give "收益:￥5~8".
			if (list.get(position).getMin_profit().equals(list.get(position).getMax_profit()))
			  holder.income.setText("收益:￥"+list.get(position).getMin_profit());
			else
			  holder.income.setText("收益:￥"+list.get(position).getMin_profit()+"~"+list.get(position).getMax_profit());
			// Both ends of a price range carry the currency sign, unlike the profit text above.
			if (list.get(position).getLowest_price().equals(list.get(position).getHighest_price()))
				  holder.price.setText("售价 ￥"+list.get(position).getLowest_price());
				else
				  holder.price.setText("售价 ￥"+list.get(position).getLowest_price()+"~"+"￥"+list.get(position).getHighest_price());
			
			// The pin button is always hidden here; pinning is reached through the more sheet.
			holder.top_bt.setVisibility(View.GONE);
			
			if (list.get(position).getMax_agent_price().equals(list.get(position).getMin_agent_price()))
				  holder.agent_price.setText("代理价:￥"+list.get(position).getMin_agent_price());
				else
				  holder.agent_price.setText("代理价:￥"+list.get(position).getMin_agent_price()+"~"+"￥"+list.get(position).getMax_agent_price());
			
			// recommend_level must be a numeric string; any value above zero shows the recommended
			// badge.
			if (Integer.parseInt(list.get(position).getRecommend_level())>0) 
				holder.recommend_pic.setVisibility(View.VISIBLE);
			else
				holder.recommend_pic.setVisibility(View.GONE);
			
			// Agent level "0" is labelled self-operated and anything else consignment; the more
			// sheet uses the same test to choose between delisting and deleting.
			if (list.get(position).getAgent_level().equals("0")) 
			       holder.goods_type_TV.setText("自营商品");
			else	
			       holder.goods_type_TV.setText("代销商品");
			    
			    
			
			holder.item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ClassifyProductSearchActivity.this,
							GoodsWebViewActivity.class);
					ShopGoodsBean  goodsBean =	list.get(position);
					// The whole bean travels as an extra, which requires ShopGoodsBean to be
					// Serializable or Parcelable.
					intent.putExtra("goodsBean", goodsBean);
					startActivity(intent);
				}
			});

			holder.top_bt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});

			holder.status_TV.setVisibility(View.GONE);

			holder.share1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					String imgUrl = list.get(position).getSpic();
					String textUrl = list.get(position).getDetail_url();
					String productname = list.get(position).getName()
							.toString();

					// The product name serves as both title and text, with the detail URL and
					// small image attached.
					Share share = new Share();
					share.showShare(ClassifyProductSearchActivity.this, productname,
							productname, textUrl, imgUrl);
				}
			});

			holder.story1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					List<String> arrayList = new ArrayList<String>();
					arrayList.add(list.get(position).getSpic());
					// Story state "0" opens the story screen as not self-written; any other value,
					// including null, passes true.
					String self_story_state = list.get(position).getSelf_story();
					Intent intent = new Intent(ClassifyProductSearchActivity.this,
							GoodsStoryActivity.class);
					if ("0".equals(self_story_state))
						intent.putExtra("self_story_state", false);
					else
						intent.putExtra("self_story_state", true);
					intent.putExtra("product_id", list.get(position)
							.getProduct_id());
					intent.putExtra("list", (ArrayList<String>) arrayList);
					// Request code 203 makes onActivityResult reload the list when the story
					// screen returns data.
					startActivityForResult(intent, 203);
				}
			});
           // Stock must be a numeric string; rows with zero stock get no quick-buy listener (see
           // the else branch).
           if (Integer.parseInt(list.get(position).getStocks_num())!=0){      /* 库存>0添加点击事件*/
			holder.quick1.setOnClickListener(new OnClickListener() {
				// Per-row progress dialog, separate from windowsBar and replaced on each tap.
				private Dialog progressDialog;

				@Override
				public void onClick(View arg0) {
					
					progressDialog = ProgressBarHelper
							.createWindowsBar(ClassifyProductSearchActivity.this);
				
					// Fetches the full product detail, whose stock rows feed the style selection
					// sheet.
					MyNet.Inst().Productdetail(
							ClassifyProductSearchActivity.this, token, merchant_id,
							list.get(position).getProduct_id(), new ApiCallback() {

								@Override
								public void onDataSuccess(JSONObject data) {
									try {
										ShopGoodsBean shopGoodsBean = JSON
												.parseObject(
														data.getString("data"),
														ShopGoodsBean.class);
										
										// Only "1", after trimming, counts as freight-free.
										if (shopGoodsBean.getIs_freightfree().trim().equals("1")) {
											goods_is_Gift = true;
										} else {
											goods_is_Gift = false;
										}
										
										List<Style1Bean> style1_list = new ArrayList<Style1Bean>();
										List<Style2Bean> style2_list = new ArrayList<Style2Bean>();
										List<Style3Bean> style3_list = new ArrayList<Style3Bean>();
										// The first stock row always seeds the list, so the
										// product detail must carry at least one stock. With none,
										// get(0) throws and the surrounding catch dismisses the
										// progress bar.
										style1Bean = new Style1Bean();
										style1Bean.setPrice(shopGoodsBean
												.getStocks().get(0).getPrice());
										style1Bean.setSelling_price(shopGoodsBean
												.getStocks().get(0).getSelling_price());
										style1Bean.setSku_id(shopGoodsBean
												.getStocks().get(0).getSku_id());
										style1Bean.setStyle1_name(shopGoodsBean
												.getStocks().get(0).getStyle1_name());
										style1Bean.setStyle1_value(shopGoodsBean
												.getStocks().get(0).getStyle1_value());
										style1Bean.setUsable_qty(shopGoodsBean
												.getStocks().get(0).getUsable_qty());
										style1Bean.setPic_path(shopGoodsBean
												.getStocks().get(0).getPic_path());
										style1_list.add(style1Bean);
										// Builds the distinct style1 entries from the stock rows.
										// For example, style1 values [Red, Red, Blue, Red]: row 1
										// matches its predecessor and is skipped, row 2 (Blue) is
										// new and is added, and row 3 (Red) differs from Blue but
										// is already listed, so the result is [Red, Blue].
										for (int i = 1; i < shopGoodsBean
												.getStocks().size(); i++) {
											can_style1_add = true;
											if (!shopGoodsBean
													.getStocks()
													.get(i - 1)
													.getStyle1_value()
													.equals(shopGoodsBean
															.getStocks()
															.get(i)
															.getStyle1_value())) {
												// The predecessor check alone is not enough once
												// values repeat non-adjacently, so the full list is
												// scanned too.
												for (int j = 0; j < style1_list
														.size(); j++) {
													if (style1_list
															.get(j)
															.getStyle1_value()
															.equals(shopGoodsBean
																	.getStocks()
																	.get(i)
																	.getStyle1_value()))
														can_style1_add = false;
												}
												if (can_style1_add) {
													style1Bean = new Style1Bean();
													style1Bean.setPrice(shopGoodsBean
															.getStocks().get(i)
															.getPrice());
													style1Bean.setSelling_price(shopGoodsBean
															.getStocks().get(i)
															.getSelling_price());
													style1Bean.setSku_id(shopGoodsBean
															.getStocks().get(i)
															.getSku_id());
													style1Bean.setStyle1_name(shopGoodsBean
															.getStocks().get(i)
															.getStyle1_name());
													style1Bean.setStyle1_value(shopGoodsBean
															.getStocks().get(i)
															.getStyle1_value());
													style1Bean.setUsable_qty(shopGoodsBean
															.getStocks().get(i)
															.getUsable_qty());
													style1Bean.setPic_path(shopGoodsBean
															.getStocks().get(i)
															.getPic_path());
													style1_list
															.add(style1Bean);
												}

											}

										}
										// A second level is built only when the first stock row
										// has a style2 value; each style1 entry collects the rows
										// sharing its style1 value whose style2 value is not
										// listed yet.
										if (StringUtils.isNotEmpty(shopGoodsBean
												.getStocks().get(0).getStyle2_value())) {
											for (int i = 0; i < style1_list
													.size(); i++) {
												for (int j = 0; j < shopGoodsBean
														.getStocks().size(); j++) {
													if (shopGoodsBean
															.getStocks()
															.get(j)
															.getStyle1_value()
															.equals(style1_list
																	.get(i)
																	.getStyle1_value())) {
														can_style2_add = true;
														for (int y = 0; y < style2_list
																.size(); y++) {
															if (style2_list
																	.get(y)
																	.getStyle2_value()
																	.equals(shopGoodsBean
																			.getStocks()
																			.get(j)
																			.getStyle2_value()))
																can_style2_add = false;
														}
														if (can_style2_add) {
															style2Bean = new Style2Bean();
															style2Bean.setPrice(shopGoodsBean
																	.getStocks()
																	.get(j)
																	.getPrice());
															style2Bean.setSelling_price(shopGoodsBean
																	.getStocks()
																	.get(j)
																	.getSelling_price());
															style2Bean.setSku_id(shopGoodsBean
																	.getStocks()
																	.get(j)
																	.getSku_id());
															style2Bean.setStyle2_name(shopGoodsBean
																	.getStocks()
																	.get(j)
																	.getStyle2_name());
															style2Bean.setStyle2_value(shopGoodsBean
																	.getStocks()
																	.get(j)
																	.getStyle2_value());
															style2Bean.setStyle1_value(shopGoodsBean
																	.getStocks()
																	.get(j)
																	.getStyle1_value());
															style2Bean.setUsable_qty(shopGoodsBean
																	.getStocks()
																	.get(j)
																	.getUsable_qty());

															style2_list
																	.add(style2Bean);

														}
													}

												}

												style1_list.get(i)
														.setStyle2_list(
																style2_list);
												style2_list.clear();

											}
											// Third-level lists are built only inside the style2
											// branch, so a product whose first row has no style2
											// value gets none, whatever its style3 name.
											if (StringUtils.isNotEmpty(shopGoodsBean
													.getStocks().get(0)
													.getStyle3_name())) {
												for (int i = 0; i < style1_list
														.size(); i++) {
													for (int j = 0; j < style1_list
															.get(i)
															.getStyle2_list()
															.size(); j++) {
														style3_list.clear();
														for (int k = 0; k < shopGoodsBean
																.getStocks()
																.size(); k++) {
															can_style3_add = true;
															for (int y = 0; y < style3_list
																	.size(); y++) {
																if (style3_list
																		.get(y)
																		.getStyle3_value()
																		.equals(shopGoodsBean
																				.getStocks()
																				.get(k)
																				.getStyle3_value()))
																	can_style3_add = false;
															}
															// A stock row enters the style3 list only if its
															// style1 and style2 values match the current pair
															// and its style3 value is not already there.
															if (can_style3_add)
																if (shopGoodsBean
																		.getStocks()
																		.get(k)
																		.getStyle1_value()
																		.equals(style1_list
																				.get(i)
																				.getStyle1_value()))
																	if (shopGoodsBean
																			.getStocks()
																			.get(k)
																			.getStyle2_value()
																			.equals(style1_list
																					.get(i)
																					.getStyle2_list()
																					.get(j)
																					.getStyle2_value())) {
																		style3Bean = new Style3Bean();
																		style3Bean.setPrice(shopGoodsBean
																				.getStocks()
																				.get(k)
																				.getPrice());
																		style3Bean.setSelling_price(shopGoodsBean
																				.getStocks()
																				.get(k)
																				.getSelling_price());
																		style3Bean.setSku_id(shopGoodsBean
																				.getStocks()
																				.get(k)
																				.getSku_id());
																		style3Bean.setStyle3_name(shopGoodsBean
																				.getStocks()
																				.get(k)
																				.getStyle3_name());
																		style3Bean.setStyle3_value(shopGoodsBean
																				.getStocks()
																				.get(k)
																				.getStyle3_value());
																		style3Bean.setStyle2_value(shopGoodsBean
																				.getStocks()
																				.get(k)
																				.getStyle2_value());
																		style3Bean.setUsable_qty(shopGoodsBean
																				.getStocks()
																				.get(k)
																				.getUsable_qty());
																		style3_list
																				.add(style3Bean);

																	}
														}
														style1_list
																.get(i)
																.getStyle2_list()
																.get(j)
																.setStyle3_list(
																		style3_list);

													}
												}
											}
										}
										
										// The progress bar is dismissed only after the style tree
										// is built. If building throws, the catch below dismisses
										// it.
										progressDialog.dismiss();
										
										
										// The sheet is picked by the deepest style name present on
										// the first stock row: style3, then style2, then style1.
										// With none, no sheet appears, although the progress bar
										// has already closed.
										if (StringUtils.isNotEmpty(shopGoodsBean
												.getStocks().get(0)
												.getStyle3_name())) {
											QuickAddActionSheet3
													.showSheet(
															ClassifyProductSearchActivity.this,
															shopGoodsBean,
															style1_list,
															goods_is_Gift,
															new OnActionSheetSelected3() {

																@Override
																public void onClick(
																		int whichButton,
																		QuickGoodsBean quickGoodsBean,
																		Boolean is_Gift) {
																	// Only button 3 (add to the purchase pool) is acted
																	// on; any other button does nothing.
																	switch (whichButton) {
																	case 3:
																		total_num = Integer
																				.parseInt(quickGoodsBean
																						.getNum());

																		// 判断快速购买池中是否为空
																		if (MyApp.order_map
																				.size() == 0) {
																			MyApp.order_map
																					.put(quickGoodsBean
																							.toString(),
																							quickGoodsBean);
																			AlertHelper
																					.create2BTAlert(
																							ClassifyProductSearchActivity.this,
																							"是否继续购买",
																							"结算",
																							"继续",
																							new AlertCallback() {

																								@Override
																								public void onConfirm(
																										String data) {
																									// Checkout sends the whole pool, the merchant and
																									// the gift flag to QuickActivity; the cast requires
																									// the map instance to be Serializable.
																									Intent data1 = new Intent(
																											ClassifyProductSearchActivity.this,
																											QuickActivity.class);
																									data1.putExtra(
																											"quickGoodsBean_down",
																											(Serializable) MyApp.order_map);
																									data1.putExtra(
																											"merchant_id",
																											merchant_id);
																									data1.putExtra(
																											"is_Gift",
																											is_Gift);
																									startActivity(data1);
																								}

																								@Override
																								public void onCancel() {

																								}
																							});

																		}

																		else {
																			// 遍历池中所有的商品
																			for (Map.Entry<String, QuickGoodsBean> element : MyApp.order_map
																					.entrySet()) {
																				if (quickGoodsBean
																						.getMark()
																						.equals(element
																								.getValue()
																								.getMark())) {
																					if (quickGoodsBean
																							.toString()
																							.equals(element
																									.getKey())) {
																						total_num = Integer
																								.parseInt(quickGoodsBean
																										.getNum())
																								+ Integer
																										.parseInt(element
																												.getValue()
																												.getNum());
																						quickGoodsBean
																								.setNum(total_num
																										+ "");
																					}

																				} else {
																					is_add = false;
																					Toast.makeText(
																							ClassifyProductSearchActivity.this,
																							"不同供应商或品牌商品无法合并",
																							Toast.LENGTH_LONG)
																							.show();
																				}

																			}

																			// The item is pooled only if no mark conflict was
																			// found; the prompt below is shown either way.
																			if (is_add) {
																				MyApp.order_map
																						.put(quickGoodsBean
																								.toString(),
																								quickGoodsBean);
																			}

																			is_add = true;
																			AlertHelper
																					.create2BTAlert(
																							ClassifyProductSearchActivity.this,
																							"是否继续购买",
																							"结算",
																							"继续",
																							new AlertCallback() {

																								@Override
																								public void onConfirm(
																										String data) {
																									Intent data1 = new Intent(
																											ClassifyProductSearchActivity.this,
																											QuickActivity.class);
																									data1.putExtra(
																											"quickGoodsBean_down",
																											(Serializable) MyApp.order_map);
																									data1.putExtra(
																											"merchant_id",
																											merchant_id);
																									data1.putExtra(
																											"is_Gift",
																											is_Gift);
																									startActivity(data1);
																								}

																								@Override
																								public void onCancel() {

																								}
																							});
																		}

																		break;
																	}

																}
															},
															new OnCancelListener() {

																@Override
																public void onCancel(
																		DialogInterface arg0) {

																}
															});

										}

										else if (StringUtils
												.isNotEmpty(shopGoodsBean
														.getStocks().get(0)
														.getStyle2_name())) {
											// Two-level products go through the same pool-merge
											// and checkout steps as the three-level sheet.
											QuickAddActionSheet2
													.showSheet(
															ClassifyProductSearchActivity.this,
															shopGoodsBean,
															style1_list,
															goods_is_Gift,
															new OnActionSheetSelected2() {

																@Override
																public void onClick(
																		int whichButton,
																		QuickGoodsBean quickGoodsBean,
																		Boolean is_Gift) {
																	switch (whichButton) {
																	case 3:
																		total_num = Integer
																				.parseInt(quickGoodsBean
																						.getNum());

																		// 判断快速购买池中是否为空
																		if (MyApp.order_map
																				.size() == 0) {
																			MyApp.order_map
																					.put(quickGoodsBean
																							.toString(),
																							quickGoodsBean);
																			AlertHelper
																					.create2BTAlert(
																							ClassifyProductSearchActivity.this,
																							"是否继续购买",
																							"结算",
																							"继续",
																							new AlertCallback() {

																								@Override
																								public void onConfirm(
																										String data) {
																									Intent data1 = new Intent(
																											ClassifyProductSearchActivity.this,
																											QuickActivity.class);
																									data1.putExtra(
																											"quickGoodsBean_down",
																											(Serializable) MyApp.order_map);
																									data1.putExtra(
																											"merchant_id",
																											merchant_id);
																									data1.putExtra(
																											"is_Gift",
																											is_Gift);
																									startActivity(data1);
																								}

																								@Override
																								public void onCancel() {

																								}
																							});

																		}

																		else {
																			// 遍历池中所有的商品
																			for (Map.Entry<String, QuickGoodsBean> element : MyApp.order_map
																					.entrySet()) {
																				// Same mark and key rules as above: a matching key
																				// sums the quantities, and a different mark blocks
																				// the add.
																				if (quickGoodsBean
																						.getMark()
																						.equals(element
																								.getValue()
																								.getMark())) {
																					if (quickGoodsBean
																							.toString()
																							.equals(element
																									.getKey())) {
																						total_num = Integer
																								.parseInt(quickGoodsBean
																										.getNum())
																								+ Integer
																										.parseInt(element
																												.getValue()
																												.getNum());
																						quickGoodsBean
																								.setNum(total_num
																										+ "");
																					}

																				} else {
																					is_add = false;
																					Toast.makeText(
																							ClassifyProductSearchActivity.this,
																							"不同供应商或品牌商品无法合并",
																							Toast.LENGTH_LONG)
																							.show();
																				}

																			}

																			if (is_add) {
																				MyApp.order_map
																						.put(quickGoodsBean
																								.toString(),
																								quickGoodsBean);
																			}

																			is_add = true;
																			AlertHelper
																					.create2BTAlert(
																							ClassifyProductSearchActivity.this,
																							"是否继续购买",
																							"结算",
																							"继续",
																							new AlertCallback() {

																								@Override
																								public void onConfirm(
																										String data) {
																									Intent data1 = new Intent(
																											ClassifyProductSearchActivity.this,
																											QuickActivity.class);
																									data1.putExtra(
																											"quickGoodsBean_down",
																											(Serializable) MyApp.order_map);
																									data1.putExtra(
																											"merchant_id",
																											merchant_id);
																									data1.putExtra(
																											"is_Gift",
																											is_Gift);
																									startActivity(data1);
																								}

																								@Override
																								public void onCancel() {

																								}
																							});
																		}
																		break;
																	}

																}
															},
															new OnCancelListener() {

																@Override
																public void onCancel(
																		DialogInterface arg0) {

																}
															});

										} else if (StringUtils
												.isNotEmpty(shopGoodsBean
														.getStocks().get(0)
														.getStyle1_name())) {
											// One-level products follow the same pool-merge and
											// checkout steps again.
											QuickAddActionSheet1
													.showSheet(
															ClassifyProductSearchActivity.this,
															shopGoodsBean,
															style1_list,
															goods_is_Gift,
															new OnActionSheetSelected1() {

																@Override
																public void onClick(
																		int whichButton,
																		QuickGoodsBean quickGoodsBean,
																		Boolean is_Gift) {

																	switch (whichButton) {
																	case 3:
																		total_num = Integer
																				.parseInt(quickGoodsBean
																						.getNum());

																		// 判断快速购买池中是否为空
																		if (MyApp.order_map
																				.size() == 0) {
																			MyApp.order_map
																					.put(quickGoodsBean
																							.toString(),
																							quickGoodsBean);
																			AlertHelper
																					.create2BTAlert(
																							ClassifyProductSearchActivity.this,
																							"是否继续购买",
																							"结算",
																							"继续",
																							new AlertCallback() {

																								@Override
																								public void onConfirm(
																										String data) {
																									Intent data1 = new Intent(
																											ClassifyProductSearchActivity.this,
																											QuickActivity.class);
																									data1.putExtra(
																											"quickGoodsBean_down",
																											(Serializable) MyApp.order_map);
																									data1.putExtra(
																											"merchant_id",
																											merchant_id);
																									data1.putExtra(
																											"is_Gift",
																											is_Gift);
																									startActivity(data1);
																								}

																								@Override
																								public void onCancel() {

																								}
																							});

																		}

																		else {
																			// 遍历池中所有的商品
																			for (Map.Entry<String, QuickGoodsBean> element : MyApp.order_map
																					.entrySet()) {

																				// Same mark and key merge rules as for the deeper
																				// sheets.
																				if (quickGoodsBean
																						.getMark()
																						.equals(element
																								.getValue()
																								.getMark())) {
																					if (quickGoodsBean
																							.toString()
																							.equals(element
																									.getKey())) {
																						total_num = Integer
																								.parseInt(quickGoodsBean
																										.getNum())
																								+ Integer
																										.parseInt(element
																												.getValue()
																												.getNum());
																						quickGoodsBean
																								.setNum(total_num
																										+ "");
																					}

																				} else {
																					is_add = false;
																					Toast.makeText(
																							ClassifyProductSearchActivity.this,
																							"不同供应商或品牌商品无法合并",
																							Toast.LENGTH_LONG)
																							.show();
																				}

																			}

																			if (is_add) {
																				MyApp.order_map
																						.put(quickGoodsBean
																								.toString(),
																								quickGoodsBean);

																			}

																			is_add = true;
																			AlertHelper
																					.create2BTAlert(
																							ClassifyProductSearchActivity.this,
																							"是否继续购买",
																							"结算",
																							"继续",
																							new AlertCallback() {

																								@Override
																								public void onConfirm(
																										String data) {
																									Intent data1 = new Intent(
																											ClassifyProductSearchActivity.this,
																											QuickActivity.class);
																									data1.putExtra(
																											"quickGoodsBean_down",
																											(Serializable) MyApp.order_map);
																									data1.putExtra(
																											"merchant_id",
																											merchant_id);
																									data1.putExtra(
																											"is_Gift",
																											is_Gift);
																									startActivity(data1);
																								}

																								@Override
																								public void onCancel() {

																								}
																							});
																		}

																		break;
																	}

																}
															},
															new OnCancelListener() {

																@Override
																public void onCancel(
																		DialogInterface arg0) {

																}
															});

										}
									} catch (Exception e) {
										// Any failure while building the tree, such as a product
										// with no stock rows, closes the progress bar and shows
										// nothing else.
										progressDialog.dismiss();
										e.printStackTrace();
									}

								}

								@Override
								public void onDataError(JSONObject data) {
									// Shows the server's "msg" text after closing the per-row
									// progress bar.
									progressDialog.dismiss();
									AlertHelper
											.create1BTAlert(
													ClassifyProductSearchActivity.this,
													data.getString("msg"));
								}

								@Override
								public void onNetError(String data) {
									progressDialog.dismiss();
									if (netAlert == null) {
										netAlert = AlertHelper
												.create1BTAlert(
														ClassifyProductSearchActivity.this,
														data);
										netAlert.show();
									}

								}
							});

				}

			});
         } else {
			// Clears any listener left on a recycled row, so taps on an out-of-stock product do
			// nothing.
			holder.quick1.setOnClickListener(null);
         }

			holder.more1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					ActionSheet.showOnGoodsMoreSheet(
							ClassifyProductSearchActivity.this,
							list.get(position).getAgent_level(), 1, false,
							new OnActionSheetSelected() {

								@Override
								public void onClick(int whichButton) {
									switch (whichButton) {
									// Self-operated products (agent level "0") are delisted with a
									// status change; all others are deleted.
									case 0:// 上下架/删除
											if (list.get(position).getAgent_level().equals("0")){
												
												Changeprostatus(list.get(position).getProduct_id());
											}else {
												Delproduct(list.get(position).getProduct_id());
												
											}
												
										break;
									case 1:// 编辑
										Intent intent = new Intent(
												ClassifyProductSearchActivity.this,
												EditGoodsActivity.class);
										// The edit and category screens receive only the product
										// id.
										intent.putExtra("product_id", list
												.get(position).getProduct_id());
										startActivity(intent);
										break;
									case 2:// 所属分类
										Intent intent2 = new Intent(
												ClassifyProductSearchActivity.this,
												BelongClassifyActivity.class);
										intent2.putExtra("product_id", list
												.get(position).getProduct_id());
										startActivity(intent2);
										break;
									case 3:
										// Creates the progress bar before goTop, whose callbacks
										// and follow-up reload dismiss it.
										windowsBar = null;
										windowsBar = ProgressBarHelper.createWindowsBar(ClassifyProductSearchActivity.this);
										goTop(list.get(position).getProduct_id());
										break;
									case 4:// 添加VIP价格
										Intent vipintent = new Intent(
												ClassifyProductSearchActivity.this,
												SetViPActivity.class);
										// 最高代理价
										vipintent.putExtra("max_agent_price", 
												list.get(position).getMax_agent_price());
										// 最高售价
										vipintent.putExtra("highest_price", list
												.get(position).getHighest_price());
										vipintent.putExtra("product_id", list
												.get(position).getProduct_id());
										startActivity(vipintent);
										break;
									}

								}
							}, new OnCancelListener() {

								@Override
								public void onCancel(DialogInterface arg0) {

								}
							});
				}
			});

			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// Code 203 comes from the story screen; the list reloads whenever that screen returns a
		// result intent, whatever the result code.
		switch (arg0) {

		case 203:
			if (arg2 != null) {
				refreshData();
			}
			break;

		}
		super.onActivityResult(arg0, arg1, arg2);
	}

	@Override
	public void onRefresh() {
		// Sets isRefresh so on_callback closes the refresh indicator, then reloads page one with
		// the stored keyword after 2000 ms.
		isRefresh = true;
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshData();
			}
		}, 2000);

	}

}
