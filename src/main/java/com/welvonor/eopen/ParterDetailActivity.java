/*
 * Shows one partner's detail screen. The partner record passed in the intent extra suppliersBean
 * fills the name, mobile and avatar. loadMore then requests that partner's brand cooperation rows
 * from MyNet, and ParteAdapter renders them. The response replaces the list field, and the adapter
 * reads that field on each call, so notifyDataSetChanged is enough to show the new rows. A
 * progress dialog is created before the request and dismissed in each callback branch.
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
import com.welvonor.eopen.bean.GroupMemberBean;
import com.welvonor.eopen.bean.MemberInfo;
import com.welvonor.eopen.bean.MemberInfoOrderBean;
import com.welvonor.eopen.bean.MemberInfoOrderList;
import com.welvonor.eopen.bean.MemberInfoOrderListProduct;
import com.welvonor.eopen.bean.MyParterBean;
import com.welvonor.eopen.bean.OrderProductBean;
import com.welvonor.eopen.bean.SaleBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.view.SwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ParterDetailActivity extends BaseActivity{

	private SharedPreferences sp;
	private MemberInfo newMemberInfo;
	private List<MemberInfoOrderList> order_list = new ArrayList<MemberInfoOrderList>();
	private ListView contact_parter_list;
	private MyApp myApp;
	private RelativeLayout call;
	private String token;
	/*侧边栏属性*/
	private View left_RL;
	private TextView right_RL;
	private TextView top_tittle;
	private String merchant_id;
	private Boolean isFirst;
	MemberInfoOrderBean memberInfoOrderBean;
	/*基本信息控件*/
	private RelativeLayout salenumRelativeLayout;
	private TextView huoli,wsuser_stateText,wsuser_salenum,brans_num,contribution,ws_name_numText,wsuser_shopname;
	private CircleImageView wsuser_img;
	private TextView phoneText,nameText,levelText;
	private RelativeLayout level_RL;
	private RelativeLayout ws_updateimage;
	private String member_id;
	
	
	/*商品信息控件*/
	OrderProductBean orderProductBean;
	MemberInfoOrderListProduct memberInfoOrderListProduct;
	/*人员或者商品控件*/
	private TextView orederText;
	
	private RelativeLayout comego_oreder;
	private LayoutInflater inflater;
	ParteAdapter parteAdapter;
	private Boolean isAll;
	private String phone;
	private String trade_num;
	private RelativeLayout infor;
	private Button deleteGroup;
	private String ktStatue;
	private String name;
	
	int pageIndex = 1;
	int pageNumber = 20;
	boolean isLoading = false;
	boolean noMoreData = false;
	private List<SaleBean> sale_list = new ArrayList<SaleBean>();
	Boolean isFreeze = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wsuser);
		inflater = LayoutInflater.from(this);
		// The adapter must exist before initView, which attaches it to contact_parter_list. Until
		// loadMore succeeds it reports zero rows from the initially empty list.
		parteAdapter = new ParteAdapter();

		initView();
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Reads the session values from MyApp (preferences, merchant id, token) first, because
	 * loadMore sends token and merchant_id. It then binds the views, fills the header from the
	 * intent bean and starts the request as its last step.
	 */
	private void initView() {
		
		myApp = (MyApp) ParterDetailActivity.this.getApplicationContext();
		sp = myApp.getMustElement();
		merchant_id = myApp.getMerchant_id();
		token = myApp.getToken();
	/*
	 * 侧边栏
	 */
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		left_RL = findViewById(R.id.left_RL);
		right_RL = (TextView) findViewById(R.id.right_text);
		SwitchButton switch_ktState = (SwitchButton) findViewById(R.id.switch_login);
		
	/*
	 * 基本信息控件
	 */
		levelText = (TextView) findViewById(R.id.wsuser_level);
		nameText = (TextView) findViewById(R.id.wsuser_name);
		phoneText = (TextView) findViewById(R.id.wsuser_number);
		brans_num = (TextView) findViewById(R.id.brans_num);
		wsuser_img = (CircleImageView) findViewById(R.id.wsuser_img);
		ws_updateimage = (RelativeLayout) findViewById(R.id.ws_updateimage);
		huoli = (TextView) findViewById(R.id.huoli);
		level_RL = (RelativeLayout) findViewById(R.id.level_RL);
		call = (RelativeLayout) findViewById(R.id.call);
		contact_parter_list = (ListView) findViewById(R.id.contact_parter_list);
		contact_parter_list.setAdapter(parteAdapter);
		
		left_RL.setOnClickListener(left);
		top_tittle.setText("合伙人详情");
		// The bean arrives serialized under the key suppliersBean, and its partner id is what
		// loadMore sends. The request therefore depends on this extra being present.
		groupMembeBean = (GroupMemberBean)getIntent().getSerializableExtra("suppliersBean");
		
	
		if(groupMembeBean!=null){
		nameText.setText(groupMembeBean.getReal_name());
		phoneText.setText(groupMembeBean.getPartner_mobile());
		}
		
		// StringUtils.isEmpty is true for both null and "", and either case shows the bundled
		// kehu_photo placeholder. Any other value is loaded asynchronously by Universal Image
		// Loader into the circular view.
		if(StringUtils.isEmpty(groupMembeBean.getPartner_logo())){
			wsuser_img.setImageResource(R.drawable.kehu_photo);
		}else{
			ImageLoader.getInstance().displayImage(groupMembeBean.getPartner_logo(), wsuser_img);
		}
		
		
		loadMore();
	}
	
	/**
	 * Shared click handler for the top-left back area; finishing the activity returns to the
	 * screen that started it.
	 */
	View.OnClickListener left = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ParterDetailActivity.this.finish();
		}
	};
	private String city;
	private String province;
	private String district;
	private String street;
	String searchKeywords;
	String tagId;
	private Dialog dialog;
	GroupMemberBean groupMembeBean;
	private String address;
	private TextView addressText;
	
	// 获取合伙人详情
	public void loadMore() {
		// A new progress dialog is created on each call. myPartnerDetail is then sent with the
		// token, the merchant id, the partner id from the intent bean and the string "0".
		dialog = ProgressBarHelper.createWindowsBar(this);
		MyNet.Inst().myPartnerDetail(ParterDetailActivity.this, token, merchant_id, groupMembeBean.getPartner_id(), "0", new ApiCallback() {
			
			@Override
			public void onNetError(String data) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				// The error text is shown in a one-button alert only while the inherited netAlert
				// is null.
				if (netAlert == null) {
					AlertHelper.create1BTAlert(ParterDetailActivity.this, data);
				}
			}

			@Override
			public void onDataSuccess(JSONObject data) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				try {
					// A code of "0" means success. Any other code shows the server's msg in an
					// alert and leaves the rows unchanged.
					if (data.getString("code").equals("0")) {
					
						// The parsed data array replaces the list reference rather than being
						// appended. For an empty array the brand header switches to the text
						// meaning "brands cooperating with me (none yet)".
						list =JSON.parseArray(data.getString("data"), MyParterBean.class);
						if(list.size()==0){
							brans_num.setText("与我合作的品牌（暂无）");
						}
						
						parteAdapter.notifyDataSetChanged();
						
					} else {
						AlertHelper.create1BTAlert(ParterDetailActivity.this, data.getString("msg"));
					}
				} catch (Exception e) {
					// Any exception while reading or parsing the payload is only logged, so the
					// screen keeps its previous rows.
					e.printStackTrace();
				}
				
			}

			@Override
			public void onDataError(JSONObject data) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				AlertHelper.create1BTAlert(ParterDetailActivity.this, data.getString("msg"));
				
			}
		});
	}
	/**
	 * Backing rows for ParteAdapter. The list starts empty and loadMore swaps it wholesale instead
	 * of adding to it.
	 */
	private List<MyParterBean> list = new ArrayList<MyParterBean>();
	
	/**
	 * Renders one row per MyParterBean using the ViewHolder pattern; item ids are simply the
	 * positions.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A row is inflated only when the ListView offers no recycled view. Its TextViews are
			// cached in a ViewHolder tag, so later binds skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_contact_suppliers_item, null);
				holder = new ViewHolder();
				holder.brand_name = (TextView) convertView.findViewById(R.id.brand_name);
				holder.level = (TextView) convertView.findViewById(R.id.level);
				holder.state = (TextView) convertView.findViewById(R.id.state);
				
				holder.start_time = (TextView) convertView.findViewById(R.id.start_time);
				holder.sale = (TextView) convertView.findViewById(R.id.sale);
				holder.team = (TextView) convertView.findViewById(R.id.team);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if(list.size()==0){
				brans_num.setText("与我合作的品牌（暂无）");
			}
			
			holder.brand_name.setText(list.get(position).getSupplier_name());
			holder.level.setText(list.get(position).getAgent_level_name());
			holder.state.setText(list.get(position).getStatus_name());
			holder.start_time.setText(list.get(position).getStart_date());
			// Sales and team size get unit suffixes appended to whatever the bean returns. For
			// example, a selling value of 1200 shows as 1200元, and a distributor count of 8 shows
			// as 8人.
			holder.sale.setText(list.get(position).getSelling() + "元");
			holder.team.setText(list.get(position).getDistributor_num() + "人");
			
			return convertView;
		}

		class ViewHolder {
			TextView tuijianren;
			TextView brand_name,level,state,start_time,sale,team;
			
		}

	}
	
	
}
