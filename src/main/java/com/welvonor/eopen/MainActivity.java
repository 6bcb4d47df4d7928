/*
 * Hosts the app's four-tab main screen. onCreate reads the logged-in user's data from MyApp, opens
 * the message screen when launched with the isPush extra, starts the Rong IM client and binds the
 * merchant for Youke chat, then builds the tabs, wires the bottom bar and registers two receivers.
 * Each bottom-bar radio button switches the TabHost by tag, so the tags given in initTab must
 * match those used in the click handlers and in bReceiver. The receivers update the chat badge,
 * the topic dot and tab-bar visibility from broadcasts, and onDestroy unregisters both. A plus
 * button shows a full-screen popup that dims the window while it is open.
 */
package com.welvonor.eopen;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.torvero.android.yst.YoukeApi;
import com.welvonor.eopen.adapter.MyFragmentAdapter;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.UpdateInfo;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.ui.find.AddStoryActivity;
import com.welvonor.eopen.ui.find.TopicMainActivity;
import com.welvonor.eopen.ui.im.ChatMainActivity;
import com.welvonor.eopen.ui.message.MessageActivity;
import com.welvonor.eopen.ui.mine.UserMainActivity;
import com.welvonor.eopen.ui.shop.product.AddGoodsActivity;
import com.umeng.analytics.MobclickAgent;

import io.rong.imlib.RongIMClient;

import java.io.File;
import java.util.List;
import java.util.Set;

public class MainActivity extends TabActivity
{
	/**
	 * 消息更新广播
	 * 改变各种小圆点的值
	 */
	public static final String ACTION_UPDATEUI = "action.allNumUI";
	// 忧客消息数目
	private TextView youke_num;
	private View tab_RL;
	private RadioButton main_tab_shop, main_tab_contact, main_tab_friend,
			main_tab_user;
	/**
	 * Height in pixels of the bottom tab bar, written by the first global layout pass in initView;
	 * it stays 0 until that pass has run.
	 */
	public static int heightOffset;
	private AlertDialog alert;
	private List<Fragment> list;
	private MyFragmentAdapter adapter;
	private UpdateInfo updateInfo;
	private LayoutInflater inflater;
	private String token;
	private String login_name;
	private String merchant_id;
	private String user_id;
	private MyApp myApp;
	private int newNum;
	private int defaultNum;
	private View topic_dot;
	String[] getTagArray;
	private SharedPreferences sp;
	private Boolean isPush = false;
	private View rl_main_plus;
	private PopupWindow pop;
	private View view;
	private File file;
	public Set<String> tagSet;

	TabHost tabHost;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		inflater = LayoutInflater.from(this);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		login_name = myApp.getLogin_name();
		user_id = myApp.getUser_id();
		MyApp.addActivity(this);
		// When launched with isPush true, MessageActivity is started straight away, on top of this
		// screen, before the tabs are even built.
		isPushMessage = getIntent().getBooleanExtra("isPush", false);
		if (isPushMessage)
		{
			Intent intent = new Intent(MainActivity.this, MessageActivity.class);
			startActivity(intent);
		}
		// Any exception from starting the IM client is printed and swallowed, so the rest of
		// onCreate still runs.
		try
		{
			RongIMClient.getInstance();
			RongIMClient.init(this, "YOUR_RONG_APP_KEY");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// 忧客点对点聊天：绑定登录的商家（新的登录与保持的登录都从这里进入；退出登录时 SettingActivity 解绑）
		YoukeApi.getInstance(this).bindUid(myApp.getOwner_id(), myApp.getMerchant_Name(), myApp.getUserlogo(),
				myApp.getMobile(), "", "", "", null);
		// Order matters: initView looks up youke_num, topic_dot and tab_RL, which both receivers
		// write to, so the receivers are only registered after it.
		initTab();
		initView();
		initReceiver();
		MyApp.ShowUpdate = false;
	}

