/*
 * Edits a QR caption: the text box is prefilled from the "name" extra, a live "n/40" counter
 * tracks its length, and save hands a non-empty text of at most 40 chars back to the caller under
 * the same key.
 */
package com.welvonor.eopen.ui.shop.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.utils.StringUtils;

public class ShareSaveQrEditActivity extends BaseActivity {

	EditText name_ET;
	Intent intent;
	/**
	 * The limit counts UTF-16 chars, not bytes; 41 chars triggers the overflow alert.
	 */
	private int maxsize = 40;
	private TextView tv_max_line;
	private TextView tv_amount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shareedit);
		initView();
	}

	public void initView() {
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		TextView right_text = (TextView) findViewById(R.id.right_text);
		View left_RL = findViewById(R.id.left_RL);
		View right_RL = findViewById(R.id.right_RL);
		top_tittle.setText("二维码文字描述");
		right_text.setText("保存");
		name_ET = (EditText) findViewById(R.id.name_ET);
		intent = getIntent();
		name_ET.setText(intent.getStringExtra("name"));
		tv_max_line = (TextView) findViewById(R.id.tv_max_line);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_max_line.setText("限制"+ maxsize + "字以内");
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtils.isNotEmpty(name_ET.getText())) {
					if (name_ET.getText().length() > maxsize){
						AlertHelper.create1BTAlert(ShareSaveQrEditActivity.this, "文字已超出");
					} else {
					intent.putExtra("name", name_ET.getText().toString());
					// The starting intent is reused as result data; 0 equals
					// Activity.RESULT_CANCELED, so callers must detect a save by the "name" extra,
					// as back leaves the data null.
					setResult(0, intent);
					finish();
					}
				} else {
					AlertHelper
							.create1BTAlert(ShareSaveQrEditActivity.this, "内容不能为空");
				}
			}
		});
		
		name_ET.addTextChangedListener(new TextWatcher(){
			private CharSequence temp;
			 
		    public void afterTextChanged(Editable s) { 
		    }
		 
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
		    }
		 
		    public void onTextChanged(CharSequence s, int start, int before, int count) { 
		        temp = s; 
		        tv_amount.setText(temp.length() + "/" + maxsize);
		    }
		});
		// The watcher was attached after the prefill, so it never saw that text; this seeds the
		// counter, e.g. "12/40".
		tv_amount.setText(name_ET.getText().length() + "/" + maxsize);
	}
}
