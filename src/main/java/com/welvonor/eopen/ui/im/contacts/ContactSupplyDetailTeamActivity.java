/*
 * Shows a paged list of partner records for one supply entry, fetched from the server page by page
 * and drawn by the inner adapter. onCreate reads the merchant id and token from the application
 * object and supply_id from the launching intent, then initView builds the list with two footers
 * and requests the first page. Each successful response appends to the shared list, updates the
 * header count, advances pageIndex and decides whether the load-more footer stays. The adapter
 * reads that same list, so notifyDataSetChanged has to follow every append.
 */
package com.welvonor.eopen.ui.im.contacts;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.SypplyTeamBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class ContactSupplyDetailTeamActivity extends BaseActivity {
	private TextView top_tittle,right_text,name,no_text,load_text;
	private TeamAdapter teamAdapter;
	private MyListView team_listview;
	private LayoutInflater inflater;
	private MyApp myApp;
	private String merchant_id;
	private SharedPreferences setting,sp;
	private SharedPreferences.Editor edit;
	private String supply_id;
	List<SypplyTeamBean> list = new ArrayList<SypplyTeamBean>();
	private Dialog windowsBar;
	private View left_RL,no_RL,no_msg_rl,footer_view,load_pb,view_item;
	private String token;
	private boolean is_web;
	/**
	 * pageIndex is the next page to request; it starts at 1 and rises only after a successful
	 * response, so a failed request leaves it unchanged and the next tap asks for the same page.
	 * The request passes only pageIndex, while pageNumber is used locally as the expected page
	 * size when deciding whether more pages exist.
	 */
	int pageIndex = 1, pageNumber = 20, totalResult;
	private Boolean isClear = false;
	String load_str;
	boolean isLoading = false, noMoreData = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supplyteam);
		inflater = LayoutInflater.from(this);
		myApp = (MyApp) getApplicationContext();
		merchant_id = myApp.getMerchant_id();
		setting = myApp.getSettings();
		sp = myApp.getMustElement();
		edit = sp.edit();
		token = myApp.getToken();
		supply_id = getIntent().getStringExtra("supply_id");
		initView();
	}

	private void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		right_text = (TextView) findViewById(R.id.right_text);
		left_RL = findViewById(R.id.left_RL);
		top_tittle.setText("明细");
		team_listview = (MyListView) findViewById(R.id.team_listview);
		name = (TextView) findViewById(R.id.name);
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		// The empty-state footer is attached first, so it sits above the load-more footer added
		// after the adapter.
		team_listview.addFooterView(no_msg_rl);
		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		footer_view = getLayoutInflater().inflate(R.layout.loadmore_footer,
				null);
		load_text = (TextView) footer_view.findViewById(R.id.load_text);
		load_pb = footer_view.findViewById(R.id.load_pb);
		view_item = footer_view.findViewById(R.id.view_item);

		teamAdapter = new TeamAdapter();
		team_listview.setAdapter(teamAdapter);
		team_listview.addFooterView(footer_view);
		// The first page is requested straight away; later pages come only from taps on the footer
		// text.
		loadingMore();
		load_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Taps are ignored once the footer reads "暂无", which is set only when no rows
				// exist; otherwise the spinner replaces the text until the response arrives.
				if (!load_text.getText().toString().trim().equals("暂无")) {
					load_pb.setVisibility(View.VISIBLE);
					load_text.setVisibility(View.INVISIBLE);
					loadingMore();
				}
			}
		});
	}

	public void loadingMore() {
		MyNet.Inst().mypartnertable(ContactSupplyDetailTeamActivity.this, token, merchant_id, supply_id, pageIndex, new ApiCallback() {
			@Override
			public void onNetError(String data) {
				// Network failure shows an alert and restores the footer text so the user can tap
				// again.
				AlertHelper.create1BTAlert(ContactSupplyDetailTeamActivity.this,data);
				load_pb.setVisibility(View.INVISIBLE);
				load_text.setVisibility(View.VISIBLE);
			}

			@Override
			public void onDataSuccess(JSONObject data) {
				// The response's "data" field is itself a JSON string whose own "data" holds the
				// page's array and "total" the overall count; items are appended, so pages
				// accumulate in order.
				list.addAll(JSON.parseArray(JSON.parseObject(data.getString("data")).getString("data"), SypplyTeamBean.class));
				totalResult=Integer.parseInt(JSON.parseObject(data.getString("data")).getString("total"));
				if(StringUtils.isNotEmpty(totalResult+"")){
					name.setText("合伙人(" + totalResult + ")");
				}
				if(list.size()==0)
					no_RL.setVisibility(View.VISIBLE);
				else
					no_RL.setVisibility(View.GONE);
				teamAdapter.notifyDataSetChanged();
				// No further pages: empty list, a single short/full first page, or everything loaded
				if (list.size() == 0
						|| ((pageIndex == 1 && totalResult < pageNumber) || (pageIndex == 1 && totalResult == pageNumber) || list
						.size() == totalResult)) {
					// Example with total 35: the first page brings 20 rows, 20 is neither 35 nor a
					// short first page, so the footer stays; the second page brings 15, the list
					// reaches 35 and loading stops. A total of 20 or fewer stops after page one.
					noMoreData = true;
					// noMoreData is already true here, so only list size decides between the empty
					// message and hiding the footer.
					if ((list.size() == 0) && (noMoreData)) {
						footer_view.setVisibility(View.VISIBLE);
						footer_view.setPadding(0, 0, 0, 0);
						load_text.setText("暂无");
					} else {
						footer_view.setVisibility(View.GONE);
						// A negative top padding equal to the footer's height collapses the space
						// it would still occupy.
						footer_view.setPadding(0, -footer_view.getHeight(), 0, 0);
					}
				} else {
					load_pb.setVisibility(View.INVISIBLE);
					load_text.setVisibility(View.VISIBLE);
				}
				pageIndex++;
				isLoading = false;
			}


			@Override
			public void onDataError(JSONObject data) {
				// Server-side errors restore the footer text and close windowsBar if showing;
				// pageIndex is not advanced.
				load_pb.setVisibility(View.INVISIBLE);
				load_text.setVisibility(View.VISIBLE);
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
			}
		});

	}

	/**
	 * Rows come straight from the activity's list; item ids are just positions.
	 */
	class TeamAdapter extends BaseAdapter {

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

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflated rows keep their TextViews in a holder tag so recycled views skip the
			// lookups.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_supplyteam_item, null);
				holder = new ViewHolder();
				holder.num = (TextView) convertView.findViewById(R.id.num);
				holder.sale_num = (TextView) convertView.findViewById(R.id.sale_num);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.income = (TextView) convertView.findViewById(R.id.income);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.income.setText(list.get(pos).getDistributor_rebate());
			holder.sale_num.setText(list.get(pos).getDistributor_selling());
			holder.num.setText(list.get(pos).getDistributor_num());		
			holder.name.setText(list.get(pos).getName());
			return convertView;
		}

		class ViewHolder {
			TextView num, sale_num, name, income;
		}
	}
}
