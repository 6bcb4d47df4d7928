/*
 * Shows one on/off switch for either gift giving or the wish list, chosen by the intent extra
 * "type" (1 or 2), and saves the switch state in shared preferences. initView sets the title,
 * label, matching hint text and image for that type, sets the switch from MyApp's stored state,
 * and then attaches a listener that commits each toggle under "Present_state" or "Wish_state".
 * With any other type, the views stay as laid out and toggles store nothing.
 */
package com.welvonor.eopen.ui.mine;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.view.SwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 送礼开关&心愿清单开关
 * 
 */
public class PresentOrWishActivity extends BaseActivity {
	private TextView top_tittle;
	private View left_RL;
	private SharedPreferences sp;
	private MyApp myApp;
	private SwitchButton switch_present_or_wish;// 开关
	private TextView tv_present_or_wish;// 类型
	private TextView tv_present_present_or_wish;
	private TextView tv_wish_present_or_wish;
	/**
	 * Defaults to 0 when the extra is absent, which matches neither case.
	 */
	private int type;// 传来的类型
	private ImageView iv_present_or_wish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_present_or_wish);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		type = getIntent().getIntExtra("type", 0);
		initView();
	}

	
	
	/**
	 * 初始化
	 */
	private void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		left_RL = findViewById(R.id.left_RL);
		tv_present_or_wish = (TextView) findViewById(R.id.tv_present_or_wish);
		switch_present_or_wish = (SwitchButton) findViewById(R.id.switch_present_or_wish);
		tv_present_present_or_wish = (TextView) findViewById(R.id.tv_present_present_or_wish);
		tv_wish_present_or_wish = (TextView) findViewById(R.id.tv_wish_present_or_wish);
		iv_present_or_wish = (ImageView) findViewById(R.id.iv_present_or_wish);
		switch (type) {
		case 1:
			// 送礼
			top_tittle.setText("送礼");
			tv_present_or_wish.setText("送礼开关");
			tv_present_present_or_wish.setVisibility(View.VISIBLE);
			tv_wish_present_or_wish.setVisibility(View.GONE);
			// The switch is set here before its listener is attached further down, so setting the
			// initial state writes nothing to preferences.
			switch_present_or_wish.setChecked(myApp.getPresent_state());
			ImageLoader.getInstance().displayImage("drawable://2130837965", iv_present_or_wish);
			break;
		case 2:
			// 心愿清单
			top_tittle.setText("心愿清单");
			tv_present_or_wish.setText("心愿清单开关");
			tv_present_present_or_wish.setVisibility(View.GONE);
			tv_wish_present_or_wish.setVisibility(View.VISIBLE);
			switch_present_or_wish.setChecked(myApp.getWish_state());
			ImageLoader.getInstance().displayImage("drawable://2130837974", iv_present_or_wish);
			break;

		default:
			break;
		}
		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		switch_present_or_wish
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// Both branches write the same key for the type, with the value equal to
						// isChecked; commit saves synchronously before the listener returns.
						if (isChecked) {
							switch (type) {
							case 1:
								// 送礼
								sp.edit().putBoolean("Present_state", true)
										.commit();
								break;
							case 2:
								//心愿
								sp.edit().putBoolean("Wish_state", true)
										.commit();
								break;

							default:
								break;
							}

						} else {
							switch (type) {
							case 1:
								// 送礼
								sp.edit().putBoolean("Present_state", false)
										.commit();
								break;
							case 2:
								//心愿
								sp.edit().putBoolean("Wish_state", false)
										.commit();
								break;

							default:
								break;
							}
						}
					}
				});

	}
}