	private void initTab()
	{
		// The tags "shop", "market", "friend" and "user" are the keys that setCurrentTabByTag uses
		// elsewhere; the "market" tag hosts ChatMainActivity.
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.addTab(tabHost
				.newTabSpec("shop")
				.setIndicator("shop")
				.setContent(new Intent(MainActivity.this, ShopMainActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("market")
				.setIndicator("market")
				.setContent(
						new Intent(MainActivity.this, ChatMainActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("friend")
				.setIndicator("friend")
				.setContent(
						new Intent(MainActivity.this, TopicMainActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("user")
				.setIndicator("user")
				.setContent(new Intent(MainActivity.this, UserMainActivity.class)));
	}
	/**
	 * broadcastReceiver is registered on this activity for ACTION_UPDATEUI, while bReceiver is
	 * registered on the application context for the "com.welvonor.eopen.broadcast" action.
	 * onDestroy must unregister each from the same context it was registered on.
	 */
	private void initReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_UPDATEUI);
		// 注册广播
		broadcastReceiver = new UpdateUIBroadcastReceiver();
		registerReceiver(broadcastReceiver, filter);
		// 广播接收刷新信息
		IntentFilter intentFilter = new IntentFilter(
				"com.welvonor.eopen.broadcast");
		getApplicationContext().registerReceiver(bReceiver, intentFilter);
	}
	/**
	 * 获取消息，准备小圆点
	 */
	private class UpdateUIBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Maps the count to the badge: 0 hides it, 100 or more shows "99+" (150 gives "99+"),
			// and anything else shows the number itself (7 gives "7").
			newNum = intent.getExtras().getInt("newNum");
			if (newNum == 0)
			{
				youke_num.setVisibility(View.GONE);
			} else if (newNum >= 100)
			{
				youke_num.setVisibility(View.VISIBLE);
				youke_num.setText("99+");
			} else
			{
				youke_num.setVisibility(View.VISIBLE);
				youke_num.setText(newNum + "");
			}

		}
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		getApplicationContext().unregisterReceiver(bReceiver);
	}
	UpdateUIBroadcastReceiver broadcastReceiver;
	private void initView()
	{
		rl_main_plus = findViewById(R.id.rl_main_plus);
		rl_main_plus.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popupWindow(v);
			}
		});
		tab_RL = findViewById(R.id.console_line_bottom);
		topic_dot = findViewById(R.id.topic_dot);
		main_tab_shop = (RadioButton) findViewById(R.id.main_tab_shop);
		main_tab_contact = (RadioButton) findViewById(R.id.main_tab_contact);
		main_tab_friend = (RadioButton) findViewById(R.id.main_tab_friend);
		main_tab_user = (RadioButton) findViewById(R.id.main_tab_user);
		youke_num = (TextView) findViewById(R.id.youke_num);
		main_tab_shop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				tabHost.setCurrentTabByTag("shop");
			}
		});
		main_tab_contact.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				tabHost.setCurrentTabByTag("market");
			}
		});
		main_tab_friend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Opening the topic tab clears its dot, the same as the TYPE_GO_TOPIC case in
				// bReceiver.
				topic_dot.setVisibility(View.GONE);
				tabHost.setCurrentTabByTag("friend");
			}
		});
		main_tab_user.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				tabHost.setCurrentTabByTag("user");
			}
		});
		// 记录底部栏高度，只取一次
		ViewTreeObserver vto = tab_RL.getViewTreeObserver();
		// The bar's height is only known after layout, so it is read during the first global
		// layout pass and the listener then removes itself. Before Jelly Bean, only the older
		// removeGlobalOnLayoutListener name exists, hence the version check.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				heightOffset = tab_RL.getHeight();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				{
					tab_RL.getViewTreeObserver().removeGlobalOnLayoutListener(
							this);

				} else
				{
					tab_RL.getViewTreeObserver().removeOnGlobalLayoutListener(
							this);
				}
			}
		});
	}
	public void popupWindow(View v)
	{
		// The popup and its view are built on the first call and reused, so later calls only show
		// it again. Each call still sets a new background drawable and dismiss listener, and dims
		// the window to half alpha until the popup is dismissed.
		if (pop == null)
		{
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.pop_main_plus, null);
			view.findViewById(R.id.rl_main_cross).setOnClickListener(
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// The close button restores full alpha itself; the dismiss listener
							// also does this, so alpha returns to 1 whichever way the popup
							// closes.
							pop.dismiss();
							backgroundAlpha(1f);
						}
					});
			view.findViewById(R.id.addGoods_IV).setOnClickListener(
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(MainActivity.this,
									AddGoodsActivity.class);
							startActivity(intent);
							pop.dismiss();
						}
					});
			view.findViewById(R.id.addStory_IV).setOnClickListener(
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(MainActivity.this,
									AddStoryActivity.class);
							intent.putExtra("is_main", true);
							startActivity(intent);
							pop.dismiss();
						}
					});
			pop = new PopupWindow(view,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		}
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		backgroundAlpha(0.5f);
		pop.setOnDismissListener(new popOnDismissListener());
	}
	/**
	 * 设置窗口背景透明度
	 */
	public void backgroundAlpha(float bgAlpha)
	{
		// Sets the alpha of this activity's whole window: 0.5 makes it half transparent while the
		// popup is up, and 1 restores it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setAttributes(lp);
	}
	class popOnDismissListener implements PopupWindow.OnDismissListener
	{
		public void onDismiss()
		{
			backgroundAlpha(1f);
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	Boolean isPushMessage = false;
	
	/**
	 * 按返回键时回到系统桌面，不退出应用
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Back never reaches the default handler, so this activity is not finished. Only the first
		// key-down (repeat count 0) starts the home screen as a new task. Every Back event,
		// including key-up and repeats, is consumed by returning true.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0)
			{
				Intent intent = new Intent(Intent.ACTION_MAIN);
				// 设置新任务标志
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// 添加一个分类
				intent.addCategory(Intent.CATEGORY_HOME);
				// 然后通过隐式意图去调用系统的桌面。
				startActivity(intent);
			}
			return true;
		} else
		{
			return super.dispatchKeyEvent(event);
		}
	}
	/**
	 * 接收通知和刷新数据
	 */
	private BroadcastReceiver bReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			// An intent without a type extra reads as BroadcastDefine.TYPE_NONE.
			int type = intent.getIntExtra("type", BroadcastDefine.TYPE_NONE);
			switch (type)
			{
				case BroadcastDefine.TYPE_FINISH_MAIN:
					finish();
					break;
				case BroadcastDefine.TYPE_ATME_YES:
					topic_dot.setVisibility(View.VISIBLE);
					break;
				case BroadcastDefine.TYPE_ATME_NO:
					topic_dot.setVisibility(View.GONE);
					break;
				// Checks the topic radio button so the bar matches the tab being shown, then
				// switches to that tab and broadcasts TYPE_TOPIC_REFRESH with manage_type 4.
				case BroadcastDefine.TYPE_GO_TOPIC:
					topic_dot.setVisibility(View.GONE);
					main_tab_friend.setChecked(true);
					tabHost.setCurrentTabByTag("friend");
					Intent gIntent = BroadcastDefine.createIntent(BroadcastDefine.TYPE_TOPIC_REFRESH);
					gIntent.putExtra("manage_type", 4);
					sendBroadcast(gIntent);
					break;
				case BroadcastDefine.TYPE_TAB_SHOW:
					tab_RL.setVisibility(View.VISIBLE);
					break;
				case BroadcastDefine.TYPE_TAB_DISMISS:
					if (tab_RL.getVisibility() == View.VISIBLE)
					{
						tab_RL.setVisibility(View.GONE);
					}
					break;
				default:
					break;
			}
		}
	};
}
