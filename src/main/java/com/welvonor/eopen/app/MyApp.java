/*
 * Sets up process-wide services once at start-up and serves as the shared store the screens read.
 * onCreate records the previous launch time, registers the chat message templates, sets the
 * send-order and send-product input extensions for private and group conversations, and starts the
 * chat service. Each login value is read from the must_element preferences on every call, with an
 * empty or fixed fallback, so it reflects whatever was last written there. Static fields hold the
 * registered activities and the cart for the whole process.
 */
package com.welvonor.eopen.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.torvero.android.yst.YoukeApi;
import com.welvonor.eopen.bean.QuickGoodsBean;
import com.welvonor.eopen.ui.im.RYOrderMessageProvider;
import com.welvonor.eopen.ui.im.RYProductMessageProvider;
import com.welvonor.eopen.ui.im.RYProfileNotificationMessageProvider;
import com.welvonor.eopen.ui.im.RYSendOrder;
import com.welvonor.eopen.ui.im.RYSendProduct;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The application. Holds the login values that the login and registration screens store in
 * getMustElement(), the other settings in getSettings(), the open activities and the quick-buy
 * cart (order_map).
 */
public class MyApp extends Application {

	/** 登录信息 */
	public static final String MUST_ELEMENT = "must_element";
	/** 其他设置（验证码计时等） */
	public static final String SETTINGS = "settings";

	/**
	 * Set in onCreate, so getInstance returns null until the Application has been created.
	 */
	private static MyApp instance;

	/**
	 * Filled through addActivity, which skips an activity already in the list, so that
	 * killActivity can finish them all together.
	 */
	private static List<Activity> activityList = new LinkedList<Activity>();

	/** 快速下单选中的商品 */
	public static Map<String, QuickGoodsBean> order_map = new HashMap<String, QuickGoodsBean>();

	/** 是否提示版本更新 */
	public static boolean ShowUpdate = true;

	/** 微信授权从哪里发起：1 登录，2 注册 */
	private int wx_from;

	/** 上次启动的时间（秒），@我的查询从这里开始 */
	private String lastTime;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		SharedPreferences sp = getMustElement();
		// The previous launch's stamp is read before it is overwritten, so getLastTime gives the
		// prior start; the first launch gets "0".
		lastTime = sp.getString("last_time", "0");
		// The stamp is in whole seconds, e.g. 12345678 ms becomes "12345". commit writes
		// synchronously, so the stamp is saved before start-up continues.
		sp.edit().putString("last_time", String.valueOf(System.currentTimeMillis() / 1000)).commit();
		// 融云：商品、订单消息的显示，以及会话输入栏的发送商品、发送订单
		RongIM.registerMessageTemplate(new RYOrderMessageProvider());
		RongIM.registerMessageTemplate(new RYProductMessageProvider());
		RongIM.registerMessageTemplate(new RYProfileNotificationMessageProvider());
		// The same two extensions, sending an order and sending a product, are set for both
		// private and group conversations.
		InputProvider.ExtendProvider[] plugins = new InputProvider.ExtendProvider[] {
				new RYSendOrder(RongContext.getInstance()), new RYSendProduct(RongContext.getInstance()) };
		RongIM.getInstance().resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, plugins);
		RongIM.getInstance().resetInputExtensionProvider(Conversation.ConversationType.GROUP, plugins);
		// 忧客点对点聊天：启动（注册本机、连接服务器）；登录的商家在 MainActivity 绑定
		YoukeApi.getInstance(this).onAppStart(getPackageName());
	}

	public static MyApp getInstance() {
		return instance;
	}

	public static void addActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/** 关闭所有加入的Activity */
	public static void killActivity() {
		// Finishes only the activities not already finishing, then empties the list so later
		// addActivity calls start fresh.
		for (Activity activity : activityList) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}

	public SharedPreferences getMustElement() {
		return getSharedPreferences(MUST_ELEMENT, Context.MODE_PRIVATE);
	}

	public SharedPreferences getSettings() {
		return getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
	}

	public String getToken() {
		// Each getter reads the preferences on every call and returns "" when the key was never
		// stored, e.g. before login.
		return getMustElement().getString("token", "");
	}

	public String getMerchant_id() {
		return getMustElement().getString("merchant_id", "");
	}

	public String getOwner_id() {
		return getMustElement().getString("owner_id", "");
	}

	public String getUser_id() {
		return getMustElement().getString("user_id", "");
	}

	public String getUserName() {
		return getMustElement().getString("username", "");
	}

	public String getMobile() {
		return getMustElement().getString("mobile", "");
	}

	public String getLogin_name() {
		return getMustElement().getString("login_name", "");
	}

	public String getMerchant_Name() {
		return getMustElement().getString("merchant_name", "");
	}

	public String getShoplogo() {
		return getMustElement().getString("shoplogo", "");
	}

	public String getUserlogo() {
		return getMustElement().getString("userlogo", "");
	}

	/** 销售统计：1 自营，2 代销 */
	public String getData_type() {
		// Returns "2" when nothing was stored.
		return getMustElement().getString("data_type", "2");
	}

	public boolean getPush() {
		// Push defaults to on; the wish, present and buy-order flags below default to off.
		return getMustElement().getBoolean("pushBoolean", true);
	}

	public boolean getWish_state() {
		return getMustElement().getBoolean("Wish_state", false);
	}

	public boolean getPresent_state() {
		return getMustElement().getBoolean("Present_state", false);
	}

	public boolean getBuyOrder() {
		return getMustElement().getBoolean("Buy_Order", false);
	}

	public String getLogisticsCompanyId() {
		return getMustElement().getString("logistics_company_id", "");
	}

	public String getLogisticsCompanyName() {
		return getMustElement().getString("logistics_company_name", "");
	}

	public String getLastTime() {
		// Fixed for the life of the process: it is set once in onCreate and not updated by later
		// writes to last_time.
		return lastTime;
	}

	public void setwx_from(int wx_from) {
		this.wx_from = wx_from;
	}

	public int getWx_from() {
		return wx_from;
	}

	/**
	 * Returns "" when the package manager cannot find this package.
	 */
	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
