/*
 * Edits the QR description text passed in as "name" and returns it to the caller under the same
 * key with result code 0. A text watcher updates the "n/40" counter and keeps the text at 40
 * characters or fewer. Empty text is refused with an alert.
 */
package com.welvonor.eopen;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvonor.eopen.alerthelper.AlertHelper;

import org.apache.commons.lang3.StringUtils;

public class ShareSaveQrEditActivity extends BaseActivity {

	EditText name_ET;
	private TextView tv_max_line;
	private TextView tv_amount;
	private int maxsize = 40;
	Intent intent; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shareedit);
		initView();
	}
	/** 初始化界面 */
	public void initView() {
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		TextView right_text = (TextView) findViewById(R.id.right_text);
		View left_RL =  findViewById(R.id.left_RL);
		View right_RL =  findViewById(R.id.right_RL);
		top_tittle.setText("二维码文字描述");
		right_text.setText("保存");
		
		name_ET = (EditText) findViewById(R.id.name_ET);
		intent = getIntent();
		name_ET.setText(intent.getStringExtra("name"));
		System.out.println("222222"+intent.getStringExtra("name"));
		tv_max_line = (TextView) findViewById(R.id.tv_max_line);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_max_line.setText("限制40字以内");

		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// The result reuses the launching intent, so the new "name" extra overwrites the one that
		// came in.
		right_RL.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if (StringUtils.isNotEmpty(name_ET.getText())) {
					
					intent.putExtra("name", name_ET.getText().toString());
					setResult(0, intent);
					finish();
					
				} else {
					AlertHelper.create1BTAlert(ShareSaveQrEditActivity.this, "内容不能为空");
				}
			}
			
		});
		
		name_ET.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				temp = arg0;
				if (temp.length() > maxsize) {
					name_ET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxsize) });
					name_ET.setSelection(maxsize);
					tv_amount.setText(maxsize + "/" + maxsize);
				} else {
					tv_amount.setText(temp.length() + "/" + maxsize);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Trims any excess left after the change, e.g. a pasted 45-character text is cut
				// back to its first 40.
				if (arg0.length() > maxsize) {
					arg0.delete(maxsize, arg0.length());
				}
			}
		});
	
	}
}
