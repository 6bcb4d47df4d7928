/*
 * Edits the name of one product group. The group id, name and goods count arrive as intent extras,
 * the edit field is capped at six characters, and its text is copied live into the preview row.
 * Saving sends the trimmed name with UpdateGroup behind a progress dialog; after a success the
 * user confirms the server message and the screen finishes. Every exit returns result code 110
 * with is_success, which is true only after a successful save.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;

import org.apache.commons.lang3.StringUtils;

/*
 * 编辑分类名称
 */
public class EditClassifyNameActivity extends BaseActivity {
	private TextView right_text, tv_group_name, tv_goods_num;
	private EditText classifyName_ET;
	private View right_RL, left_RL, choose_RL;
	private String group_name, classify_name, group_num, group_id;
	private String tiltle, product_ids;
	private SharedPreferences sp;
	private MyApp myApp;
	private String merchant_id, token;
	private Dialog windowsBar;
	/**
	 * is_success stays false until UpdateGroup succeeds, so backing out without saving reports no
	 * change.
	 */
	private Boolean is_success = false, is_create;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fillclassify);
		initData();
		initView();
	}

	private void initData() {
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		MyApp.addActivity(this);
		group_id = getIntent().getStringExtra("group_id");
		group_name = getIntent().getStringExtra("group_name");
		group_num = getIntent().getStringExtra("group_num");
		tiltle = getIntent().getStringExtra("tiltle");
		is_create = getIntent().getBooleanExtra("is_create", false);
	}

	private void initView() {
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		left_RL = findViewById(R.id.left_RL);
		right_RL = findViewById(R.id.right_RL);
		choose_RL = findViewById(R.id.choose_RL);
		right_text = (TextView) findViewById(R.id.right_text);
		top_tittle.setText(tiltle);
		right_text.setText("保存");
		choose_RL.setVisibility(View.GONE);
		tv_group_name = (TextView) findViewById(R.id.tv_group_name);
		tv_goods_num = (TextView) findViewById(R.id.tv_goods_num);
		classifyName_ET = (EditText) findViewById(R.id.classifyName_ET);
		// Limits input to six characters, pasted text included, since the filter applies to every
		// change.
		classifyName_ET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		classifyName_ET.setText(group_name);
		// Only an incoming name fills the preview and moves the cursor to the end. With no name,
		// the fields keep their layout text.
		if (StringUtils.isNotEmpty(group_name)) {
			tv_group_name.setText(group_name);
			classifyName_ET.setText(group_name);
			tv_goods_num.setText(group_num);
			classifyName_ET.setSelection(classifyName_ET.getText().length());
		}
		classifyName_ET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the preview name in step with every edit, without trimming.
				if (s != null) {
					tv_group_name.setText(s.toString());
				} else {
					tv_group_name.setText("");
				}
			}
		});
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("is_success", is_success);
				setResult(110, intent);
				finish();
			}
		});
		right_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Because of the trim, a name of only spaces counts as empty and is refused with
				// an alert.
				classify_name = classifyName_ET.getText().toString().trim();
				if (StringUtils.isNotEmpty(classify_name)) {
					windowsBar = null;
					windowsBar = ProgressBarHelper.createWindowsBar(EditClassifyNameActivity.this);
					UpdateGroup(classify_name);
				} else {
					AlertHelper.create1BTAlert(EditClassifyNameActivity.this, "名称不能为空");
				}
			}
		});
	}

	/**
	 * Each of the three outcomes dismisses the progress dialog, if it is still showing, before the
	 * alert appears.
	 */
	private void UpdateGroup(String classify_name) {
		MyNet.Inst().UpdateGroup(this, token, merchant_id, classify_name, group_id, new ApiCallback() {
			@Override
			public void onNetError(String data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				AlertHelper.create1BTAlert(EditClassifyNameActivity.this, "网络错误，保存失败");
			}

			@Override
			public void onDataSuccess(JSONObject data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				is_success = true;
				// The screen finishes only when the user confirms the message. Cancelling leaves
				// it open with is_success already true.
				AlertHelper.create1BTAlert(EditClassifyNameActivity.this, data.getString("msg"), new AlertCallback() {
					@Override
					public void onConfirm(String data) {
						Intent intent = new Intent();
						intent.putExtra("is_success", is_success);
						setResult(110, intent);
						finish();
					}

					@Override
					public void onCancel() {
					}
				});
			}

			@Override
			public void onDataError(JSONObject data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				AlertHelper.create1BTAlert(EditClassifyNameActivity.this, data.getString("msg"));
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Gives the same result as the back arrow, so the manager screen reloads only after a
		// successful save.
		Intent intent = new Intent();
		intent.putExtra("is_success", is_success);
		setResult(110, intent);
		finish();
		super.onBackPressed();
	}

}
