/*
 * Shows per-brand sales figures for one period, picked by the "title" argument: 0 is yesterday, 1
 * runs from seven days ago to today, and any other value runs from the first of this month to
 * today. onCreateView builds the views and calls loadingMore, which asks MyNet.collection for that
 * date range and passes the reply to callback. callback replaces sale_list, which SaleAdapter
 * reads directly, and switches between the list and an empty-state message. A popup under the host
 * activity's classify button switches between two data types, stores the choice and reloads.
 * Scrolling to the last row and stopping also reloads.
 */
package com.welvonor.eopen.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.SaleBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.shop.sale.DateActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SaleFragment extends Fragment implements AbsListView.OnScrollListener {

	private LayoutInflater inflater;
	private ListView sale_listview;
	private TextView sale_text;
	private View view;
	private int title;

	private int visibleItemCount;

	private RelativeLayout layout_classify;
	private Button data_classify_BT;
	private RelativeLayout right_RL;

	/**
	 * Two flags, index 0 for the first popup option and index 1 for the second; they set the
	 * enabled state of the two check marks when the popup opens, and start as [false, true].
	 */
	private List<Boolean> filter_list;
	PopupWindow popupWindow;
	TextView my_check;
	TextView other_check;

	String tagId;

	String searchKeywords;
	private TextView saleMoney;


	private MyApp myApp;
	private SharedPreferences sp;
	private String token;
	private String merchant_id;
	private String agent_member_id;
	private String sub_agent_member_id;
	private String check_code;
	private View no_RL;
	private View list_LL;
	private RelativeLayout left_RL;
	private View title_RL;
	private SaleAdapter adapter;
	private SharedPreferences.Editor edit1;
	private String source;
	int pageIndex = 1;
	int pageNumber = 20;
	boolean isLoading = false;
	boolean noMoreData = false;
	private int visibleLastIndex = 0;
	/**
	 * The callback replaces this list instead of filling it, so code must read the field each time
	 * rather than keep a reference; the adapter does this.
	 */
	private List<SaleBean> sale_list = new ArrayList<SaleBean>();
	private View popview;
	private Boolean isClear = false;
	private Boolean ispopu = false;
	private Dialog windowsBar;
	int totalResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must hold an Integer under "title": missing arguments or a missing key
		// throw a NullPointerException on unboxing.
		title = (Integer) getArguments().get("title");
		adapter = new SaleAdapter();
		inflater = LayoutInflater.from(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_sale, null);
		myApp = (MyApp) getActivity().getApplicationContext();
		sp = myApp.getMustElement();
		edit1 = sp.edit();
		initView();

		// The callback dismisses this dialog on success, data error and network error, but only if
		// it is showing.
		windowsBar = ProgressBarHelper.createWindowsBar(getActivity());

		isClear = true;
		// The first request goes out as soon as the view exists, so the callback may update no_RL,
		// list_LL and sale_text any time after this returns.
		loadingMore();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		sale_listview = (ListView) view.findViewById(R.id.sale_listview);
		list_LL = view.findViewById(R.id.list_LL);
		no_RL = view.findViewById(R.id.no_RL);
		sale_text = (TextView) view.findViewById(R.id.sale_text);
		// These views are looked up in the hosting activity, not in this fragment's layout, so
		// that activity's layout must contain them or the listener calls below throw.
		layout_classify = (RelativeLayout) getActivity().findViewById(R.id.layout_classify);
		data_classify_BT = (Button) getActivity().findViewById(R.id.data_classify_BT);
		title_RL = getActivity().findViewById(R.id.title_RL);
		View right_RL = getActivity().findViewById(R.id.right_RL);
		data_classify_BT.setSelected(ispopu);
		saleMoney = (TextView) getActivity().findViewById(R.id.saleMoney);
		filter_list = new ArrayList<Boolean>();
		filter_list.add(false);
		filter_list.add(true);

		// Opens DateActivity and passes the current data type as "type"; the range for this
		// fragment still comes only from title.
		right_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), DateActivity.class);
				intent.putExtra("type", myApp.getData_type());
				startActivity(intent);
			}
		});

		layout_classify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// ispopu keeps the button's selected state in step with the popup: it flips on
				// opening, and is cleared whenever the popup closes.
				ispopu = !ispopu;
				data_classify_BT.setSelected(ispopu);
				View popupWindow_view = getActivity().getLayoutInflater()
						.inflate(R.layout.popview_item, null, false);
				popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						ispopu = false;
						data_classify_BT.setSelected(ispopu);
					}
				});
				popupWindow.showAsDropDown(data_classify_BT, 0, 0);
				// Any touch on the popup's content closes it and resets the field; returning false
				// leaves the event unconsumed.
				popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						if (popupWindow != null && popupWindow.isShowing()) {
							ispopu = !ispopu;
							data_classify_BT.setSelected(ispopu);
							popupWindow.dismiss();
							popupWindow = null;
						}
						return false;
					}
				});
				RelativeLayout my = (RelativeLayout) popupWindow_view.findViewById(R.id.relative_ws);
				RelativeLayout other = (RelativeLayout) popupWindow_view.findViewById(R.id.relative_kh);
				my_check = (TextView) popupWindow_view.findViewById(R.id.my_check);
				other_check = (TextView) popupWindow_view.findViewById(R.id.other_check);

				// The check marks reflect the option chosen last: with the starting [false, true],
				// only the second option's check is enabled.
				my_check.setEnabled(filter_list.get(0));
				other_check.setEnabled(filter_list.get(1));

				// Choosing an option empties the list and refreshes the adapter at once, so the
				// old rows disappear before the new request returns.
				my.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						popupWindow.dismiss();
						popupWindow = null;
						sale_list.clear();
						adapter.notifyDataSetChanged();
						data_classify_BT.setText("自营");
						ispopu = false;
						data_classify_BT.setSelected(ispopu);
						Boolean enabled = filter_list.get(0);
						System.err.println("自营" + enabled);
						System.err.println("自营my_check.isEnabled()" + my_check.isEnabled());

						// Sets the flags so that next time the popup opens, only this option's
						// check mark is enabled; the second option's handler sets the opposite
						// pair.
						filter_list.clear();
						filter_list.add(true);
						filter_list.add(false);
						// commit() writes the choice synchronously, so the preference is saved
						// before loadingMore sends the new request.
						edit1.putString("data_type", "1");
						edit1.commit();
						isClear = true;
						loadingMore();
					}
				});

				other.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						popupWindow.dismiss();
						popupWindow = null;
						sale_list.clear();
						adapter.notifyDataSetChanged();
						data_classify_BT.setText("代销");
						ispopu = false;
						data_classify_BT.setSelected(ispopu);
						Boolean enabled = filter_list.get(1);
						System.err.println("代销" + enabled);
						System.err.println("代销>>>other_check.isEnabled()" + other_check.isEnabled());

						filter_list.clear();
						filter_list.add(false);
						filter_list.add(true);
						edit1.putString("data_type", "2");
						edit1.commit();
						isClear = true;
						loadingMore();
					}
				});
			}
		});

		sale_listview.setAdapter(adapter);
		sale_listview.setOnScrollListener(this);// 设置listview监听器
		sale_listview.setFocusable(false);
		myApp = ((MyApp) getActivity().getApplicationContext());
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();

		sale_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
		});

	}

	private void loadingMore() {

		isClear = true;
		System.out.println("-myApp.getData_type()--" + myApp.getData_type());
		// Each branch sends a start and end date as yyyy-MM-dd. Title 0 sends yesterday as both
		// ends, so the range covers one day.
		if (title == 0) {
			MyNet.Inst().collection(getActivity(), merchant_id, token, getYestoday(), getYestoday(),
					myApp.getData_type(), callback);
		} else {
			if (title == 1) {
				MyNet.Inst().collection(getActivity(), merchant_id, token, getSevenDay(), getDay(),
						myApp.getData_type(), callback);
			} else {
				MyNet.Inst().collection(getActivity(), merchant_id, token, getMonth(), getDay(),
						myApp.getData_type(), callback);
			}
		}
	}


	ApiCallback callback = new ApiCallback() {
		@Override
		public void onDataSuccess(JSONObject data) {

			try {

				//总销售记录
				if(windowsBar!=null){
					if(windowsBar.isShowing()){
						windowsBar.dismiss();
					}
				}

				// The "data" field is parsed as a JSON array of SaleBean. Any parse failure or a
				// missing field goes to the catch below, which leaves the list and views as they
				// were.
				sale_list = JSON.parseArray(data.getString("data"), SaleBean.class);

				// A non-empty result shows the list. An empty result hides it and shows the
				// message that fits the title.
				if(sale_list.size()>0){
					no_RL.setVisibility(View.GONE);
					list_LL.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}else{
					no_RL.setVisibility(View.VISIBLE);
					list_LL.setVisibility(View.GONE);
					if(title==0){
						sale_text.setText("抱歉,没有昨天信息！");
					}else if(title==1){
						sale_text.setText("抱歉,没有今天信息！");
					}else{
						sale_text.setText("抱歉,没有本月信息！");
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDataError(JSONObject data) {

			if(windowsBar!=null){
				if(windowsBar.isShowing()){
					windowsBar.dismiss();
				}
			}
		}

		@Override
		public void onNetError(String data) {

			if(windowsBar!=null){
				if(windowsBar.isShowing()){
					windowsBar.dismiss();
				}
			}
			// A network failure also shows its message in a one-button alert, while a data error
			// only closes the progress dialog.
			AlertHelper.create1BTAlert(getActivity(), data);
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Index of the last row on screen: with the first visible row at 12 and 8 rows visible, it
		// is 19, which matches the last index of a 20-row list.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 *  SCROLL_STATE_FLING           屏幕在滚动，用户手指没有触摸屏幕，这是由于他前面用户手指拨动了屏幕并且手指已经离开屏幕，屏幕
	 												      靠惯性继续滚动。
					SCROLL_STATE_IDLE             这意味着滚动完全停止。　
	        SCROLL_STATE_TOUCH_SCROLL     意味着用户的手指仍在屏幕上
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Gives -1 for an empty list, so an empty list with no visible rows (0 + 0 - 1 =
				// -1) also matches below.
				int itemsLastIndex = adapter.getCount() - 1;

		// The reload starts only once scrolling has fully stopped with the last row visible. It
		// sends the same date range again, not a further page.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex) {
			loadingMore();
		}

	}
	//获得当天日期   --  这里是当前时间
	public  String getDay() {
		SimpleDateFormat timeformat =new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		return timeformat.format(date);
	}
	//获得昨天时间
	public  String getYestoday() {
		Calendar cal = Calendar.getInstance();//获取当前日期
		// Calendar rolls the month and year over, so on the first of a month this returns the last
		// day of the previous month.
		cal.add(Calendar.DAY_OF_MONTH, -1);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String yesterday = format.format(cal.getTime());
		return yesterday;
	}

	public  String getSevenDay() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		// Counts seven calendar days back from now; the end of this range is today, as given by
		// getDay.
		c.add(Calendar.DATE, -7);   // 得到前七天
		Date monday = c.getTime();
		String preMonday = sdf.format(monday);
		return preMonday;
	}

	public  String getMonth() {

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, 0);
		// Keeps the current month and year and moves to day 1, so on the 17th this gives the 1st
		// of the same month.
		c.set(Calendar.DAY_OF_MONTH, 1);//设置为1号,当前日期既为本月第一天
		String firstDay = format.format(c.getTime());

		return firstDay;
	}


	public class SaleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the field each time, so after the callback assigns a new list the next
			// notifyDataSetChanged shows it.
			return sale_list.size();
		}

		@Override
		public Object getItem(int position) {
			return sale_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView name;
			TextView saleMoney;
			TextView orderNum;
			TextView saleNum;
			TextView income;
		}

		private void fillHolder(ViewHolder h, View v) {
			h.name = (TextView) v.findViewById(R.id.name);
			h.saleMoney = (TextView) v.findViewById(R.id.saleMoney);
			h.orderNum = (TextView) v.findViewById(R.id.orderNum);
			h.saleNum = (TextView) v.findViewById(R.id.saleNum);
			h.income = (TextView) v.findViewById(R.id.income);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already holds its ViewHolder in its tag, so findViewById runs only
			// when a new row is inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fragment_sale_item, null);
				holder = new ViewHolder();
				fillHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			// Each getter result goes straight to setText, so the row shows the field values from
			// the server reply as they were parsed.
			holder.name.setText(sale_list.get(position).getBrand_name());
			holder.saleMoney.setText(sale_list.get(position).getPrices());
			holder.orderNum.setText(sale_list.get(position).getOrder_num());
			holder.saleNum.setText(sale_list.get(position).getNum());
			holder.income.setText(sale_list.get(position).getSelling_prices()); // 进账

			return convertView;
		}

		protected void setResult(int resultOk, Intent intent) {

		}

	}
}
