/*
 * Searches one merchant's orders by phone number or consignee name and shows the matches as a
 * paged list with pull-to-refresh, load-more and per-order action buttons. onCreate takes the
 * session token and merchant id from the application object, and reads the date filter and order
 * type from the launching intent. A search click sorts the input into phone or consignee, resets
 * paging through RefreshData and then calls loadingAdapter; each later page goes through
 * loadingAdapter alone. Responses fill order_list, which the adapter reads directly, and each
 * row's status string decides which action buttons appear. Actions that change an order rerun the
 * search from page one, and the shared windowsBar field holds whichever progress dialog was
 * created last.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.OrderGoodsBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.ValidateHelper;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as its own refresh and load-more listener, so the swipe layout's two gestures come back
 * into onRefresh and onLoadMore.
 */
public class OrderSearchActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,SwipeRefreshLayout.OnLoadListener{

	private OrderAdapter adapter;

	private ListView listview;
	private LayoutInflater inflater;	
	private MyApp myApp;
	private String token;
	private String merchant_id;
	private SwipeRefreshLayout swipe_ly;
	/**
	 * The rows that are shown: the adapter counts and binds from this list, a response that
	 * follows RefreshData replaces its contents, and any other successful response appends to it.
	 */
	private List<OrderGoodsBean> order_list = new ArrayList<OrderGoodsBean>();
	/**
	 * Set by RefreshData and read by the next successful response to decide between replacing and
	 * appending; reset to false after that response so later pages append.
	 */
	private Boolean isClear= false;
	private int order_type;
	/**
	 * pageIndex is 1-based and goes up by one after each successful response, pageNumber is the
	 * page size, and totalResult holds the "total" count from the latest response.
	 */
	int totalResult = 0, pageIndex = 1, pageNumber = 20;
	/**
	 * Once noMoreData is true, onLoadMore only closes its indicator and sends no request;
	 * RefreshData clears it.
	 */
	boolean isLoading = false,noMoreData = false;
	/**
	 * start_time and end_time are either both today's yyyy-MM-dd date or both empty, and they go
	 * into every search unchanged; load_str is the footer message.
	 */
	private String load_str,start_time="",end_time="";
	private TextView no_text;
	/**
	 * no_msg_rl is the list footer, and no_RL inside it is made visible only while order_list is
	 * empty.
	 */
	private View no_RL,no_msg_rl;
	/**
	 * isRefresh tells loadingAdapter's callbacks whether to close the pull-to-refresh indicator or
	 * the load-more indicator.
	 */
	private boolean isRefresh = false,isToday;
	/**
	 * The progress dialog shared by the search button and the row actions; each action replaces it
	 * with a new dialog, so callbacks dismiss whichever one was created last.
	 */
	private Dialog windowsBar;
	private View search_TV;
	private EditText order_ET;
	/**
	 * After a successful search click exactly one of these is non-empty: phone when the input is
	 * all digits, consignee otherwise.
	 */
	private String consignee,phone;
	/**
	 * Always two decimals, so an income of 2.5 shows as "2.50".
	 */
	private DecimalFormat df;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_ordersearch);
		inflater = LayoutInflater.from(this);
		myApp = (MyApp)getApplicationContext();
		merchant_id = myApp.getMerchant_id();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();	
		df = new DecimalFormat("0.00");
		// When the caller passes isToday, both bounds get the same date string, which limits the
		// search to that single day; otherwise both bounds stay empty.
		isToday = getIntent().getBooleanExtra("isToday", false);
		if (isToday) {
			start_time = getDay();
			end_time = getDay();			
		} else {
			start_time = "";
			end_time = "";
		}		
		// Falls back to 2 when the extra is absent, and is passed to every search unchanged.
		order_type = getIntent().getIntExtra("order_type", 2);		
		// Runs last, because the listeners it installs use the token, merchant id and date range
		// set above.
		initView();		
	}
	
	/**
	 * Formats the current moment as yyyy-MM-dd in the device's default time zone, with a new
	 * formatter on each call.
	 */
	private String getDay(){
		SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();   
		String s =  timeformat.format(date);  
		return s;
	}
	
	/**
	 * Wires the back button, the list with its footer, the swipe listeners and the search button;
	 * it loads no data itself, so the list stays empty until the first search.
	 */
	private void initView() {
		 View left_RL = findViewById(R.id.left_RL);
		  left_RL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {					
					finish();
				}
			});		  			
          // A view keeps only one click listener, so this one replaces the one above: the back
          // button sets result code 121 and then finishes, as onBackPressed does.
          left_RL.setOnClickListener(
          new OnClickListener() {
             @Override
             public void onClick(View arg0) {
            	OrderSearchActivity.this.setResult(121);
                finish();
             }
          });			  
		  adapter = new OrderAdapter(); 
		  listview = (ListView) findViewById(R.id.listview);
          swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
	      no_msg_rl = inflater.inflate(R.layout.no_msg_rl ,null);
	      no_RL = no_msg_rl.findViewById(R.id.no_RL);
		  no_text = (TextView)no_msg_rl.findViewById(R.id.no_text);		  
		  // The footer is added before setAdapter and stays below the rows; it carries the
		  // empty-list area and the end-of-results message.
		  listview.addFooterView(no_msg_rl);
		  listview.setAdapter(adapter);
	      swipe_ly.setOnRefreshListener(this);
	      swipe_ly.setOnLoadListener(this);
	      
	      search_TV = findViewById(R.id.search_TV);
	      order_ET = (EditText)findViewById(R.id.order_ET);	      
	      search_TV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			    // 0 is View.VISIBLE, so the list area is shown on the first search.
			    swipe_ly.setVisibility(0);
			    // The dialog is created before validation, so each early exit below must dismiss
			    // it; on the request path it is left for loadingAdapter's callbacks to dismiss.
			    windowsBar = ProgressBarHelper.createWindowsBar(OrderSearchActivity.this);
			    if(StringUtils.isEmpty(order_ET.getText().toString().trim())){
			    	windowsBar.dismiss();
			    	AlertHelper.create1BTAlert(OrderSearchActivity.this,"输入为空");			    	
			    }else {
			        // digits only are searched as a phone number, anything else as a consignee name
			        Pattern pattern = Pattern.compile("[0-9]*"); 
			        // The whole trimmed text must match, so "12345" is treated as a phone number
			        // while "abc123" becomes a consignee name; empty input never gets here because
			        // the check above already stopped it.
			        Matcher isNum = pattern.matcher(order_ET.getText().toString().trim());
			        if( isNum.matches() ){
			        	// A digit string that ValidateHelper rejects ends the click with an alert
			        	// and no request, leaving the earlier phone and consignee values as they
			        	// were.
			        	if (!ValidateHelper.validateMoblie(order_ET.getText().toString()
			                     .trim())) {
					         windowsBar.dismiss();
						     AlertHelper.create1BTAlert(
							     OrderSearchActivity.this,"手机号码格式不对");
						       return;
				             }
			        	phone = order_ET.getText().toString().trim();
				    	consignee = "";
			        } else {			        	
			        	consignee = order_ET.getText().toString().trim();
				    	phone = "";
			        }
					// RefreshData has to run first so the request asks for page 1 and the response
					// replaces the old rows instead of appending to them.
					RefreshData();
					loadingAdapter();				
				}			    
			}
		  });
	}
	
	/**
	 * Resets only the paging flags and does not touch order_list, so the old rows stay on screen
	 * until a new response arrives; the clearing happens in onDataSuccess through isClear.
	 */
	private void RefreshData() {
		isClear = true;
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;	
	}
    
	/**
	 * Sends the current filters plus pageIndex and pageNumber, and the callbacks merge the result
	 * into order_list, update the footer and advance the page; success and data-error both close
	 * the indicator picked by isRefresh.
	 */
	private void loadingAdapter() {		
		MyNet.Inst().OrdersSearch(this,token,merchant_id,consignee,phone,order_type,start_time,end_time,pageIndex,pageNumber,new ApiCallback() {
			
			@Override
			public void onNetError(String data) {	
				windowsBar.dismiss();
				AlertHelper.create1BTAlert(OrderSearchActivity.this,data);
			}
			
			@Override
			public void onDataSuccess(JSONObject data) {
				if (isClear) {
					order_list.clear();
				}
				// The total count arrives as a string under data and is parsed to an int on each
				// page.
				totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
				// The orders array is turned into beans and added after any rows kept from earlier
				// pages.
				order_list.addAll(JSON.parseArray(data.getJSONObject("data").getString("orders"), OrderGoodsBean.class));
				if(order_list.size() == 0){
					no_RL.setVisibility(View.VISIBLE);
				}else{
					no_RL.setVisibility(View.GONE);
				}
				// setList copies the rows into the adapter's own list, but getCount and getView
				// read order_list, so notifyDataSetChanged is what redraws the rows.
				adapter.setList(order_list);
				adapter.notifyDataSetChanged();			
				if (isRefresh) {
					swipe_ly.setRefreshing(false, "刷新成功");
				} else{
					swipe_ly.setLoading(false,"加载成功");
				}
				// Cleared only here, after a success, so a failed refresh leaves isClear set and
				// the next successful response still replaces the list.
				isClear = false;	
				try {            
		          // Marks the end when nothing was found, when page 1 comes back with a total
		          // equal to the page size, or when the loaded row count reaches the total; with a
		          // total of 45 and pages of 20, the counts go 20, 40, 45 and the third page sets
		          // noMoreData.
		          if(order_list.size()== 0 || (pageIndex == 1 && totalResult == pageNumber) || order_list.size() == totalResult){
						noMoreData = true;
						// Shows the footer message only when there are no rows at all; otherwise
						// the footer text is blanked.
						if(adapter.getCount() == 0){
							load_str = "抱歉,没有订单！";
						}else{
							load_str = "";
						}		
			          no_text.setText(load_str);
			          adapter.notifyDataSetChanged();				    
				   }
		          // Advances even after the last page, which has no effect because noMoreData
		          // already blocks onLoadMore.
		          pageIndex++;

		          isLoading = false;
		          windowsBar.dismiss();
				} catch (Exception e) {
					windowsBar.dismiss();
					e.printStackTrace();
				}
			}
			
			@Override
			public void onDataError(JSONObject data) {
				// Checked for null and for showing because a pull-to-refresh or load-more can
				// reach this callback without a progress dialog having been created for it.
				if(windowsBar != null && windowsBar.isShowing()){
					windowsBar.dismiss();
				}
		          // Paging state is left unchanged here, so pageIndex is not advanced and a retry
		          // asks for the same page again.
		          if (isRefresh) {
					swipe_ly.setRefreshing(false, "刷新成功");
				} else{
					swipe_ly.setLoading(false,"加载成功");
				}				
			}
		});
	}
	
	/**
	 * Binds each row from the activity's order_list by position; every button's visibility is set
	 * on every bind, so a recycled row never keeps the buttons of the order it showed before.
	 */
	public class OrderAdapter extends BaseAdapter {

		private List<OrderGoodsBean> list = new ArrayList<OrderGoodsBean>();
		private void setList(List<OrderGoodsBean> list_) {
			list.clear();
			list.addAll(list_);

		}

		@Override
		public int getCount() {
			return order_list.size();
		}

		@Override
		public Object getItem(int position) {
			return order_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
	

		/**
		 * Holds one row's child views so that findViewById runs once per inflated row rather than
		 * on every bind.
		 */
		class ViewHolder {

			ImageView  pic,giftImage;
			View   item_LL, order_user_LL, order_time_LL;
			TextView description,topay_TV, income, caigou_TV, ziyang_fahuo_TV, price,wuliu_TV, tixing_fahuo_TV,
		             wancheng_TV, order_time, order_user,wancheng_wuliu_TV,
			         goods_type_TV, tocancle_TV, orderstatu, orderm_num, songli_TV;
			LinearLayout bootom_RL;
		}
		

		/**
		 * Looks up every view of the fragment_ordernopay_item layout that getView sets text,
		 * listeners or visibility on.
		 */
		private void fillHolder(ViewHolder h, View v) {
			h.pic = (ImageView)v.findViewById(R.id.pic);
			h.description = (TextView)v.findViewById(R.id.description);
			h.price = (TextView)v.findViewById(R.id.price);
			h.orderstatu = (TextView)v.findViewById(R.id.orderstatu);
			h.orderm_num = (TextView)v.findViewById(R.id.orderm_num);
			h.income = (TextView)v.findViewById(R.id.income);		
			h.item_LL = v.findViewById(R.id.item_LL);
			h.tocancle_TV = (TextView) v.findViewById(R.id.tocancle_TV);
			h.topay_TV = (TextView) v.findViewById(R.id.topay_TV);
			h.caigou_TV = (TextView)v.findViewById(R.id.caigou_TV);
			h.ziyang_fahuo_TV = (TextView)v.findViewById(R.id.ziyang_fahuo_TV);
			h.wuliu_TV = (TextView) v.findViewById(R.id.wuliu_TV);
			h.tixing_fahuo_TV = (TextView)v.findViewById(R.id.tixing_fahuo_TV);
			h.wancheng_TV = (TextView)v.findViewById(R.id.wancheng_TV);
			h.wancheng_wuliu_TV = (TextView) v.findViewById(R.id.wancheng_wuliu_TV);
			h.songli_TV = (TextView)v.findViewById(R.id.songli_TV);
			h.order_time = (TextView)v.findViewById(R.id.order_time);
			h.order_user = (TextView)v.findViewById(R.id.order_user);		
			h.goods_type_TV = (TextView)v.findViewById(R.id.goods_type_TV);		
			h.order_user_LL = v.findViewById(R.id.order_user_LL);
			h.order_time_LL = v.findViewById(R.id.order_time_LL);
			h.giftImage = (ImageView)v.findViewById(R.id.giftImage);
			h.bootom_RL = (LinearLayout)v.findViewById(R.id.bootom_RL);
		}

		@Override
		public View getView( final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
		    
			// A null convertView means a new row to inflate and tag with a holder; a recycled row
			// already carries its holder in its tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fragment_ordernopay_item, null);
				holder = new ViewHolder();
				fillHolder(holder, convertView);
			    convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();	
			}
			
			// The thumbnail is loaded by the image loader singleton into the recycled ImageView,
			// which replaces whatever the row showed before.
			ImageLoader.getInstance().displayImage(order_list.get(position).getProduct_thumb(), holder.pic);
			holder.description.setText(order_list.get(position).getProduct_name());
			holder.price.setText("￥" + order_list.get(position).getOrder_amount());
			// Income is selling price minus purchase price, with both parsed from strings: "12.5"
			// and "10" give 2.5, shown as "2.50".
			holder.income.setText("收益￥" + df.format(Double.parseDouble(order_list.get(position).getSelling_prices()) -
					Double.parseDouble(order_list.get(position).getPurchase_price())));
			holder.orderm_num.setText("订单号" + order_list.get(position).getOrder_sn());
			
			// Type "1" picks one goods label, and every other value, including any unexpected one,
			// picks the other.
			if (order_list.get(position).getType().equals("1")) {
				holder.goods_type_TV.setText("自营商品");
			} else {
				holder.goods_type_TV.setText("代销商品");
			}

			// A null or empty consignee is written as blank text instead of being skipped, so a
			// recycled row does not keep the previous order's name.
			if (StringUtils.isEmpty(order_list.get(position).getConsignee())) {
				holder.order_user.setText("");
			} else {
				holder.order_user.setText(order_list.get(position).getConsignee());
			}
			if (StringUtils.isEmpty(order_list.get(position).getOrder_time())) {
				 holder.order_time.setText("");
			} else {
				 holder.order_time.setText(order_list.get(position).getOrder_time());
			}

			// Listeners are recreated on each bind and capture the final position, so a click acts
			// on the order currently shown in that row.
			holder.item_LL.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(OrderSearchActivity.this,OrderGoodsDetailActivity.class);
					intent.putExtra("order_sn", order_list.get(position).getOrder_sn());
					intent.putExtra("order_type", order_list.get(position).getOrder_type());
					intent.putExtra("type", order_list.get(position).getType());
					// The whole bean is passed as Serializable, so OrderGoodsBean has to stay
					// serializable for this extra and the express-detail extras below.
					intent.putExtra("order", (Serializable)order_list.get(position));
					intent.putExtra("order", (Serializable)order_list.get(position));
					intent.putExtra("url", order_list.get(position).getPay_url());
					OrderSearchActivity.this.startActivity(intent);
				}
			});

			  OnClickListener del = new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MyNet.Inst().Ordercancel(OrderSearchActivity.this,merchant_id,token,order_list.get(position).getOrder_sn(),new ApiCallback() {
						
						@Override
						public void onNetError(String data) {
							AlertHelper.create1BTAlert(OrderSearchActivity.this,data);						
						}
						
						@Override
						public void onDataSuccess(JSONObject data) {
							RefreshData();
							loadingAdapter();
						}
						
						@Override
						public void onDataError(JSONObject data) {
							AlertHelper.create1BTAlert(OrderSearchActivity.this,data.getString("msg"));
						}
					});
				}
			};

			holder.tocancle_TV.setOnClickListener(del);
			// This listener replaces the one set just above: it shows a new progress dialog, sends
			// the cancel request, and on success alerts and reloads the search from page one.
			holder.tocancle_TV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {	
					// Each row action puts its new dialog into the shared field, and its callbacks
					// dismiss the field, not the dialog they were started with.
					windowsBar = null;
					windowsBar = ProgressBarHelper.createWindowsBar(OrderSearchActivity.this);
					MyNet.Inst().Ordercancel(OrderSearchActivity.this,merchant_id,token,order_list.get(position).getOrder_sn(),new ApiCallback() {
						
						@Override
						public void onNetError(String data) {
							windowsBar.dismiss();
							AlertHelper.create1BTAlert(OrderSearchActivity.this,data);
						}
						
						@Override
						public void onDataSuccess(JSONObject data) {
							windowsBar.dismiss();
							try {
								AlertHelper.create1BTAlert(OrderSearchActivity.this,"取消成功");
								// Reloading through RefreshData and loadingAdapter keeps the
								// current phone, consignee and date filters and replaces the list
								// once the response arrives.
								RefreshData();
								loadingAdapter();
							} catch (Exception e) {
								windowsBar.dismiss();
								e.printStackTrace();
							}
						}
						
						@Override
						public void onDataError(JSONObject data) {
							windowsBar.dismiss();
							AlertHelper.create1BTAlert(OrderSearchActivity.this,data.getString("msg"));						
						}
					});
				}
			});
			// Goes to the confirmation screen with only the order number; no request is made from
			// here.
			holder.topay_TV.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(OrderSearchActivity.this,OrderConfirmActivity.class);
					intent.putExtra("order_sn", order_list.get(position).getOrder_sn());
					OrderSearchActivity.this.startActivity(intent);							
				}
			});
			
			// Sends a purchase request for this order, then on success alerts and reloads from
			// page one, the same way the cancel action does.
			holder.caigou_TV.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					windowsBar = null;
					windowsBar = ProgressBarHelper.createWindowsBar(OrderSearchActivity.this);
					MyNet.Inst().Purchase(OrderSearchActivity.this,merchant_id,token,order_list.get(position).getOrder_sn(), new ApiCallback() {
						
						@Override
						public void onNetError(String data) {
							windowsBar.dismiss();
							AlertHelper.create1BTAlert(OrderSearchActivity.this,data).show();	
							
						}
						
						@Override
						public void onDataSuccess(JSONObject data) {
							windowsBar.dismiss();
							try {
								AlertHelper.create1BTAlert(OrderSearchActivity.this,"采购完成");
								RefreshData();
								loadingAdapter();
							} catch (Exception e) {
								windowsBar.dismiss();
								e.printStackTrace();
							}							
						}
						
						@Override
						public void onDataError(JSONObject data) {
							windowsBar.dismiss();
							AlertHelper.create1BTAlert(OrderSearchActivity.this,data.getString("msg")).show();	
						}
					});							
				}
			});
			
			// Opens the shipping screen with the order number; the list is not reloaded when that
			// screen returns.
			holder.ziyang_fahuo_TV.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
						Intent intent = new Intent(
								OrderSearchActivity.this,
								SendExpressActivity.class);
						intent.putExtra("order_sn", order_list.get(position)
								.getOrder_sn());
						OrderSearchActivity.this.startActivity(intent);							
				}
			});
			
			// Only shows an alert locally; no request is sent for this button.
			holder.tixing_fahuo_TV.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					AlertHelper.create1BTAlert(OrderSearchActivity.this, "提醒成功！").show();
				}
			});
			
			// Both logistics buttons open the same express-detail screen with the serialized
			// order.
			holder.wuliu_TV.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(OrderSearchActivity.this,ExpressDetailActvity.class);
					intent.putExtra("order", (Serializable)order_list.get(position));
					OrderSearchActivity.this.startActivity(intent);	
				}
			});
			
			holder.wancheng_wuliu_TV.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(OrderSearchActivity.this,ExpressDetailActvity.class);
					intent.putExtra("order", (Serializable)order_list.get(position));
					OrderSearchActivity.this.startActivity(intent);	
				}
			});
			
			// Sends the complete request, then on success alerts and reloads from page one.
			holder.wancheng_TV.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					windowsBar = null;
					windowsBar = ProgressBarHelper.createWindowsBar(OrderSearchActivity.this);
					MyNet.Inst().Complete(OrderSearchActivity.this,merchant_id,token,order_list.get(position).getOrder_sn(), new ApiCallback() {
						
						@Override
						public void onNetError(String data) {
							windowsBar.dismiss();
							AlertHelper.create1BTAlert(OrderSearchActivity.this,
									data).show();

						}
						
						@Override
						public void onDataSuccess(JSONObject data) {
							windowsBar.dismiss();
							try {
								AlertHelper.create1BTAlert(
												OrderSearchActivity.this,"交易完成").show();
								RefreshData();
								loadingAdapter();

							} catch (Exception e) {
								windowsBar.dismiss();
								e.printStackTrace();
							}							
						}
						
						@Override
						public void onDataError(JSONObject data) {
							windowsBar.dismiss();
							AlertHelper.create1BTAlert(
									OrderSearchActivity.this, data
											.getString("msg")).show();							
						}
					});
				}
			});
			// Shares the order's pay URL together with a fixed title, message and image address.
			holder.songli_TV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					  Share share = new Share();
					  share.showShare(OrderSearchActivity.this,"礼物","收礼物啦！我是你的送礼天使，打开看看都是什么礼物吧？",
								order_list.get(position).getPay_url(),
								"http://assets.example/scm/resouce/images/weishang/songli.png");
		
				}
			});		
			
            // Compared as exact strings; each known status sets the label and the full set of
            // button visibilities, for example "待发货" shows either the ship button or the reminder
            // button depending on the goods type.
            if (order_list.get(position).getOrder_type().equals("待付款")) {
                holder.orderstatu.setText("待付款");
				holder.tocancle_TV.setVisibility(View.VISIBLE);
				holder.topay_TV.setVisibility(View.VISIBLE);
				holder.caigou_TV.setVisibility(View.GONE);
				holder.ziyang_fahuo_TV.setVisibility(View.GONE);
				holder.wuliu_TV.setVisibility(View.GONE);
				holder.wancheng_wuliu_TV.setVisibility(View.GONE);
				holder.tixing_fahuo_TV.setVisibility(View.GONE);
				holder.wancheng_TV.setVisibility(View.GONE);
				holder.songli_TV.setVisibility(View.GONE);
				holder.bootom_RL.setVisibility(View.VISIBLE);
				holder.giftImage.setVisibility(View.GONE);
			} else if (order_list.get(position).getOrder_type().equals("待发货")) {
				holder.orderstatu.setText("待发货");
				// Type "1" gets the ship button and any other type gets the reminder button, which
				// matches the goods-label rule above.
				if(order_list.get(position).getType().equals("1")) {
					holder.ziyang_fahuo_TV.setVisibility(View.VISIBLE);
					holder.tixing_fahuo_TV.setVisibility(View.GONE);
				} else {
					holder.ziyang_fahuo_TV.setVisibility(View.GONE);
					holder.tixing_fahuo_TV.setVisibility(View.VISIBLE);				
				}				
				holder.tocancle_TV.setVisibility(View.GONE);
				holder.topay_TV.setVisibility(View.GONE);
				holder.caigou_TV.setVisibility(View.GONE);
				holder.wuliu_TV.setVisibility(View.GONE);
				holder.wancheng_wuliu_TV.setVisibility(View.GONE);
				holder.wancheng_TV.setVisibility(View.GONE);
				holder.songli_TV.setVisibility(View.GONE);
				holder.bootom_RL.setVisibility(View.VISIBLE);	
				holder.giftImage.setVisibility(View.GONE);
			} else if (order_list.get(position).getOrder_type().equals("待采购")) {
				holder.orderstatu.setText("待采购");
				holder.tocancle_TV.setVisibility(View.GONE);
				holder.topay_TV.setVisibility(View.GONE);
				holder.caigou_TV.setVisibility(View.VISIBLE);
				holder.ziyang_fahuo_TV.setVisibility(View.GONE);
				holder.wuliu_TV.setVisibility(View.GONE);
				holder.wancheng_wuliu_TV.setVisibility(View.GONE);
				holder.tixing_fahuo_TV.setVisibility(View.GONE);
				holder.wancheng_TV.setVisibility(View.GONE);
				holder.songli_TV.setVisibility(View.GONE);
				holder.bootom_RL.setVisibility(View.VISIBLE);
				holder.giftImage.setVisibility(View.GONE);
			} else if (order_list.get(position).getOrder_type().equals("已发货")) {
				holder.orderstatu.setText("已发货");
				holder.tocancle_TV.setVisibility(View.GONE);
				holder.topay_TV.setVisibility(View.GONE);
				holder.caigou_TV.setVisibility(View.GONE);
				holder.ziyang_fahuo_TV.setVisibility(View.GONE);
				holder.wuliu_TV.setVisibility(View.VISIBLE);		
				holder.wancheng_wuliu_TV.setVisibility(View.GONE);	
				holder.tixing_fahuo_TV.setVisibility(View.GONE);
				holder.wancheng_TV.setVisibility(View.VISIBLE);
				holder.songli_TV.setVisibility(View.GONE);
				holder.bootom_RL.setVisibility(View.VISIBLE);	
				holder.giftImage.setVisibility(View.GONE);
			} else if (order_list.get(position).getOrder_type().equals("交易成功")) {
				// For this status the label is the status string itself, which has the same effect
				// as the literal used in the other branches.
				holder.orderstatu.setText(order_list.get(position).getOrder_type());
				holder.tocancle_TV.setVisibility(View.GONE);
				holder.topay_TV.setVisibility(View.GONE);
				holder.caigou_TV.setVisibility(View.GONE);
				holder.ziyang_fahuo_TV.setVisibility(View.GONE);
				holder.wuliu_TV.setVisibility(View.GONE);
				holder.wancheng_wuliu_TV.setVisibility(View.VISIBLE);	
				holder.tixing_fahuo_TV.setVisibility(View.GONE);
				holder.wancheng_TV.setVisibility(View.GONE);
				holder.songli_TV.setVisibility(View.GONE);
				holder.bootom_RL.setVisibility(View.VISIBLE);		
				holder.giftImage.setVisibility(View.GONE);
			}  else if (order_list.get(position).getOrder_type().equals("待送出"))  {
				holder.orderstatu.setText("待送出");				
				holder.tocancle_TV.setVisibility(View.GONE);
				holder.topay_TV.setVisibility(View.GONE);
				holder.caigou_TV.setVisibility(View.GONE);
				holder.ziyang_fahuo_TV.setVisibility(View.GONE);
				holder.wuliu_TV.setVisibility(View.GONE);
				holder.wancheng_wuliu_TV.setVisibility(View.GONE);	
				holder.tixing_fahuo_TV.setVisibility(View.GONE);
				holder.wancheng_TV.setVisibility(View.GONE);
				holder.songli_TV.setVisibility(View.VISIBLE);
				holder.bootom_RL.setVisibility(View.VISIBLE);		
				// The only branch that shows the gift image and the share button.
				holder.giftImage.setVisibility(View.VISIBLE);
			}  else if (order_list.get(position).getOrder_type().equals("交易关闭"))  {
				holder.orderstatu.setText("交易关闭");				
				holder.tocancle_TV.setVisibility(View.GONE);
				holder.topay_TV.setVisibility(View.GONE);
				holder.caigou_TV.setVisibility(View.GONE);
				holder.ziyang_fahuo_TV.setVisibility(View.GONE);
				holder.wuliu_TV.setVisibility(View.GONE);
				holder.wancheng_wuliu_TV.setVisibility(View.GONE);	
				holder.tixing_fahuo_TV.setVisibility(View.GONE);
				holder.wancheng_TV.setVisibility(View.GONE);
				holder.songli_TV.setVisibility(View.GONE);
				// The closed and return-handling statuses hide the whole bottom button bar instead
				// of just its buttons.
				holder.bootom_RL.setVisibility(View.GONE);					
				holder.giftImage.setVisibility(View.GONE);
			}  else if (order_list.get(position).getOrder_type().equals("退货处理"))  {
				holder.orderstatu.setText("退货处理");				
				holder.tocancle_TV.setVisibility(View.GONE);
				holder.topay_TV.setVisibility(View.GONE);
				holder.caigou_TV.setVisibility(View.GONE);
				holder.ziyang_fahuo_TV.setVisibility(View.GONE);
				holder.wuliu_TV.setVisibility(View.GONE);
				holder.wancheng_wuliu_TV.setVisibility(View.GONE);	
				holder.tixing_fahuo_TV.setVisibility(View.GONE);
				holder.wancheng_TV.setVisibility(View.GONE);
				holder.songli_TV.setVisibility(View.GONE);
				holder.bootom_RL.setVisibility(View.GONE);		
				holder.giftImage.setVisibility(View.GONE);
			}  else if (order_list.get(position).getOrder_type().equals("已签收"))  {
				holder.orderstatu.setText("已签收");				
				holder.tocancle_TV.setVisibility(View.GONE);
				holder.topay_TV.setVisibility(View.GONE);
				holder.caigou_TV.setVisibility(View.GONE);
				holder.ziyang_fahuo_TV.setVisibility(View.GONE);
				holder.wuliu_TV.setVisibility(View.GONE);
				holder.wancheng_wuliu_TV.setVisibility(View.VISIBLE);	
				holder.tixing_fahuo_TV.setVisibility(View.GONE);
				holder.wancheng_TV.setVisibility(View.GONE);
				holder.songli_TV.setVisibility(View.GONE);
				holder.bootom_RL.setVisibility(View.VISIBLE);	
				holder.giftImage.setVisibility(View.GONE);
			} else if (order_list.get(position).getOrder_type().equals("已支付"))  {
				holder.orderstatu.setText("已支付");				
				holder.tocancle_TV.setVisibility(View.GONE);
				holder.topay_TV.setVisibility(View.GONE);
				holder.caigou_TV.setVisibility(View.GONE);
				holder.ziyang_fahuo_TV.setVisibility(View.GONE);
				holder.wuliu_TV.setVisibility(View.GONE);
				holder.wancheng_wuliu_TV.setVisibility(View.VISIBLE);	
				holder.tixing_fahuo_TV.setVisibility(View.GONE);
				holder.wancheng_TV.setVisibility(View.GONE);
				holder.songli_TV.setVisibility(View.GONE);
				holder.bootom_RL.setVisibility(View.VISIBLE);		
				holder.giftImage.setVisibility(View.GONE);
			} else {
				// Any status not listed above shows its raw string with every button and the
				// bottom bar hidden, so new status values render without any actions.
				holder.orderstatu.setText(order_list.get(position).getOrder_type());				
				holder.tocancle_TV.setVisibility(View.GONE);
				holder.topay_TV.setVisibility(View.GONE);
				holder.caigou_TV.setVisibility(View.GONE);
				holder.ziyang_fahuo_TV.setVisibility(View.GONE);
				holder.wuliu_TV.setVisibility(View.GONE);
				holder.wancheng_wuliu_TV.setVisibility(View.GONE);	
				holder.tixing_fahuo_TV.setVisibility(View.GONE);
				holder.wancheng_TV.setVisibility(View.GONE);
				holder.songli_TV.setVisibility(View.GONE);
				holder.bootom_RL.setVisibility(View.GONE);
				holder.giftImage.setVisibility(View.GONE);
			}
			return convertView;
		}
		protected void setResult(int resultOk, Intent intent) {
		}
	}
	
	/**
	 * Sets result code 121 before the default back handling, so the caller gets the same code as
	 * from the back button in the title bar.
	 */
	@Override
	public void onBackPressed() { 
	   this.setResult(121);
	   super.onBackPressed();
	   finish(); 
	}
		

	/**
	 * After a 2-second delay, marks the load as a refresh, resets paging and requests page 1, so
	 * the success callback closes the pull-to-refresh indicator and replaces the list.
	 */
	@Override
	public void onRefresh() {
        new Handler().postDelayed(new Runnable(){
            public void run() {
        		isRefresh = true;
        		RefreshData();
        		loadingAdapter();
            }
         }, 2000);		
	}
	/**
	 * Once noMoreData is set, closes the load-more indicator after 1 second without sending a
	 * request; otherwise it requests the current pageIndex, with isRefresh false so the new rows
	 * are appended.
	 */
	@Override
	public void onLoadMore() {
		 if(noMoreData){
	        	 new Handler().postDelayed(new Runnable() {
	 
	 				@Override
	 				public void run() {
	 					swipe_ly.setLoading(false,"没有更多");
	 				}
	 			}, 1000);
	        	 // The dialog may still be up from an earlier action or search, so it is dismissed
	        	 // here only when it exists and is showing.
	        	 if(windowsBar != null && windowsBar.isShowing()){
	        		 windowsBar.dismiss();
	        	 }
	         }else{
	        	isRefresh = false; 
	             loadingAdapter();
	         }						
	     }				
}
