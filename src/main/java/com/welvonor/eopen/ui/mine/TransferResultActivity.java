/*
 * Shows the outcome of a finished transfer. onCreate reads the counterpart's TransferBean (extra
 * "TransferBean"), plus "tran_money" and "serial_number" string extras, into fields. initView then
 * writes the counterpart's mobile and name, the amount and the serial number into the text views.
 * Both the back area and the "完成" area close the screen.
 */
package com.welvonor.eopen.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.TransferBean;

public class TransferResultActivity extends BaseActivity {

    private LayoutInflater inflater;
	private MyApp myApp;
	private String token,merchant_id;
	private String mobile,tran_name,tran_money,serial_number;
    private TextView top_tittle;
	private View left_RL;
	private View right_RL;
	private TextView right_text;
	private TextView other_account_text;
	private TextView	other_name_conent ;
	private TextView	other_record_content ;
	private TextView	other_number_content ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_result);
		inflater = LayoutInflater.from(this);
        myApp = (MyApp) getApplicationContext();
        
        token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
        Intent intent = getIntent();
        // The bean is cast without a null check, so the launching screen must always supply
        // "TransferBean".
        if(intent!=null){
        	TransferBean bean1 = (TransferBean) intent.getSerializableExtra("TransferBean");
            bean1.getLogo();
            mobile = bean1.getMobile();
            tran_name = bean1.getName();
            
            tran_money = intent.getStringExtra("tran_money");
            serial_number = intent.getStringExtra("serial_number");
        }
        initView();
	}
	/**
	 * Reads the fields set in onCreate, so it must run after the intent has been parsed.
	 */
	private void initView() {
        top_tittle = (TextView) findViewById(R.id.top_tittle);
        left_RL = findViewById(R.id.left_RL);
		right_RL = findViewById(R.id.right_RL);
		right_text = (TextView)findViewById(R.id.right_text);
		other_account_text = (TextView)findViewById(R.id.other_account_text);
		other_name_conent = (TextView)findViewById(R.id.other_name_conent);
		other_number_content = (TextView)findViewById(R.id.other_number_content);
		other_record_content = (TextView)findViewById(R.id.other_record_content);
		
		top_tittle.setText("转账");
		right_text.setText("完成");
		other_account_text.setText(mobile);
		other_name_conent.setText(tran_name);
		// The amount uses a fullwidth yuan sign, and string concatenation turns a missing extra
		// into "￥null".
		other_number_content.setText("￥"+tran_money);
		other_record_content.setText(serial_number);
		 
        left_RL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Finishing here returns no result, so the caller gets the same outcome as pressing back.
        right_RL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
	}
}
