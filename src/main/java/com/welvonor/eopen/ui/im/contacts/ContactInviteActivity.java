/*
 * Lets a merchant invite a partner by picking a supplier and an agent level, getting an invite
 * link for that pair, and sharing it through one of three Share methods or a phone-contact screen.
 * Requests run as a chain: getchooseSuppliers selects the first supplier and calls getagentLevel,
 * which selects the first level and calls getinviteCode, whose code goes to getinvite, which fills
 * link, shareMerchant_name and photo. Picking a different supplier or level from an action sheet
 * restarts the chain at that step. The share rows read this shared state and refuse to act until
 * levels have loaded and all three strings are non-empty.
 */
package com.welvonor.eopen.ui.im.contacts;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ContactSupplierBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.controller.AddressQuickActionSheet;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactInviteActivity extends BaseActivity {

	private RelativeLayout rl_invite_qq, rl_invite_wx, rl_invite_friend,
			rl_invite_address;

	private SharedPreferences sp;
	private String merchant_id, token;
	private MyApp myApp;
	/**
	 * Each list matches its name array position by position (supplyname, levelname); the sheets
	 * map a picked name back to an id through that index, so a list and its array must be rebuilt
	 * together.
	 */
	List<ContactSupplierBean> supply_list = new ArrayList<ContactSupplierBean>();
	List<ContactSupplierBean> level_list = new ArrayList<ContactSupplierBean>();
	private TextView supply_text;
	private TextView level_text;
	private String supplyId;
	private String levelId;
	/**
	 * Both start empty rather than null, so tapping the supplier button before any response shows
	 * the no-supplier alert.
	 */
	private String[] supplyname = new String[] {};
	private String[] levelname = new String[] {};
	/**
	 * Filled only by getinvite and empty until it succeeds; every share handler checks all three
	 * before sharing.
	 */
	String link = "";
	String shareMerchant_name = "";
	String photo = "";
	String code;
	/**
	 * Created lazily once and reused by both list requests; every callback dismisses it only if it
	 * is currently showing.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_invite_item);
		myApp = (MyApp) getApplicationContext();
		merchant_id = myApp.getMerchant_id();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		initView();
		getchooseSuppliers();

	}

	public void initView() {

		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		View left_RL = findViewById(R.id.left_RL);

		top_tittle.setText("好友邀请");
		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		rl_invite_qq = (RelativeLayout) findViewById(R.id.rl_invite_qq);
		rl_invite_wx = (RelativeLayout) findViewById(R.id.rl_invite_wx);
		rl_invite_friend = (RelativeLayout) findViewById(R.id.rl_invite_friend);
		rl_invite_address = (RelativeLayout) findViewById(R.id.rl_invite_address);
		supply_text = (Button) findViewById(R.id.supply_text);
		level_text = (Button) findViewById(R.id.level_text);

		rl_invite_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// An empty level list for the chosen supplier is treated as having no right to
				// invite. Otherwise the alert text is built by passing each value and its name to
				// StringUtils.getString.
				if (level_list.size() > 0) {
					if (StringUtils.isNotEmpty(photo)
							&& StringUtils.isNotEmpty(shareMerchant_name)
							&& StringUtils.isNotEmpty(link)) {
						Share share = new Share();
						share.ShareQq(ContactInviteActivity.this,
								shareMerchant_name + "邀请您成为合伙人",
								shareMerchant_name + "邀请您成为合伙人", link, photo);
					} else {
						AlertHelper.create1BTAlert(ContactInviteActivity.this,
								StringUtils.getString(photo, "photo")
										+ StringUtils.getString(
												shareMerchant_name,
												"shareMerchant_name")
										+ StringUtils.getString(link, "link")
										+ "缺失");
					}
				} else {
					AlertHelper.create1BTAlert(ContactInviteActivity.this,
							"您没有权限邀请下级");
				}
			}

		});

		// Same permission and completeness checks as the QQ row; only the Share method differs.
		rl_invite_wx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (level_list.size() > 0) {
					if (StringUtils.isNotEmpty(photo)
							&& StringUtils.isNotEmpty(shareMerchant_name)
							&& StringUtils.isNotEmpty(link)) {
						Share share = new Share();
						share.ShareWx(ContactInviteActivity.this,
								shareMerchant_name + "邀请您成为合伙人",
								shareMerchant_name + "邀请您成为合伙人", link, photo);
					} else {
						AlertHelper.create1BTAlert(ContactInviteActivity.this,
								StringUtils.getString(photo, "photo")
										+ StringUtils.getString(
												shareMerchant_name,
												"shareMerchant_name")
										+ StringUtils.getString(link, "link")
										+ "缺失");
					}
				} else {
					AlertHelper.create1BTAlert(ContactInviteActivity.this,
							"您没有权限邀请下级");
				}
			}
		});

		// Same checks again, ending in ShareWxF.
		rl_invite_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (level_list.size() > 0) {
					if (StringUtils.isNotEmpty(photo)
							&& StringUtils.isNotEmpty(shareMerchant_name)
							&& StringUtils.isNotEmpty(link)) {
						Share share = new Share();
						share.ShareWxF(ContactInviteActivity.this,
								shareMerchant_name + "邀请您成为合伙人",
								shareMerchant_name + "邀请您成为合伙人", link, photo);
					} else {
						AlertHelper.create1BTAlert(ContactInviteActivity.this,
								StringUtils.getString(photo, "photo")
										+ StringUtils.getString(
												shareMerchant_name,
												"shareMerchant_name")
										+ StringUtils.getString(link, "link")
										+ "缺失");
					}
				} else {
					AlertHelper.create1BTAlert(ContactInviteActivity.this,
							"您没有权限邀请下级");
				}
			}
		});

		rl_invite_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (level_list.size() > 0) {
					Intent i = new Intent(ContactInviteActivity.this,
							ContactInvitePhoneActivity.class);
					// The phone screen gets a single string: the invite text followed directly by
					// link, with no separator and no check that link is non-empty.
					i.putExtra("share", shareMerchant_name + "邀请您成为合伙人"
							+ link);
					startActivity(i);
				} else {
					AlertHelper.create1BTAlert(ContactInviteActivity.this,
							"您没有权限邀请下级");
				}
			}
		});

		supply_text.setOnClickListener(sheetExpress_click);

		level_text.setOnClickListener(level_click);
	}

	/**
	 * Opens the level sheet only when level names exist; when levelname is null or empty, a tap
	 * does nothing and shows no alert.
	 */
	View.OnClickListener level_click = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (levelname != null) {
				if (levelname.length > 0) {
					showlevelSheetDailog();
				}
			}
		}
	};

	private void showlevelSheetDailog() {
		// The supplier text stays empty until the supplier response fills it, so this blocks
		// picking a level before any supplier is known.
		if (StringUtils.isEmpty(supply_text.getText())) {
			AlertHelper.create1BTAlert(ContactInviteActivity.this,
					"请先选择供应商");
		} else {
			if (levelname.length > 0 && levelname != null) {
				AddressQuickActionSheet.showExpressSheet(this, levelname,
						new AddressQuickActionSheet.OnActionExpressSheetSelected() {
							@Override
							public void onClick(String express_str) {
								level_text.setText(express_str);
								// Finds the picked name's position and reads the level id from
								// level_list at that index; if two levels share a name, the last
								// match wins.
								for (int i = 0; i < levelname.length; i++) {
									if (levelname[i].equals(express_str)) {
										levelId = level_list.get(i)
												.getAgent_level();
									}
								}
								// Each pick asks for a new code for the current supplyId and
								// levelId; until getinvite succeeds, link keeps the previous
								// level's value.
								getinviteCode();
							}
						});
			} else {
				AlertHelper.create1BTAlert(ContactInviteActivity.this, "没有等级");
			}
		}
	}

	View.OnClickListener sheetExpress_click = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (supplyname != null) {
				if (supplyname.length > 0) {
					showExpressSheetDailog();
				} else {
					AlertHelper.create1BTAlert(ContactInviteActivity.this,
							"没有供应商，没有等级");
				}
			} else {
				AlertHelper.create1BTAlert(ContactInviteActivity.this,
						"没有供应商，没有等级");
			}
		}
	};

	private void showExpressSheetDailog() {
		if (supplyname.length != 0) {
			AddressQuickActionSheet.showExpressSheet(this, supplyname,
					new AddressQuickActionSheet.OnActionExpressSheetSelected() {
						@Override
						public void onClick(String express_str) {
							// The picked supplier's id is found by position, as for levels.
							// getagentLevel then reloads levels, which resets levelId and the
							// level label to the new supplier's first level.
							supply_text.setText(express_str);
							for (int i = 0; i < supplyname.length; i++) {
								if (supplyname[i].equals(express_str)) {
									supplyId = supply_list.get(i)
											.getMerchant_id();
								}
							}
							getagentLevel();

						}
					});
		} else {
			AlertHelper.create1BTAlert(ContactInviteActivity.this, "没有供应商，无等级");
		}
	}

	public void getagentLevel() {
		if (dialog == null) {
			dialog = ProgressBarHelper.createWindowsBar(this);
		}
		// supplyId is null only before any supplier has been selected; then no request is sent.
		if (supplyId != null) {
			MyNet.Inst().agentLevel(ContactInviteActivity.this, token,
					merchant_id, supplyId, new ApiCallback() {
						@Override
						public void onNetError(String error) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							// Clearing the list disables every share row through their size
							// checks, and the null name array makes the level button do nothing.
							level_list.clear();
							levelname = null;
							level_text.setText("");
							AlertHelper.create1BTAlert(
									ContactInviteActivity.this, error);
						}

						@Override
						public void onDataSuccess(JSONObject data) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							level_list.clear();
							levelname = null;
							level_list = JSON.parseArray(data.getString("data"),
									ContactSupplierBean.class);
							// The first level becomes the default selection. An empty response
							// leaves no level selected.
							if (level_list.size() == 0) {
								level_text.setText("");
								return;
							}
							level_text.setText(level_list.get(0)
									.getAgent_level_name().toString());
							levelId = level_list.get(0).getAgent_level()
									.toString();
							// Rebuilt in the same order as level_list, which the level sheet
							// relies on to map a picked name back to an id.
							levelname = new String[level_list.size()];
							for (int i = 0; i < level_list.size(); i++) {
								levelname[i] = level_list.get(i)
										.getAgent_level_name().toString();
							}
							// Each successful level load requests a fresh invite code for the
							// default level. Picking another level in the sheet requests a new
							// code for that level.
							getinviteCode();

						}

						@Override
						public void onDataError(JSONObject data) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							level_list.clear();
							levelname = null;
							level_text.setText("");
							AlertHelper.create1BTAlert(
									ContactInviteActivity.this,
									data.getString("msg"));
						}
					});
		}
	}

	public void getchooseSuppliers() {
		if (dialog == null) {
			dialog = ProgressBarHelper.createWindowsBar(this);
		}
		MyNet.Inst().chooseSuppliers(ContactInviteActivity.this, token,
				merchant_id, new ApiCallback() {
					@Override
					public void onNetError(String error) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						AlertHelper.create1BTAlert(ContactInviteActivity.this,
								error);
					}

					@Override
					public void onDataSuccess(JSONObject data) {

						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// A failure while parsing or reading the response is only logged; the
						// dialog is already dismissed, and the supplier and level state stays as
						// it was.
						try {
							supply_list = JSON.parseArray(data
									.getString("data"),
									ContactSupplierBean.class);
							// An empty list makes both buttons unclickable, so neither sheet can
							// open.
							if (supply_list.size() == 0) {
								AlertHelper.create1BTAlert(
										ContactInviteActivity.this,
										"没有商家供选择,无法选择等级");
								level_text.setClickable(false);
								supply_text.setClickable(false);
							} else {
								level_text.setClickable(true);
								supply_text.setClickable(true);
								// Every supplier name goes into the sheet array; the label always
								// ends up showing the first name, and that supplier's id becomes
								// the default.
								supplyname = new String[supply_list.size()];
								for (int i = 0; i < supply_list.size(); i++) {
									supplyname[i] = supply_list.get(i)
											.getMerchant_name().toString();
									supply_text.setText(supplyname[0]);
								}

								supplyId = supply_list.get(0).getMerchant_id();

								getagentLevel();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onDataError(JSONObject data) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						AlertHelper.create1BTAlert(ContactInviteActivity.this,
								data.getString("msg"));
					}
				});
	}

	public void getinviteCode() {

		MyNet.Inst().inviteCode(ContactInviteActivity.this, token, merchant_id, "1",
				supplyId, levelId, "1", "87600", new ApiCallback() {
					@Override
					public void onNetError(String error) {
						// Only link is cleared on a network error, which is enough to block
						// sharing; shareMerchant_name and photo keep their old values.
						link = "";
						AlertHelper.create1BTAlert(ContactInviteActivity.this,
								error);
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						try {

							// An empty code ends the chain here, so link keeps whatever the
							// previous getinvite set.
							code = data.getJSONObject("data").getString("code");
							if (StringUtils.isNotEmpty(code)) {
								getinvite(code);

							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onDataError(JSONObject data) {
						AlertHelper.create1BTAlert(ContactInviteActivity.this,
								data.getString("msg"));
					}
				});
	}

	public void getinvite(String getCode) {
		MyNet.Inst().shortInvite(ContactInviteActivity.this, token, merchant_id,
				getCode, new ApiCallback() {
					// A network error clears the link and name, which blocks sharing.
					@Override
					public void onNetError(String error) {
						link = "";
						shareMerchant_name = "";
						AlertHelper.create1BTAlert(ContactInviteActivity.this,
								error);
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						// Every field comes from the nested "data" object. The display name
						// prefers merchant_name and falls back to nick, e.g. merchant_name empty
						// and nick "abc" gives "abc"; if both are empty it becomes empty and
						// sharing is blocked.
						String merchant_name = data.getJSONObject(
								"data").getString("merchant_name");
						String nick = data.getJSONObject("data")
								.getString("nick");

						String user_photo = data
								.getJSONObject("data").getString("user_photo");
						String shop_logo = data.getJSONObject("data")
								.getString("shop_logo");

						// link is set before the name checks, so a response with a link but no
						// name still leaves the share rows refusing.
						link = data.getJSONObject("data").getString("link");
						shareMerchant_name = "";
						if (StringUtils.isNotEmpty(merchant_name)) {
							shareMerchant_name = merchant_name;
						} else if (StringUtils.isNotEmpty(nick)) {
							shareMerchant_name = nick;
						}

						// Prefers user_photo, then shop_logo; when both are empty, photo keeps its
						// previous value rather than being cleared.
						if (StringUtils.isNotEmpty(user_photo)) {
							photo = user_photo;

						} else if (StringUtils.isNotEmpty(shop_logo)) {
							photo = shop_logo;
						}

					}

					@Override
					public void onDataError(JSONObject data) {
						// A data error leaves link, shareMerchant_name and photo unchanged, so the
						// previous invite can still be shared.
						AlertHelper.create1BTAlert(ContactInviteActivity.this,
								data.getString("msg"));
					}
				});
	}

}
