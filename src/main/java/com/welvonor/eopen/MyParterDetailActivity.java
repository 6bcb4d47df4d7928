/*
 * Shows one partner's details. The header comes from a SupplierBean passed in the launching
 * intent, and a network request fills a list of the brands that partner works with. onCreate
 * creates the adapter, then initView binds the views, fills the header and calls loadMore. The
 * request's success callback replaces the shared list field and notifies the adapter, whose
 * methods read that same field on every call. A progress dialog covers the request and is closed
 * by every callback path.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.MemberInfo;
import com.welvonor.eopen.bean.MemberInfoOrderBean;
import com.welvonor.eopen.bean.MemberInfoOrderList;
import com.welvonor.eopen.bean.MemberInfoOrderListProduct;
import com.welvonor.eopen.bean.MyParterBean;
import com.welvonor.eopen.bean.OrderProductBean;
import com.welvonor.eopen.bean.SaleBean;
import com.welvonor.eopen.bean.SupplierBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.view.SwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MyParterDetailActivity extends BaseActivity {
	private String token;
	private String member_id;
	private TextView top_tittle;
	private View left_RL;
	private TextView right_RL;
	private TextView levelText, contribution;
	private TextView phoneText, nameText, huoli;
	private CircleImageView wsuser_img;
	private RelativeLayout level_RL, call;
	private String memberid;
	private LayoutInflater inflater;
	private Dialog dialog;
	private String merchant_id;
	private TextView brans_num;
	private String groupid;
	ParteAdapter parteAdapter;
	int pageIndex = 1;
	int pageNumber = 20;
	boolean isLoading = false;
	boolean noMoreData = false;
	private ListView contact_parter_list;
	private SharedPreferences sp;
	private List<SaleBean> sale_list = new ArrayList<SaleBean>();
	Boolean isFreeze = true;
	private String ktStatue;
	private Boolean isFirst;
	private String name;
	private String phone;
	private String province;
	private String city;
	private String district;
	private String street;
	private String address;
	private MyApp myApp;
	private MemberInfo newMemberInfo;
	/**
	 * Holds the rows the adapter renders and starts empty, so the list shows no rows until the
	 * response arrives. A successful response replaces it as a whole rather than appending to it.
	 */
	private List<MyParterBean> list = new ArrayList<MyParterBean>();
	private RelativeLayout infor;
	String tagId;
	String searchKeywords;
	private TextView wsuser_stateText, ws_name_numText, wsuser_salenum,
			wsuser_shopname;
	private RelativeLayout salenumRelativeLayout, ws_updateimage,
			comego_oreder;
	private TextView addressText;
	private String trade_num;
	private TextView orederText;
	private Boolean isAll;
	private Button deleteGroup;
	SupplierBean suppliersBean;
	MemberInfoOrderBean memberInfoOrderBean;
	MemberInfoOrderListProduct memberInfoOrderListProduct;
	OrderProductBean orderProductBean;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wsuser);
		inflater = LayoutInflater.from(this);
		// Created before initView runs, because initView attaches the adapter to the ListView and
		// loadMore later calls notifyDataSetChanged on it.
		parteAdapter = new ParteAdapter();
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	private void initView() {

		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		merchant_id = myApp.getMerchant_id();
		token = myApp.getToken();
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		left_RL = findViewById(R.id.left_RL);
		right_RL = (TextView) findViewById(R.id.right_text);
		SwitchButton switch_login = (SwitchButton) findViewById(R.id.switch_login);
		levelText = (TextView) findViewById(R.id.wsuser_level);
		nameText = (TextView) findViewById(R.id.wsuser_name);
		phoneText = (TextView) findViewById(R.id.wsuser_number);
		brans_num = (TextView) findViewById(R.id.brans_num);
		wsuser_img = (CircleImageView) findViewById(R.id.wsuser_img);
		ws_updateimage = (RelativeLayout) findViewById(R.id.ws_updateimage);
		huoli = (TextView) findViewById(R.id.huoli);
		contribution = (TextView) findViewById(R.id.contribution);
		level_RL = (RelativeLayout) findViewById(R.id.level_RL);
		call = (RelativeLayout) findViewById(R.id.call);
		contact_parter_list = (ListView) findViewById(R.id.contact_parter_list);
		contact_parter_list.setAdapter(parteAdapter);
		left_RL.setOnClickListener(left);
		top_tittle.setText("合伙人详情");
		// The partner to show arrives as a serializable intent extra under the key
		// "suppliersBean". Its partner id is also the key for the network request in loadMore.
		suppliersBean=(SupplierBean) getIntent().getSerializableExtra("suppliersBean");

		if (suppliersBean!=null) {
			nameText.setText(suppliersBean.getReal_name());
			phoneText.setText(suppliersBean.getPartner_mobile());
			// The amount is shown with a currency suffix, so a value of 120.5 displays as
			// "120.5元". The partner count on the next line gets a "人" suffix in the same way.
			contribution.setText(suppliersBean.getSelling_prices()+"元");
			huoli.setText(suppliersBean.getPartner_num()+"人");
		}
		// StringUtils.isEmpty is true for both null and "", and either case shows the bundled
		// placeholder photo. Otherwise ImageLoader fetches the logo URL and draws it into the
		// circular view asynchronously.
		if (StringUtils.isEmpty(suppliersBean.getPartner_logo())) {
			wsuser_img.setImageResource(R.drawable.kehu_photo);
		} else {
			ImageLoader.getInstance().displayImage(
					suppliersBean.getPartner_logo(), wsuser_img);
		}

		loadMore();
	}


	/**
	 * Shows a progress window, then asks the server for this partner's detail using the session
	 * token, the merchant id, the partner id and the fixed argument "0". Each of the three
	 * callbacks dismisses the window before doing anything else, so it cannot stay on screen after
	 * a reply.
	 */
	public void loadMore() {

		dialog = ProgressBarHelper.createWindowsBar(this);
		MyNet.Inst().myPartnerDetail(MyParterDetailActivity.this, token,
				merchant_id, suppliersBean.getPartner_id(), "0",
				new ApiCallback() {
					@Override
					public void onNetError(String msg) {
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
						// The alert is raised only when the inherited netAlert is null, which
						// keeps repeated network failures from stacking dialogs.
						if (netAlert == null) {
							AlertHelper
							.create1BTAlert(
									MyParterDetailActivity.this,
									msg);
						}
					}

					@Override
					public void onDataSuccess(JSONObject json) {
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
						try {
							// A code of "0" counts as success, and the "data" string is then
							// parsed as a JSON array of MyParterBean. An empty array changes the
							// brand header to its "none yet" label, and notifyDataSetChanged makes
							// the ListView query getCount again.
							if (json.getString("code").equals("0")) {
								list = JSON.parseArray(json.getString("data"),
										MyParterBean.class);
								if (list.size() == 0) {
									brans_num.setText("与我合作的品牌（暂无）");
								}
								parteAdapter.notifyDataSetChanged();
							} else {
								AlertHelper
								.create1BTAlert(
										MyParterDetailActivity.this,
										json.getString("msg"));
							}
						} catch (Exception e) {

							// If parsing fails, the exception is only printed and the list keeps
							// its previous contents.
							e.printStackTrace();
						}
					}

					@Override
					public void onDataError(JSONObject json) {
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
						// A data error shows the server's "msg" text in a one-button alert.
						AlertHelper.create1BTAlert(MyParterDetailActivity.this,
								json.getString("msg"));
					}
				});
	}

	private List<MemberInfoOrderList> order_list = new ArrayList<MemberInfoOrderList>();

	/**
	 * Reads the outer list field on every call, so assigning a new list and calling
	 * notifyDataSetChanged is enough to refresh the rows.
	 */
	public class ParteAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when there is none to recycle, and its child views
			// are cached in a ViewHolder stored as the tag. Recycled rows reuse that holder and
			// skip the findViewById lookups.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_contact_suppliers_item, null);
				holder = new ViewHolder();
				holder.brand_name = (TextView) convertView
						.findViewById(R.id.brand_name);
				holder.level = (TextView) convertView.findViewById(R.id.level);
				holder.state = (TextView) convertView.findViewById(R.id.state);
				holder.start_time = (TextView) convertView.findViewById(R.id.start_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (list.size() == 0) {

				brans_num.setText("与我合作的品牌（暂无）");
			}
			// Each row shows the supplier name, agent level name, status name and start date of
			// the item at this position.
			holder.brand_name.setText(list.get(position).getSupplier_name());
			holder.level.setText(list.get(position).getAgent_level_name());
			holder.state.setText(list.get(position).getStatus_name());
			holder.start_time.setText(list.get(position).getStart_date());
			return convertView;
		}

		/**
		 * Caches a row's child TextViews so that a recycled row view needs no further lookups.
		 */
		class ViewHolder {
			TextView tuijianren, level, start_time, brand_name, state;

		}
	}

	/**
	 * The back control closes the activity and returns to the previous screen.
	 */
	View.OnClickListener left = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			finish();

		}
	};
}
