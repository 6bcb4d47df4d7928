/*
 * Shows a paged, pull-to-refresh list of customer contacts fetched from the network, with a
 * tappable search header that opens a separate search screen. onRefresh, onLoadMore and a
 * broadcast receiver all lead to customLoadingMore, which sends the current paging state and the
 * shared callback to MyNet. The callback replaces or extends clist depending on the isClear and
 * isRefresh flags, advances pageIndex and decides noMoreData. ContactAdapter renders clist
 * directly, and tapping a row opens a detail screen with that customer's bean.
 */
package com.welvonor.eopen.ui.im.contacts;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ContactSupplierBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactKeHuActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener {
	ContactAdapter cadapter;
	Dialog dlg;
	private MyApp myApp;
	private SharedPreferences sp;
	private String token;
	private String merchant_id;
	/**
	 * One-based page number sent with each request; onDataSuccess increments it only when total is
	 * non-zero, and refreshData puts it back to 1.
	 */
	int pageIndex = 1;
	int pageNumber = 20;
	/**
	 * Set by refreshData so that the next successful response empties clist before adding its
	 * page, rather than appending to it.
	 */
	private Boolean isClear = false;
	private int totalResult;
	
	boolean isLoading = false;
	/**
	 * Once true, onLoadMore only closes the loading footer and sends no request; refreshData
	 * clears it again.
	 */
	boolean noMoreData = false;
	/**
	 * Chooses which swipe_ly indicator a response closes: true after pull-to-refresh, false after
	 * load-more.
	 */
	private boolean isRefresh = false;
	
	private List<ContactSupplierBean> clist=new ArrayList<ContactSupplierBean>();
	
	private ContactSupplierBean kehuBean;
	/**
	 * Shared by every request from this screen; each of its paths dismisses windowsBar if it is
	 * showing and closes the indicator that isRefresh selects.
	 */
	ApiCallback callback = new ApiCallback() {

		@Override
		public void onNetError(String data) {
			isLoading = false;
			if(windowsBar!=null && windowsBar.isShowing()){
				windowsBar.dismiss();
			}
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			}else {
				swipe_ly.setLoading(false,"加载失败");
			}
			AlertHelper.create1BTAlert(ContactKeHuActivity.this,data);
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			if(windowsBar!=null && windowsBar.isShowing()){
				windowsBar.dismiss();
			}
			// The old rows are cleared only here, on success, so a refresh that fails leaves the
			// previous list on screen.
			if(isClear){
				clist.clear();
			}
			try {
				// A missing or non-numeric total throws NumberFormatException, which the catch
				// below swallows, skipping the list update, the indicator reset and the page
				// advance.
				totalResult =Integer.parseInt(data.getJSONObject("data").getString("total"));
				// A total of zero hides the whole swipe layout, search header included, and leaves
				// pageIndex unchanged.
				if (totalResult == 0) {
					swipe_ly.setVisibility(View.GONE);
					cadapter.notifyDataSetChanged();
					if (isRefresh) {
						swipe_ly.setRefreshing(false, "刷新成功");
					}else {
						swipe_ly.setLoading(false,"加载成功");
					}
					isClear = false;
					isLoading = false;
				} else {
					clist.addAll(JSON.parseArray(data.getJSONObject("data").getString("list"), ContactSupplierBean.class));
					cadapter.notifyDataSetChanged();
					
					//刷新完成
					if (isRefresh) {
						swipe_ly.setRefreshing(false, "刷新成功");
					}else {
						swipe_ly.setLoading(false,"加载成功");
					}
					
					isClear = false;
					
					// 判断本次加载是不是最后一页
					if ((clist.size() == 0)
							|| (pageIndex == 1 && totalResult < pageNumber)
							|| (pageIndex == 1 && totalResult == pageNumber)) {
						noMoreData = true;
					} else if (clist.size() == totalResult) {
						noMoreData = true;
					}
					pageIndex++;
					isLoading = false;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onDataError(JSONObject data) {
			isLoading = false;
			if(windowsBar!=null && windowsBar.isShowing()){
				windowsBar.dismiss();
			}
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			}else {
				swipe_ly.setLoading(false,"加载失败");
			}
			AlertHelper.create1BTAlert(ContactKeHuActivity.this,data.getString("msg"));
		}

	};
	private Dialog windowsBar;
	private Button order_classify_BT;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactkehu);
		myApp=(MyApp) getApplicationContext();
		sp=myApp.getMustElement();
		token=myApp.getToken();
		merchant_id=myApp.getMerchant_id();
		initView();
		search_view = getLayoutInflater().inflate(
				R.layout.search_view,
				null);
		search_LL=search_view.findViewById(R.id.search_LL);
		search_left_LL =search_view.findViewById(R.id.search_left_LL);
		// The left part of the shared search header is hidden on this screen.
		search_left_LL.setVisibility(View.GONE);


		search_view
		.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(ContactKeHuActivity.this, ContactKeHuSearchActivity.class);
				startActivity(intent);
			}
		});
		// The header is added before setAdapter, the order that ListView requires on older Android
		// versions.
		mListView.addHeaderView(search_view);
		cadapter = new ContactAdapter();
		mListView.setAdapter(cadapter);
		mListView.setFocusable(false);
		initReceiver();
	}

	ListView mListView;
	View search_LL;
	View search_left_LL;
	LayoutInflater inflater;
	private View search_view;
	private SwipeRefreshLayout swipe_ly;
	private Handler mHandler=new Handler();
	public void initView() {
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		View left_RL = findViewById(R.id.left_RL);
		top_tittle.setText("客户");
		left_RL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ContactKeHuActivity.this.finish();
			}
		});
		order_classify_BT = (Button) findViewById(R.id.order_classify_BT);
		inflater = LayoutInflater.from(this);
		swipe_ly=(SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		mListView = (ListView) findViewById(R.id.id_listview);
		// 设置下拉刷新监听器
		swipe_ly.setOnRefreshListener(this);

		// 设置加载监听器
		swipe_ly.setOnLoadListener(this);
		// Loads the first page as soon as the views are bound.
		customLoadingMore();
	}
	private void customLoadingMore() {
		// Sends the current pageNumber, pageIndex and search_name; the result comes back through
		// callback.
		MyNet.Inst().Address(this, token, merchant_id, pageNumber, pageIndex, search_name, callback);
	}

	// 下拉刷新的回调
	@Override
	public void onRefresh() {
		// Waits two seconds before marking the request as a refresh and reloading page 1.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true;
				refreshData();
			}
		}, 2000);
	}
		
	// 加载更多的回调
	@Override
	public void onLoadMore() {
		// With no more pages, the footer is closed after one second with a "no more" message.
		if (noMoreData) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					swipe_ly.setLoading(false,"没有更多");
				}
			}, 1000);
		} else {
			isRefresh = false;
			customLoadingMore();
		}
	}
	/**
	 * Resets paging to page 1 with 20 rows and marks the list to be replaced; used by
	 * pull-to-refresh and by the broadcast receiver.
	 */
	private void refreshData() {
		isClear = true;
		isLoading = false;
		noMoreData = false;
		pageIndex = 1;
		pageNumber = 20;
		customLoadingMore();
	}
	
	
	private void initReceiver() {
        // 过滤器
        IntentFilter intentFilter = new IntentFilter("com.welvonor.eopen.broadcast");
        // 创建广播
        getApplicationContext().registerReceiver(bReceiver, intentFilter);
    }

	@Override
	protected void onDestroy() {
		getApplicationContext().unregisterReceiver(bReceiver);
		super.onDestroy();
	}
	
	private BroadcastReceiver bReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only TYPE_CLASS_REPAIT_ADDRESS reloads the list; any other type, or a missing extra
			// that defaults to TYPE_NONE, is ignored.
			int type=intent.getIntExtra("type", BroadcastDefine.TYPE_NONE);
			switch (type) {
			case BroadcastDefine.TYPE_CLASS_REPAIT_ADDRESS:
				refreshData();
				break;
				}
		}
		
	};

	
	private String search_name="";
	private Boolean isQuick = false;

	public class ContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return clist.size();
		}

		@Override
		public Object getItem(int pos) {
			return clist.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are recycled: a new row view is inflated and its children looked up once, then
			// the ViewHolder is reused from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.customer, null);
				holder = new ViewHolder();
				holder.quickContactBadge=(CircleImageView) convertView.findViewById(R.id.qcb);
				holder.name = (TextView) convertView.findViewById(R.id.custom_name);
				holder.number = (TextView) convertView.findViewById(R.id.number);
				holder.allcast = (TextView) convertView.findViewById(R.id.allcast);
				holder.cometo = (TextView) convertView.findViewById(R.id.cometo);
				holder.state = (TextView) convertView.findViewById(R.id.state);
				holder.item=(RelativeLayout) convertView.findViewById(R.id.item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(clist.get(position).getConsignee());
			holder.number.setText("手机号码："
					+ clist.get(position).getMobile());
			holder.cometo.setText("来往订单×"
					+ clist.get(position).getTrade_num());
			// For an empty logo, any pending image load on the recycled view is cancelled so an
			// earlier row's picture cannot arrive later, and the placeholder background is shown
			// instead.
			if (clist.get(position).getLogo() != null && !"".equals(clist.get(position).getLogo())) {
				 ImageLoader.getInstance().displayImage(clist.get(position).getLogo(), holder.quickContactBadge);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.quickContactBadge);
				holder.quickContactBadge.setImageDrawable(null);
				holder.quickContactBadge.setBackgroundResource(R.drawable.kehu_photo);
			}

			// Order_num must be a numeric string; "0" hides the badge, while "3" shows 有3笔待发货.
			if (Integer.parseInt(clist.get(position).getOrder_num()) == 0) {
				holder.state.setVisibility(View.GONE);
			} else {
				holder.state.setVisibility(View.VISIBLE);
				holder.state.setText("有"
						+ Integer.parseInt(clist.get(position).getOrder_num())
						+ "笔待发货");
			}

			holder.allcast.setText("累计消费：" + clist.get(position).getPrices());

			// The listener is reattached on every bind so that it captures the position currently
			// shown in this recycled row.
			holder.item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (isQuick) {// 快递生成订单传值
						// Any address total other than "1" opens the address bottom sheet; "1"
						// does nothing here.
						if (!clist.get(position).getAddress_total().equals("1")) {
							dlg = new Dialog(ContactKeHuActivity.this,
									R.style.ActionSheet);
							final LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
									.inflate(R.layout.addaddresssheet, null);
							ListView view = (ListView) layout
									.findViewById(R.id.addresslist);
							View cancel = layout.findViewById(R.id.cancel);
							cancel.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dlg.dismiss();
								}
							});

							// The sheet is pinned to the bottom edge, and because outside touches
							// can't close it, it is dismissed through its cancel button.
							Window w = dlg.getWindow();
							WindowManager.LayoutParams lp = w.getAttributes();
							lp.x = 0;
							final int cMakeBottom = -1000;
							lp.y = cMakeBottom;
							lp.gravity = Gravity.BOTTOM;
							dlg.onWindowAttributesChanged(lp);
							dlg.setCanceledOnTouchOutside(false);
							dlg.setContentView(layout);
							dlg.show();
						}
					} else {// 生成销售订单传值
						order_classify_BT.getText().toString();
						// Records the chosen customer and passes it to the detail screen as a
						// Serializable extra, with request code 203.
						kehuBean = clist.get(position);
						Intent intent = new Intent();
						intent.setClass(ContactKeHuActivity.this, KeHuDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("customerbean", (Serializable) clist.get(position));
						intent.putExtras(bundle);
						startActivityForResult(intent, 203);
					}
				}

			});

			return convertView;
		}

		/**
		 * Caches the row's child views so that getView avoids calling findViewById on recycled
		 * rows.
		 */
		class ViewHolder {
			RelativeLayout item;
			CircleImageView quickContactBadge;
			TextView huoli;
			TextView name;
			TextView number;
			TextView nopay;
			TextView allcast;
			TextView state;
			TextView cometo;
			View top;
		}

	}

}
