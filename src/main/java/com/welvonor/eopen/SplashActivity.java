package com.welvonor.eopen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

/**
 * 启动页. A merchant whose login is kept (the "pass" preferences' isPass, written by
 * JPushRegisterActivity and the settings' login switch, cleared at logout) goes straight to
 * MainActivity; everyone else chooses to log in or to register.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences share = getSharedPreferences("pass", MODE_PRIVATE);
		if (share.getBoolean("isPass", false)) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_splash);
		findViewById(R.id.splash_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SplashActivity.this, LoginActivity.class));
			}
		});
		findViewById(R.id.splash_regist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SplashActivity.this, RegistActivity.class);
				intent.putExtra("passlogin", 21);
				startActivity(intent);
			}
		});
	}
}
