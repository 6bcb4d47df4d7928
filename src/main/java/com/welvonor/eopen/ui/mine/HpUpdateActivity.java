/*
 * Lets the user edit one profile field (nickname, gender or signature), chosen by the
 * "homepageSet" extra (19, 20 or 21), with the current value from the "content" extra prefilled.
 * onCreate reads session values from the application, then initView shows that field's controls
 * and wires the save button. Save validates the input, shows a progress dialog and calls
 * upDateCenter. On success the new value goes back to the caller through setResult with the same
 * code and the screen closes; on an error or network failure the dialog is dismissed and the
 * message shown.
 */
package com.welvonor.eopen.ui.mine;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;

/**
 * 个人中心相关信息修改
 */
public class HpUpdateActivity extends BaseActivity {
	private EditText repair_ET;
	/**
	 * Selects which field is edited: 19 nickname, 20 gender, 21 signature; any other value gets no
	 * field-specific setup.
	 */
	private int homepageSet;
	private String content = "";
	/**
	 * Both strings and sexInt go to the server on every save; fields not edited on this screen
	 * keep their initial empty string or 0.
	 */
	private String mottoString = "";
	private String nicknameString = "";
	private String token;
	private View left_RL;
	private View right_RL;
	private TextView right_text;
	private MyApp myApp;
	private SharedPreferences sp;
	private String merchant_id;
	/**
	 * Created on each save tap; every validation failure and every server or network reply
	 * dismisses it.
	 */
	private Dialog popupWindow;
	private TextView top_tittle;//顶部标题
	private RelativeLayout Boy_RL,Girl_RL,repair_RL;
	private ImageView boy_img,girl_image;
	/**
	 * 0 means no choice yet, 1 boy, 2 girl; only the two option rows set it.
	 */
	private int sexInt = 0;
	private Boolean isCheck = false;
	private TextView tv_max_line,tv_amount;
	/**
	 * Character limit for the text box: 10 for nickname, 45 for signature, 0 otherwise; used by
	 * the counter and by save validation.
	 */
	private int maxsize = 0;
	private LinearLayout max_size_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hpupdate);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		// initData must run before initView, because initView branches on homepageSet and prefills
		// from content.
		initData();// 获得数据
		initView();// 界面填充
		// 布局背景切换
		Boy_RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The selected state on the two images works as a radio pair: after any tap
				// exactly one is selected.
				boy_img.setSelected(true);
				girl_image.setSelected(false);
				sexInt = 1;
			}
		});
		Girl_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boy_img.setSelected(false);
				girl_image.setSelected(true);
				sexInt = 2;
			}
		});
	}

	private void initData() {
		// Defaults to 0 when the extra is absent, which matches none of the handled cases.
		homepageSet = getIntent().getIntExtra("homepageSet", 0);
		// May be null; initView sets the text only when it is non-empty.
		content = getIntent().getStringExtra("content");
	}

	private void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		right_text = (TextView) findViewById(R.id.right_text);
		left_RL = findViewById(R.id.left_RL);
		right_RL = findViewById(R.id.right_RL);
		right_text.setText("保存");
		left_RL.setVisibility(View.VISIBLE);
		repair_ET = (EditText) this.findViewById(R.id.repair_ET);
		Boy_RL = (RelativeLayout) this.findViewById(R.id.Boy_RL);
		Girl_RL = (RelativeLayout) this.findViewById(R.id.Girl_RL);
		repair_RL = (RelativeLayout) this.findViewById(R.id.repair_RL);
		boy_img = (ImageView) this.findViewById(R.id.boy_img);
		girl_image = (ImageView) this.findViewById(R.id.girl_image);
		tv_max_line = (TextView) this.findViewById(R.id.tv_max_line);
		tv_amount = (TextView) this.findViewById(R.id.tv_amount);
		max_size_ll = (LinearLayout) this.findViewById(R.id.max_size_ll);
		if (StringUtils.isNotEmpty(content)) {
		repair_ET.setText(content);
		}
		// Nickname and signature show the text box with a length counter; gender hides the text
		// box and shows the two option rows.
		switch (homepageSet) {
		case 19:// 编辑昵称
			max_size_ll.setVisibility(View.VISIBLE);
			top_tittle.setText("更换昵称");
			tv_max_line.setText("昵称不能超过10个字符,支持中英文、数字、下划线");
			maxsize = 10;
			break;
		case 20:
			top_tittle.setText("修改性别");
			repair_RL.setVisibility(View.GONE);
			Boy_RL.setVisibility(View.VISIBLE);
			Girl_RL.setVisibility(View.VISIBLE);
			break;
		case 21:
			max_size_ll.setVisibility(View.VISIBLE);
			top_tittle.setText("修改个人签名");
			tv_max_line.setText("签名最多不能超过45个字");
			maxsize = 45;
			break;
		}
		/** EditText的内容监听 **/
		repair_ET.addTextChangedListener(new TextWatcher() {
			private CharSequence temp; // 监听前的文本

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				// Shows the current length over the limit, e.g. 12 characters while editing a
				// nickname gives "12/10"; typing past the limit is not blocked, only rejected on
				// save.
				tv_amount.setText(temp.length() + "/" + maxsize);

			}
		});
		// Sets the counter for the prefilled text, since the watcher fires only on later edits.
		tv_amount.setText(repair_ET.getText().length() + "/" + maxsize);

		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		right_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog exists before validation, so each rejection path has to dismiss it.
				popupWindow = ProgressBarHelper.createWindowsBar(HpUpdateActivity.this);
				switch (homepageSet) {
				case 19:// 编辑昵称
					nicknameString = repair_ET.getText().toString().trim();
					if (StringUtils.isEmpty(nicknameString)) {
						AlertHelper.create1BTAlert(HpUpdateActivity.this,
								"未填写内容");
						popupWindow.dismiss();
					} else if (nicknameString.length() > maxsize) {
						popupWindow.dismiss();
						AlertHelper.create1BTAlert(HpUpdateActivity.this,
								"文字已超出");
					} else {
						upDateCenter();
					}
					break;
				case 20:// 编辑性别
					// Saving gender is refused until one of the rows has been tapped.
					if (sexInt == 0) {
						AlertHelper
								.create1BTAlert(HpUpdateActivity.this, "未选择性别");
						popupWindow.dismiss();
					}else{
						upDateCenter();
					}
					break;
				case 21:// 编辑格言
					mottoString = repair_ET.getText().toString().trim();
					if (StringUtils.isEmpty(mottoString)) {
						AlertHelper
								.create1BTAlert(HpUpdateActivity.this, "未填写内容");
						popupWindow.dismiss();
					} else if (mottoString.length() > maxsize) {
						popupWindow.dismiss();
						AlertHelper.create1BTAlert(HpUpdateActivity.this,
								"文字已超出");
					} else {
						upDateCenter();
					}
					break;
				default:
					break;
				}

			}
		});
	}

	@Override
	public void onBackPressed() {
		// Codes 14 and 15 set their code as the result and finish before the default back handling
		// runs; other codes only go back.
		switch (homepageSet) {
		case 14:
			setResult(14);
			finish();
			break;
		case 15:
			setResult(15);
			finish();
			break;
		default:
			break;
		}
		super.onBackPressed();
	}



	/**
	 * 修改用户信息
	 **/
	private void upDateCenter() {
		// Sends nickname, signature and gender together in one edit request, with sexInt as a
		// decimal string.
		MyNet.Inst().useredit(HpUpdateActivity.this, token, merchant_id,
				nicknameString, mottoString, sexInt + "", new ApiCallback() {
					@Override
					public void onDataSuccess(JSONObject data) {
						popupWindow.dismiss();
						AlertHelper.create1BTAlert(HpUpdateActivity.this,data.getString("msg"));
						// Reuses the launching intent as result data, adding only the edited value
						// under a field-specific key.
						Intent intent = getIntent();
						switch (homepageSet) {
						case 19:// 编辑昵称
							intent.putExtra("nicknameString", nicknameString);
							setResult(19, intent);
							finish();
							break;
						case 20:// 编辑性别
							// Gender goes back as the string "1" or "2" under "sexInt".
							intent.putExtra("sexInt", sexInt+"");
							setResult(20, intent);
							finish();
							break;
						case 21:// 编辑格言
							intent.putExtra("mottoString", mottoString);
							setResult(21, intent);
							finish();
							break;
						default:
							break;
						}
					}

					@Override
					public void onDataError(JSONObject data) {
						popupWindow.dismiss();
						AlertHelper.create1BTAlert(HpUpdateActivity.this,data.getString("msg"));
					}

					@Override
					public void onNetError(String data) {
						popupWindow.dismiss();
						AlertHelper.create1BTAlert(HpUpdateActivity.this,data);
					}
				});
	}
}
