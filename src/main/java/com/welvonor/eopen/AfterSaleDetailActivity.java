/*
 * Shows one after-sale record, passed in the launching Intent as a serialized RefundsBean, and
 * offers actions that depend on the viewer's role and the record's state. onCreate reads the
 * session token and merchant id from the application object and two ints from the Intent, then
 * initView picks the visible sections for the role (order_type) and, for some states (type),
 * inflates one extra panel into the detail container. In the buyer-after-agreement state,
 * loadExpressDetail fetches courier companies in the background and fills expressArr and getIdMap,
 * which the courier picker later reads to turn a chosen name back into its id. Every click is
 * routed through the single onClick.
 */
package com.welvonor.eopen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alert.alert.SweetAlertDialog;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ExpressBean;
import com.welvonor.eopen.bean.RefundsBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.controller.AddressQuickActionSheet;
import com.welvonor.eopen.net.MyNet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener, so each view registered with this object is dispatched by its id
 * in onClick.
 */
public class AfterSaleDetailActivity extends Activity implements View.OnClickListener
{
	private Context context;
	private LayoutInflater inflater;
	private MyApp myApp;
	/**
	 * Captured once in onCreate and passed with the courier-company request.
	 */
	private String token, merchant_id;
	private LinearLayout llyt_after_sale_detail_agent_item,
			llyt_after_sale_detail_shop, llyt_after_sale_detail_order,
			llyt_after_sale_detail_profit, llyt_after_sale_detail_item,
			llyt_after_sale_detail;
	private TextView tv_after_sale_detail_shop_name,
			tv_after_sale_detail_order_sn, tv_after_sale_detail_order_status,
			tv_after_sale_detail_return_sn,
			tv_after_sale_detail_return_mode_name,
			tv_after_sale_detail_return_status_name,
			tv_after_sale_detail_product_name, tv_after_sale_detail_num,
			tv_after_sale_detail_style_value, tv_after_sale_detail_profit,
			tv_after_sale_detail_create_date, tv_after_sale_detail_selling,
			tv_after_sale_detail_return_money, tv_after_sale_detail_express_fee,
			tv_after_sale_detail_self, tv_after_sale_detail_message,
			tv_after_sale_detail_update_date, tv_after_sale_detail_refuse_reason,
			tv_after_sale_detail_order_detail, tv_after_sale_detail_refundMsg, tv_after_sale_detail_apply_again;
	private ImageView iv_after_sale_detail_gift, iv_after_sale_detail_goods,
			iv_after_sale_detail_contact_DK;
	/**
	 * Holds the extra panel inflated by initView; each branch inflates at most one, so this is the
	 * only panel on the screen.
	 */
	private View view;
	
	// return_to_seller
	private TextView tv_return_to_seller_name, tv_return_to_seller_mobile,
			tv_return_to_seller_address, tv_return_to_seller_logistics,
			tv_return_to_seller_submit;
	private EditText et_return_to_seller_num;
	
	/**
	 * Read from the "RefundsBean" extra; initView dereferences it without a null check, so the
	 * activity must be started with that extra.
	 */
	private RefundsBean mRefundsBean;
	/**
	 * Keeps the first network-error dialog so repeated failures do not stack further dialogs.
	 */
	private SweetAlertDialog netAlert;
	
	private View left_RL;
	private TextView top_tittle;
	
	/**
	 * order_type selects the role layout and type the return state; both come from the Intent,
	 * defaulting to AGENT and BUYER_APPLY.
	 */
	private int order_type, type;
	
	private final int AGENT = 1, SUPPLIER = 2, BUYER = 3;
	
	/**
	 * State codes compared with the "type" extra; the launching screen must send these same
	 * numbers.
	 */
	private final int BUYER_APPLY = 1;
	private final int SUPPLIER_AGREE = 9, SUPPLIER_RUFUSE = 3;
	private final int BUYER_SENDED = 6;
	private final int RETURN_FINISH = 10;
	
