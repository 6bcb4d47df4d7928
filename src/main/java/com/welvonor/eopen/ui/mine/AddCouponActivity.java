/*
 * Builds a form for creating a coupon. On start it fetches four option lists from the server in a
 * fixed chain: use range, discount way, number rule, then issue level. Each of the first three
 * success callbacks makes the first entry the default and starts the next request. Way and rule
 * are picked from an action sheet of names. Range and level are picked in PickRangeActivity, whose
 * results return through onActivityResult under codes 110 and 111 and become comma-joined name and
 * id strings. The next button reads these picker fields together with the typed inputs, checks
 * them, and sends the create request.
 */
package com.welvonor.eopen.ui.mine;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.CouponBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.controller.AddressQuickActionSheet;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.DateTimePickDialogUtil;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.SwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddCouponActivity extends BaseActivity {
	private MyApp myApp;
	private SharedPreferences sp;
	/**
	 * Read once in onCreate and passed to every network request this screen makes.
	 */
	private String token;
	private String merchant_id;
	Field mField;
	/**
	 * Use-range options; also the data behind OptionsAdapter in the range dialog, so a reload
	 * clears it and then notifies the adapter.
	 */
	private List<CouponBean> couponusefields_Lists = new ArrayList<CouponBean>();
	private List<CouponBean> couponways_Lists = new ArrayList<CouponBean>();
	private View next_bt; // 下一步
	private View fill_LL; // 满减 （优惠方式）
	private View range_name_RL; // 范围name
	private View range_RL, start_RL, end_RL;// 范围 选择，开始结束时间
	private TextView range_title, start_text, end_text; // 范围标题，开始结束时间

	private TextView fill_text;
	private EditText coupon_name, fill_ET, subtract_ET;
	private ListView listView;
	private View view;
	private Dialog rangeDialog;
	private OptionsAdapter optionsadapter;
	/**
	 * Reset to the current time on each tap of a time row and used as the picker's starting value.
	 */
	private String initStartDateTime, initEndDateTime;
	/**
	 * Request parameters filled by the form or by the pickers; fill, subtract and field_check
	 * start empty, so a whole-scope range sends an empty field_check.
	 */
	private String activity_name, start_time, end_time, use_field,
			preferential_type, fill = "", subtract = "", field_check = "";
	/**
	 * Joins selected names in onActivityResult; the next button also replaces it with a fresh
	 * empty buffer before validating.
	 */
	private StringBuffer buffer;
	/*************************** 选中后的参数 *****************************/
	private ArrayList<CouponBean> fields_list = new ArrayList<CouponBean>();
	/**
	 * number starts as "1" but every next click overwrites it with the buy-count field's text.
	 */
	private String card_prefix = "", number = "1", agent_level = "";
	private View ways_RL, rule_RL;
	private TextView ways_title, rule_text;
	private EditText prefix_ET, buy_num_ET;
	private String[] couponways_strs;
	private String[] rules_strs;
	/***************** 优惠券规则 ************************/
	private ArrayList<CouponBean> rules_list = new ArrayList<CouponBean>();
	/**
	 * Id of the chosen number rule: the first rule after loading, then whatever the rule sheet
	 * picks.
	 */
	private String num_rule;
	/**
	 * "1" when the broadcast switch is on and "0" when it is off.
	 */
	private String broadcast;
	private SwitchButton switch_brocast;
	/***************** 优惠券下发级别 ************************/
	private ArrayList<CouponBean> level_list = new ArrayList<CouponBean>();
	private View sendlevel_RL;
	private TextView level_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcoupon);
		// These must be set before initView, because the request chain started there sends token
		// and merchant_id.
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		initView();
	}

	private void initView() {

		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		View left_RL = findViewById(R.id.left_RL);
		top_tittle.setText("创建优惠券");
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		start_RL = findViewById(R.id.start_RL);
		end_RL = findViewById(R.id.end_RL);
		next_bt = findViewById(R.id.next_bt);
		fill_LL = findViewById(R.id.fill_LL);
		range_name_RL = findViewById(R.id.range_name_RL);
		range_RL = findViewById(R.id.range_RL);
		range_title = (TextView) findViewById(R.id.range_title);
		start_text = (TextView) findViewById(R.id.start_text);
		end_text = (TextView) findViewById(R.id.end_text);
		fill_text = (TextView) findViewById(R.id.fill_text);
		coupon_name = (EditText) findViewById(R.id.coupon_name);
		fill_ET = (EditText) findViewById(R.id.fill_ET);
		subtract_ET = (EditText) findViewById(R.id.subtract_ET);
		ways_RL = findViewById(R.id.ways_RL);
		ways_title = (TextView) findViewById(R.id.ways_title);
		prefix_ET = (EditText) findViewById(R.id.prefix_ET);
		rule_RL = findViewById(R.id.rule_RL);
		sendlevel_RL = findViewById(R.id.sendlevel_RL);
		rule_text = (TextView) findViewById(R.id.rule_text);
		level_title = (TextView) findViewById(R.id.level_title);
		buy_num_ET = (EditText) findViewById(R.id.buy_num_ET);

		switch_brocast = (SwitchButton) findViewById(R.id.switch_brocast);
		// The switch is checked before its listener is attached, so broadcast is set by hand to
		// match the initial state.
		switch_brocast.setChecked(true);
		broadcast = "1";
		// Created before any data arrives so the range-load callback can notify it.
		optionsadapter = new OptionsAdapter();
		next_bt.setOnClickListener(next_click);
		range_RL.setOnClickListener(sheetRange_click);
		sendlevel_RL.setOnClickListener(sheetLevel_click);
		ways_RL.setOnClickListener(sheetWays_click);
		rule_RL.setOnClickListener(sheetRules_click);
		switch_brocast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					broadcast = "1";
				} else {
					broadcast = "0";
				}
			}
		});
		// Each tap seeds the picker with the current time from getTimeByCalendar. The picker
		// writes the chosen value into start_text, which the next button later reads. Any
		// exception thrown while building or showing the picker is caught and ignored.
		start_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					initStartDateTime = getTimeByCalendar();
					DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
							AddCouponActivity.this, initStartDateTime);
					dateTimePicKDialog
							.dateTimePicKDialog(start_text);
				} catch (Exception e) {
				}
			}
		});
		// Same as the start row, but the picked value goes into end_text.
		end_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					initEndDateTime = getTimeByCalendar();
					DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
							AddCouponActivity.this, initEndDateTime);
					dateTimePicKDialog.dateTimePicKDialog(end_text);
				} catch (Exception e) {
				}
			}
		});
		// Starts the request chain; each later list loads only from the previous request's success
		// callback.
		laodCouponusefields();
	}

	// 获取优惠券使用范围列表
	private void laodCouponusefields() {
		MyNet.Inst().Couponusefields(this, token, merchant_id, new ApiCallback() {

			@Override
			public void onNetError(String data) {
			}

			@Override
			public void onDataSuccess(JSONObject data) {
				// Cleared so a repeated load replaces the options instead of appending to them.
				couponusefields_Lists.clear();
				couponusefields_Lists.addAll(JSON.parseArray(
						data.getString("data"), CouponBean.class));
				range_title.setText(couponusefields_Lists.get(0).getName());
				use_field = couponusefields_Lists.get(0).getId();
				optionsadapter.notifyDataSetChanged();
				loadCouponways();
			}

			@Override
			public void onDataError(JSONObject data) {

			}
		});
	}
	// 获取优惠券优惠方式列表
		private void loadCouponways() {
			MyNet.Inst().Couponways(this, token, merchant_id,new ApiCallback() {
						@Override
						public void onNetError(String data) {}

						@Override
						public void onDataSuccess(JSONObject data) {
							couponways_Lists.addAll(JSON.parseArray(
									data.getString("data"), CouponBean.class));
							couponways_strs = new String[couponways_Lists.size()];
							for (int i = 0; i < couponways_Lists.size(); i++) {
								couponways_strs[i] = couponways_Lists.get(i).getName();
							}
							ways_title.setText(couponways_strs[0]);
							preferential_type = couponways_Lists.get(0).getId();
							loadCouponrules();
						}

						@Override
						public void onDataError(JSONObject data) {}
					});
		}
		// 获取优惠券规则列表
	private void loadCouponrules() {
		MyNet.Inst().Couponrules(this, token, merchant_id,new ApiCallback() {
					@Override
					public void onNetError(String data) {}

					@Override
					public void onDataSuccess(JSONObject data) {
						rules_list.addAll(JSON.parseArray(
								data.getString("data"),CouponBean.class));
						rules_strs = new String[rules_list.size()];
						for (int i = 0; i < rules_list.size(); i++) {
							rules_strs[i] = rules_list.get(i).getName();
						}
						rule_text.setText(rules_strs[0]);
						num_rule = rules_list.get(0).getId();
						couponLevels();
					}
					@Override
					public void onDataError(JSONObject data) {}
				});
	}
	// 优惠券下发级别
		private void couponLevels() {
			MyNet.Inst().couponLevels(this, token, merchant_id, new ApiCallback() {

						@Override
						public void onNetError(String data) {}
						@Override
						public void onDataSuccess(JSONObject data) {
							level_list.addAll(JSON.parseArray(
											data.getString("data"), CouponBean.class));
						}
						@Override
						public void onDataError(JSONObject data) {}
			});
		}
	
	/* 优惠券下发级别 ******************************************************************/
	View.OnClickListener sheetLevel_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (level_list.size() > 0) {
				Intent intent = new Intent(AddCouponActivity.this,
						PickRangeActivity.class);
				intent.putExtra("level_list", level_list);
				intent.putExtra("is_level", true);
				intent.putExtra("agent_level", agent_level);
				intent.putExtra("name", "下发级别");
				startActivityForResult(intent, 111);
			}
		}
	};

	/* 下一步(创建) ******************************************************************/
	View.OnClickListener next_click = new View.OnClickListener() {
		// Held by the listener so the async callbacks can dismiss the same bar that onClick
		// showed.
		private Dialog windowsBar;

		@Override
		public void onClick(View v) {

			activity_name = coupon_name.getText().toString().trim();
			start_time = start_text.getText().toString().trim();
			end_time = end_text.getText().toString().trim();
			fill = fill_ET.getText().toString().trim();
			subtract = subtract_ET.getText().toString().trim();
			card_prefix = prefix_ET.getText().toString().trim();
			// Replaces the default "1" with the field's text, so an empty field sends an empty
			// number.
			number = buy_num_ET.getText().toString().trim();

			buffer = new StringBuffer();

			// checkString also reads the card_prefix field, which was refreshed just above.
			if (checkString(activity_name, start_time, end_time, fill, subtract)) {
				windowsBar = ProgressBarHelper.createWindowsBar(AddCouponActivity.this);
				MyNet.Inst().Couponcreate(AddCouponActivity.this, token,
						merchant_id, activity_name, start_time, end_time,
						use_field, preferential_type, fill, subtract,
						subtract, field_check, card_prefix, num_rule, number,
						agent_level, broadcast, new ApiCallback() {
							@Override
							public void onNetError(String data) {
								windowsBar.dismiss();
							}

							@Override
							public void onDataSuccess(JSONObject data) {
								windowsBar.dismiss();
								AlertHelper.create1BTAlert(
										AddCouponActivity.this,
										data.getString("msg"),
										new AlertCallback() {

											@Override
											public void onConfirm(String data) {
												finish();
											}

											@Override
											public void onCancel() {

											}
										});
							}

							@Override
							public void onDataError(JSONObject data) {
								windowsBar.dismiss();
								AlertHelper.create1BTAlert(
										AddCouponActivity.this,
										data.getString("msg"));
							}

						});
			} else {
				// Reached when any required value is empty; no request is sent.
				AlertHelper.create1BTAlert(AddCouponActivity.this, "请填写完整信息");
			}
		}
	};
	private EditText password_ET;
	private String pay_act_id;

	/* 生成券号 ******************************************************************/
	View.OnClickListener pay_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Checks the prefix first and the password second, showing one alert for the first
			// empty value. Only when both are filled does it request coupon numbers, sending
			// pay_act_id, num_rule and number. A success response shows nothing.
			if (StringUtils.isEmpty(prefix_ET.getText().toString().trim())) {
				AlertHelper.create1BTAlert(AddCouponActivity.this, "请填写卡号前缀");
			} else if (StringUtils.isEmpty(password_ET.getText().toString().trim())) {
				AlertHelper.create1BTAlert(AddCouponActivity.this, "请填写支付密码");
			} else {
				MyNet.Inst().Couponnumbercreate(AddCouponActivity.this, token,
						merchant_id, pay_act_id,
						prefix_ET.getText().toString().trim(), num_rule,
						number, password_ET.getText().toString().trim(),
						new ApiCallback() {
							@Override
							public void onNetError(String data) {}

							@Override
							public void onDataSuccess(JSONObject data) {}

							@Override
							public void onDataError(JSONObject data) {
								AlertHelper.create1BTAlert(
										AddCouponActivity.this,
										data.getString("msg"));
							}
						});
			}
		}
	};

	/**
	 * The required fields depend on the discount way. When fill_LL is visible, which happens when
	 * the first way is chosen, the fill amount is also required. Otherwise only subtract is
	 * required among the amounts. For example, with fill_LL hidden, fill "" and subtract "5" pass,
	 * as long as the name, both times and the card prefix are filled.
	 */
	private Boolean checkString(String activity_name, String start_time,
			String end_time, String fill, String subtract) {
		if (fill_LL.getVisibility() == View.VISIBLE) { // 满金额，减金额填写
			return StringUtils.isNotEmpty(activity_name)
					&& StringUtils.isNotEmpty(start_time)
					&& StringUtils.isNotEmpty(end_time)
					&& StringUtils.isNotEmpty(fill)
					&& StringUtils.isNotEmpty(subtract)
					&& StringUtils.isNotEmpty(card_prefix);
		}else{
			return StringUtils.isNotEmpty(activity_name)
					&& StringUtils.isNotEmpty(start_time)
					&& StringUtils.isNotEmpty(end_time)
					&& StringUtils.isNotEmpty(subtract)
					&& StringUtils.isNotEmpty(card_prefix);
		}
	}

	/* 选择优惠券规则 ******************************************************************/
	View.OnClickListener sheetRules_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (rules_list.size() > 0) {
				AddressQuickActionSheet.showExpressSheet(
						AddCouponActivity.this, rules_strs,
						new AddressQuickActionSheet.OnActionExpressSheetSelected() {
							@Override
							public void onClick(String express_str) {
								rule_text.setText(express_str);
								for (int i = 0; i < rules_list.size(); i++) {
									if (rules_list.get(i).getName().trim()
											.equals(express_str)) {
										num_rule = rules_list.get(i).getId();
									}
								}
							}
						});
			}
		}
	};

	/* 选择优惠券优惠方式 ******************************************************************/
	View.OnClickListener sheetWays_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (couponways_Lists.size() > 0) {
				AddressQuickActionSheet.showExpressSheet(
						AddCouponActivity.this, couponways_strs,
						new AddressQuickActionSheet.OnActionExpressSheetSelected() {
							@Override
							public void onClick(String express_str) {
								ways_title.setText(express_str);
								if (express_str.equals(couponways_Lists.get(
										0).getName().trim())) {
									fill_LL.setVisibility(View.VISIBLE);
								} else {
									fill_LL.setVisibility(View.GONE);
								}
								for (int i = 0; i < couponways_Lists.size(); i++) {
									if (couponways_Lists.get(i).getName().trim()
											.equals(express_str)) {
										preferential_type = couponways_Lists.get(
												i).getId();
									}
								}
							}
						});
			}
		}
	};

	/* 选择优惠券使用范围 ******************************************************************/
	View.OnClickListener sheetRange_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// A new dialog view is inflated on each tap but reuses the shared adapter.
			if (couponusefields_Lists.size() > 0) {
				view = getLayoutInflater().inflate(R.layout.range_list_view,
						null);
				listView = (ListView) view.findViewById(R.id.listview);
				listView.setAdapter(optionsadapter);
				rangeDialog = AlertHelper
						.createRangeDialog(AddCouponActivity.this, view);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// Row 0 is the whole-scope choice and is applied in place: use_field goes
						// back to the first id, field_check is cleared and the selected-names row
						// is hidden. Any other row opens PickRangeActivity with that option's id,
						// name, search flag and empty-result text, plus the current field_check.
						// Its result returns under code 110.
						if (position == 0) {
							range_title.setText(couponusefields_Lists.get(
									position).getName());
							use_field = couponusefields_Lists.get(0).getId();
							field_check = "";
							range_name_RL.setVisibility(View.GONE);
						} else {
							Intent intent = new Intent(AddCouponActivity.this,
									PickRangeActivity.class);
							intent.putExtra("use_field", couponusefields_Lists
									.get(position).getId());
							intent.putExtra("field_check", field_check);
							intent.putExtra("not_found_text",
									couponusefields_Lists.get(position)
											.getNot_found_text());
							intent.putExtra("name", couponusefields_Lists
									.get(position).getName());
							intent.putExtra("need_search",
									couponusefields_Lists.get(position)
											.getNeed_search());
							startActivityForResult(intent, 110);
						}
						// Dismissed in both branches, after the picker has been started.
						rangeDialog.dismiss();
					}
				});
			}
		}
	};

	/**
	 * Builds the same rows as OptionsAdapter from the use-range list: each option's image loaded
	 * through ImageLoader and its name.
	 */
	class LevelsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return couponusefields_Lists.size();
		}

		@Override
		public Object getItem(int position) {
			return couponusefields_Lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(AddCouponActivity.this).inflate(
					R.layout.range_option_item, null);
			ImageView range_pic = (ImageView) convertView
					.findViewById(R.id.range_pic);
			TextView range_text = (TextView) convertView
					.findViewById(R.id.range_text);
			ImageLoader.getInstance().displayImage(
					couponusefields_Lists.get(position).getImg_url(),
					range_pic);
			range_text.setText(couponusefields_Lists.get(position).getName());
			return convertView;
		}
	}

	/**
	 * Backs the range dialog with one row per use-range option, showing the option's image through
	 * ImageLoader and its name. Each call inflates a new row; convertView is not reused.
	 */
	class OptionsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return couponusefields_Lists.size();
		}

		@Override
		public Object getItem(int position) {
			return couponusefields_Lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(AddCouponActivity.this).inflate(
					R.layout.range_option_item, null);
			ImageView range_pic = (ImageView) convertView
					.findViewById(R.id.range_pic);
			TextView range_text = (TextView) convertView
					.findViewById(R.id.range_text);
			ImageLoader.getInstance().displayImage(
					couponusefields_Lists.get(position).getImg_url(),
					range_pic);
			range_text.setText(couponusefields_Lists.get(position).getName());
			return convertView;
		}
	}

	/**
	 * Code 110 replaces the range selection: use_field, the joined names shown in fill_text, and
	 * the joined ids in field_check. Code 111 replaces the issue levels. A result with no Intent
	 * leaves all state unchanged, and resultCode is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 110:
				if (data != null) {
					fields_list.clear();
					use_field = data.getStringExtra("use_field");
					// The picker is expected to return its choices as a serializable ArrayList
					// under "fields_list".
					fields_list.addAll((ArrayList<CouponBean>) data
							.getSerializableExtra("fields_list"));
					range_name_RL.setVisibility(View.VISIBLE);
					buffer = new StringBuffer();
					StringBuffer field_check_buffer = new StringBuffer();
					// Each item is written with a leading comma, and substring(1) later drops the
					// first one. For example, names A and B give ",A,B", which becomes "A,B".
					for (int j = 0; j < fields_list.size(); j++) {
						buffer.append(","+fields_list.get(j).getName());
					}
					for (int j = 0; j < fields_list.size(); j++) {
						field_check_buffer.append(","+fields_list.get(j).getId());
					}
					fill_text.setText(buffer.toString().substring(1));
					field_check = field_check_buffer.toString().substring(1);
					// The range title shows the name sent back by the picker rather than the
					// option's own name.
					range_title.setText(data.getStringExtra("name"));
				}
				break;
			case 111:
				if (data != null) {
					fields_list.clear();
					fields_list.addAll((ArrayList<CouponBean>) data
							.getSerializableExtra("fields_list"));
					// An empty selection puts the prompt text back and resets agent_level to "",
					// so no levels are sent.
					if (fields_list.size() > 0) {
						buffer = new StringBuffer();
						StringBuffer id_buffer = new StringBuffer();
						for (int j = 0; j < fields_list.size(); j++) {
							// Display names and level ids are joined in one pass, so both strings
							// keep the same order.
							buffer.append(","+fields_list.get(j).getAgent_level_name());
							id_buffer.append(","+fields_list.get(j).getAgent_level());
						}
						level_title.setText(buffer.toString().substring(1));
						agent_level = id_buffer.toString().substring(1);
					} else {
						level_title.setText("请选择下发级别");
						agent_level = "";
					}
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Formats the current local time as year, month and day followed by hour:minute, with no zero
	 * padding. Calendar months count from 0, so March (2) is written as 3, and minute 7 is written
	 * as "7", not "07". Seconds are dropped from the result.
	 */
	public String getTimeByCalendar() {
		Calendar cal = Calendar.getInstance();

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1; // 注意月份要加一
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		return year + "年" + month + "月" + day + "日 " + hour + ":" + minute;
	}
}