	/**
	 * expressArr holds display names in server order, and getIdMap maps each name to its company
	 * id, so two companies with the same name keep only the later id.
	 */
	private List<ExpressBean> expressList;
	private String[] expressArr;
	/**
	 * Stays null until the user picks a courier in the sheet.
	 */
	private String logistics_company_id;
	private Map<String, String> getIdMap = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_after_sale_detail);
		inflater = LayoutInflater.from(context);
		myApp = (MyApp) getApplicationContext();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		mRefundsBean = (RefundsBean) getIntent().getSerializableExtra(
				"RefundsBean");
		order_type = getIntent().getIntExtra("order_type", AGENT);
		type = getIntent().getIntExtra("type", BUYER_APPLY);
		initView();
		
	}
	
	private void initView()
	{
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		left_RL = findViewById(R.id.left_RL);
		top_tittle.setText("售后详情");
		llyt_after_sale_detail_agent_item = (LinearLayout) findViewById(R.id.llyt_after_sale_detail_agent_item);
		llyt_after_sale_detail_shop = (LinearLayout) findViewById(R.id.llyt_after_sale_detail_shop);
		llyt_after_sale_detail_order = (LinearLayout) findViewById(R.id.llyt_after_sale_detail_order);
		llyt_after_sale_detail_profit = (LinearLayout) findViewById(R.id.llyt_after_sale_detail_profit);
		llyt_after_sale_detail_item = (LinearLayout) findViewById(R.id.llyt_after_sale_detail_item);
		llyt_after_sale_detail = (LinearLayout) findViewById(R.id.llyt_after_sale_detail);
		tv_after_sale_detail_shop_name = (TextView) findViewById(R.id.tv_after_sale_detail_shop_name);
		tv_after_sale_detail_order_sn = (TextView) findViewById(R.id.tv_after_sale_detail_order_sn);
		tv_after_sale_detail_order_status = (TextView) findViewById(R.id.tv_after_sale_detail_order_status);
		tv_after_sale_detail_return_sn = (TextView) findViewById(R.id.tv_after_sale_detail_return_sn);
		tv_after_sale_detail_return_mode_name = (TextView) findViewById(R.id.tv_after_sale_detail_return_mode_name);
		tv_after_sale_detail_return_status_name = (TextView) findViewById(R.id.tv_after_sale_detail_return_status_name);
		tv_after_sale_detail_product_name = (TextView) findViewById(R.id.tv_after_sale_detail_product_name);
		tv_after_sale_detail_num = (TextView) findViewById(R.id.tv_after_sale_detail_num);
		tv_after_sale_detail_style_value = (TextView) findViewById(R.id.tv_after_sale_detail_style_value);
		tv_after_sale_detail_profit = (TextView) findViewById(R.id.tv_after_sale_detail_profit);
		tv_after_sale_detail_create_date = (TextView) findViewById(R.id.tv_after_sale_detail_create_date);
		tv_after_sale_detail_selling = (TextView) findViewById(R.id.tv_after_sale_detail_selling);
		tv_after_sale_detail_return_money = (TextView) findViewById(R.id.tv_after_sale_detail_return_money);
		tv_after_sale_detail_express_fee = (TextView) findViewById(R.id.tv_after_sale_detail_express_fee);
		tv_after_sale_detail_self = (TextView) findViewById(R.id.tv_after_sale_detail_self);
		tv_after_sale_detail_order_detail = (TextView) findViewById(R.id.tv_after_sale_detail_order_detail);
		iv_after_sale_detail_goods = (ImageView) findViewById(R.id.iv_after_sale_detail_goods);
		iv_after_sale_detail_gift = (ImageView) findViewById(R.id.iv_after_sale_detail_gift);
		tv_after_sale_detail_message = (TextView) findViewById(R.id.tv_after_sale_detail_message);
		tv_after_sale_detail_update_date = (TextView) findViewById(R.id.tv_after_sale_detail_update_date);
		tv_after_sale_detail_refundMsg = (TextView) findViewById(R.id.tv_after_sale_detail_refundMsg);
		// For example, order_type 3 (BUYER) with type 9 shows the shop header, hides the order and
		// profit rows, and appends the return-to-seller panel.
		switch (order_type)
		{
		case AGENT:
			llyt_after_sale_detail_profit.setVisibility(View.VISIBLE);
			llyt_after_sale_detail_agent_item
					.setVisibility(View.VISIBLE);
			llyt_after_sale_detail_shop.setVisibility(View.GONE);
			llyt_after_sale_detail_order.setVisibility(View.VISIBLE);
			break;
		case SUPPLIER:
			llyt_after_sale_detail_profit.setVisibility(View.GONE);
			llyt_after_sale_detail_agent_item.setVisibility(View.GONE);
			llyt_after_sale_detail_shop.setVisibility(View.GONE);
			llyt_after_sale_detail_order.setVisibility(View.VISIBLE);
			switch (type)
			{
			// A supplier viewing a state-6 record gets the return-message panel appended; none of
			// its views are bound here.
			case BUYER_SENDED:
				view = inflater.inflate(R.layout.after_sale_detail_return_msg,
						null);
				llyt_after_sale_detail.addView(view);
				break;
			
			default:
				break;
			}
			break;
		case BUYER:
			llyt_after_sale_detail_profit.setVisibility(View.GONE);
			llyt_after_sale_detail_agent_item.setVisibility(View.GONE);
			llyt_after_sale_detail_shop.setVisibility(View.VISIBLE);
			llyt_after_sale_detail_order.setVisibility(View.GONE);
			switch (type)
			{
			// A refused request shows the supplier's reason from the bean and wires the contact
			// and apply-again buttons.
			case SUPPLIER_RUFUSE:
				view = inflater.inflate(R.layout.after_sale_detail_apply_again,
						null);
				tv_after_sale_detail_refuse_reason = (TextView) view.findViewById(R.id.tv_after_sale_detail_refuse_reason);
				tv_after_sale_detail_refuse_reason.setText(mRefundsBean.getReason_msg());
				iv_after_sale_detail_contact_DK = (ImageView) view.findViewById(R.id.iv_after_sale_detail_contact_DK);
				tv_after_sale_detail_apply_again = (TextView) view.findViewById(R.id.tv_after_sale_detail_apply_again);
				llyt_after_sale_detail.addView(view);
				iv_after_sale_detail_contact_DK.setOnClickListener(this);
				tv_after_sale_detail_apply_again.setOnClickListener(this);
				break;
			case SUPPLIER_AGREE:
				// The request is asynchronous, so the panel below is bound first and expressArr
				// stays null until the response arrives.
				loadExpressDetail();
				view = inflater.inflate(
						R.layout.after_sale_detail_return_to_seller, null);
				
				tv_return_to_seller_name = (TextView) view
						.findViewById(R.id.tv_return_to_seller_name);
				tv_return_to_seller_mobile = (TextView) view
						.findViewById(R.id.tv_return_to_seller_mobile);
				tv_return_to_seller_address = (TextView) view
						.findViewById(R.id.tv_return_to_seller_address);
				tv_return_to_seller_logistics = (TextView) view
						.findViewById(R.id.tv_return_to_seller_logistics);
				et_return_to_seller_num = (EditText) view
						.findViewById(R.id.et_return_to_seller_num);
				tv_return_to_seller_submit = (TextView) view
						.findViewById(R.id.tv_return_to_seller_submit);
				
				// Listeners are attached only after the panel is in the hierarchy, and only in
				// this branch, so these ids reach onClick only for this state.
				llyt_after_sale_detail.addView(view);
				tv_return_to_seller_logistics.setOnClickListener(this);
				tv_return_to_seller_submit.setOnClickListener(this);
				break;
			case RETURN_FINISH:
				tv_after_sale_detail_refundMsg = (TextView) findViewById(R.id.tv_after_sale_detail_refundMsg);
				tv_after_sale_detail_refundMsg.setVisibility(View.VISIBLE);
				break;
			
			default:
				break;
			}
			break;
		
		default:
			break;
		}
		// With only a default case, every type reaches this block; all fields are filled,
		// including those inside hidden sections.
		switch (type)
		{
		
		default:
			tv_after_sale_detail_shop_name.setText(mRefundsBean
					.getMerchant_name());
			tv_after_sale_detail_order_sn.setText(mRefundsBean.getOrder_sn());
			tv_after_sale_detail_order_status.setText(mRefundsBean
					.getOrder_type());
			tv_after_sale_detail_return_status_name.setText(mRefundsBean
					.getReturn_status_name());
			tv_after_sale_detail_return_sn.setText(mRefundsBean.getReturn_sn());
			tv_after_sale_detail_return_mode_name.setText(mRefundsBean
					.getReturn_mode_name());
			tv_after_sale_detail_product_name.setText(mRefundsBean
					.getProduct_name());
			// A quantity of 2 is shown as "x2".
			tv_after_sale_detail_num.setText("x" + mRefundsBean.getNum());
			tv_after_sale_detail_style_value.setText(mRefundsBean
					.getStyle_value());
			tv_after_sale_detail_profit.setText(mRefundsBean.getProfit());
			tv_after_sale_detail_create_date
					.setText(mRefundsBean.getCreate_date());
			tv_after_sale_detail_selling.setText(mRefundsBean.getSelling());
			tv_after_sale_detail_return_money.setText(mRefundsBean
					.getReturn_money());
			tv_after_sale_detail_express_fee.setText(mRefundsBean
					.getExpress_fee());
			tv_after_sale_detail_message.setText(mRefundsBean.getMessage());
			tv_after_sale_detail_update_date.setText("("
					+ mRefundsBean.getUpdate_date() + ")");
			ImageLoader.getInstance().displayImage(mRefundsBean.getPic(),
					iv_after_sale_detail_goods);
			// from_user and order_kind are parsed as ints, so a null or non-numeric value throws
			// NumberFormatException out of onCreate; from_user 0 gives the self-operated label and
			// any other value the consignment label.
			if (Integer.parseInt(mRefundsBean.getFrom_user()) == 0)
			{
				tv_after_sale_detail_self.setText("自营商品");
			}
			else
			{
				tv_after_sale_detail_self.setText("代销商品");
			}
			
			// Only order_kind 1 shows the gift icon.
			if (Integer.parseInt(mRefundsBean.getOrder_kind()) == 1)
			{
				iv_after_sale_detail_gift.setVisibility(View.VISIBLE);
			}
			else
			{
				iv_after_sale_detail_gift.setVisibility(View.GONE);
			}
			// Wires only the back button and the order-detail link; panel buttons were wired in
			// the role switch above.
			setListener();
			break;
		}
	}
	
	private void setListener()
	{
		left_RL.setOnClickListener(this);
		tv_after_sale_detail_order_detail.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		// Ids from panels that were not inflated never arrive here, so their cases only run in the
		// matching state.
		switch (v.getId())
		{
		case R.id.left_RL:
			this.finish();
			break;
		case R.id.iv_after_sale_detail_contact_DK:
			AlertHelper.create1BTAlert(this,
					"是否拨打示例客服\n400-000-0000",
					new AlertCallback()
					{
						
						@Override
						public void onConfirm(String data)
						{
							// ACTION_CALL places the call directly and needs the CALL_PHONE
							// permission; without it startActivity throws SecurityException.
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:400-000-0000"));
							startActivity(intent);
						}
						
						@Override
						public void onCancel()
						{
							
						}
					});
			break;
		case R.id.tv_after_sale_detail_apply_again:
			AlertHelper.create1BTAlert(this,
					"别着急，我还没实现功能呢",
					new AlertCallback()
					{
						
						@Override
						public void onConfirm(String data)
						{
							
						}
						
						@Override
						public void onCancel()
						{
							
						}
					});
			break;
		case R.id.tv_return_to_seller_logistics:// 物流公司
			// expressArr is null while the request is pending or after a parse failure, and empty
			// when the server returned no companies; in every such case an alert is shown instead
			// of the picker.
			if (expressArr == null || expressArr.length == 0)
			{
				AlertHelper.create1BTAlert(AfterSaleDetailActivity.this,
						"请选择快递");
			}
			else
			{
				showExpressSheetDailog();
			}
			break;
		case R.id.tv_return_to_seller_submit:
			AlertHelper.create1BTAlert(this,
					"别着急，我还没实现功能呢",
					new AlertCallback()
					{
						
						@Override
						public void onConfirm(String data)
						{
							
						}
						
						@Override
						public void onCancel()
						{
							
						}
					});
			break;

		default:
			break;
		}
	}
	
	/**
	 * 加载快递
	 */
	private void loadExpressDetail()
	{
		// Callbacks report through three paths: network failure, a success payload, or a
		// server-reported error payload.
		MyNet.Inst().logisticsCompany(AfterSaleDetailActivity.this,
				merchant_id, token, new ApiCallback()
				{
					
					@Override
					public void onNetError(String data)
					{
						// Only the first network error creates a dialog; later ones are ignored
						// while netAlert stays set.
						if (netAlert == null)
						{
							netAlert = AlertHelper
									.create1BTAlert(
											AfterSaleDetailActivity.this,
											data);
						}
					}
					
					@Override
					public void onDataSuccess(JSONObject data)
					{
						try
						{
							// The response's "data" field is a JSON array string mapped onto
							// ExpressBean objects.
							expressList = JSON.parseArray(
									data.getString("data"), ExpressBean.class);
							// With two companies returned, the array has length 2 and each name is
							// keyed to its company id in getIdMap.
							expressArr = new String[expressList.size()];
							for (int i = 0; i < expressList.size(); i++)
							{
								expressArr[i] = expressList.get(i).getName();
								getIdMap.put(
										expressArr[i],
										expressList.get(i)
												.getLogistics_company_id());
							}
						}
						catch (Exception e)
						{
							// On a parse failure the courier list is dropped and the user is told,
							// so the logistics field keeps showing the alert.
							e.printStackTrace();
							expressArr = null;
							AlertHelper.create1BTAlert(
									AfterSaleDetailActivity.this,
									"快递公司加载失败");
						}
					}
					
					@Override
					public void onDataError(JSONObject data)
					{
						// The server's error text is read from the "msg" field and shown as-is.
						AlertHelper.create1BTAlert(
								AfterSaleDetailActivity.this,
								data.getString("msg"));
					}
				});
	}
	
	/**
	 * 快递的选择
	 */
	private void showExpressSheetDailog()
	{
		// The sheet lists expressArr in server order; onClick is only reached here when that array
		// is non-empty.
		AddressQuickActionSheet
				.showExpressSheet(
						this,
						expressArr,
						new AddressQuickActionSheet.OnActionExpressSheetSelected()
						{
							
							@Override
							public void onClick(String express_str)
							{
								tv_return_to_seller_logistics
										.setText(express_str);
								// Looks the id up by display name, using the map built in
								// loadExpressDetail, and stores it for the return-shipment panel.
								logistics_company_id = getIdMap.get(express_str);
							}
						});
	}
}
