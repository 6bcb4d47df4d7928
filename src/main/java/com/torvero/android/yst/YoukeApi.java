/*
 * Client-side singleton on top of BaseApi that turns listener callbacks into system notifications
 * and tip screens, binds the app's login user for point-to-point chat, and opens the chat screens.
 * onAppStart registers the tips callback, the notification callback and a location hook, and only
 * then hands over to the base class. Both notification paths read sound and vibrate switches from
 * stored XML settings; when an INotiSoundVibrate is set, its values override those settings and
 * are written back. Binding and unbinding clear the goods cache and notifications, then send a
 * hidden unbind message. The chat screens open only after hasRegSucess passes and a uid is bound.
 */
package com.torvero.android.yst;

import android.content.Context;
import android.content.Intent;

import com.amap.api.location.AMapLocation;
import com.torvero.android.yst.libs.amap.AMapLoc;
import com.torvero.android.yst.ui.chat.ActivityChat;
import com.torvero.android.yst.ui.tips.ActivityTips;
import com.torvero.android.yst.ui.users.ActivityChatList;
import com.torvero.android.yst.ui.utils.NotificationManagerUtil;
import com.torvero.yst.api.BaseApi;
import com.torvero.yst.api.Const;
import com.torvero.yst.dao.Chat_BindDao;
import com.torvero.yst.dao.Chat_GetOPInfoDao;
import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.listener.NotiListener;
import com.torvero.yst.listener.TipsListener;
import com.torvero.yst.utils.DateUtils;
import com.torvero.yst.utils.JustRunUtils;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.Md5Util;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.XmlUtils;
import com.torvero.yst.xmpp.XmppLogin;

import java.text.ParseException;

/**
 * 用户端（app）接口文件，开发者通过API来和服务器进行交互，可以达到点对点聊天和接受消息的目的
 */
public class YoukeApi extends BaseApi {
	/**
	 * 通知栏id（不能重）
	 */
	public static int notiId = NotificationManagerUtil.notiId;
	/**
	 * Tip notifications put tips_notiId plus their kind into the clearNotiId extra, so kind 1
	 * gives notiId + 1000 and kind 2 gives notiId + 1001, away from the chat notiId.
	 */
	public static int tips_notiId = NotificationManagerUtil.notiId + 999;

	/**
	 * When true, showRegTips returns without showing anything; set and reset only through
	 * setHasRegUserInfo and setUnRegUserInfo.
	 */
	protected boolean mHasRegUserInfo;// 是否有用户信息传到服务器

	protected YoukeApi(Context context) {
		super(context);
	}

	/**
	 * Reuses the shared BaseApi instance when it is already a YoukeApi and replaces its context
	 * with the one passed, so mContext is always the latest caller's context. Otherwise it creates
	 * a new one inside a class lock, rechecking first so two racing callers build only one.
	 */
	public static YoukeApi getInstance(Context context) {
		if (instance != null && (instance instanceof YoukeApi)) {
			instance.mContext = context;
		} else {
			synchronized (YoukeApi.class) {
				if (instance == null || !(instance instanceof YoukeApi)) {
					instance = new YoukeApi(context);
				}
			}
		}
		return (YoukeApi) instance;
	}

	private boolean mHasOpenApp = false;// 是否已打开应用

	@Override
	public void onAppStart(String comId) {
		if (Const.debug) {
			initError();
		}
		// Order matters: the flag is set, then the tips and notification callbacks are registered,
		// then the location hook, all before super.onAppStart runs.
		setHasOpenApp(true);
		// 设置自定义业务代码
		initActNoti();
		initSysNoti();
		// 设置定位
		getInstance(mContext).setListenerLocal(new LocalListener() {
			@Override
			public void onExec(LocalListener localListener) {
				// initLocal starts an AMap location request and reports the first fix to the
				// listener passed in here; this listener's own onSucess does nothing.
				initLocal(localListener);
			}

			@Override
			public void onSucess(double latitude, double longitude,
					String address) {

			}
		});
		// Called last so the base start-up runs with every callback above already in place.
		super.onAppStart(comId);
	}

	private void setHasOpenApp(boolean openApp) {
		this.mHasOpenApp = openApp;
	}

	public boolean isHasOpenApp() {
		return mHasOpenApp;
	}

	// 注册消息回调，显示通知栏
	public void initSysNoti() {

		// A callback with null or empty content prints an error and posts nothing; clear cancels
		// notifications through clearNotification.
		NotiListener.setNotiListener(new NotiListener.INotiCallback() {

			@Override
			public void noti(String from, String fromMD5User, String fromName,
					String content, NotiListener.Noti_type notiType) {
				if (content != null && content.length() > 0) {
					showNotification(mContext, from, fromMD5User, fromName,
							content, notiType);
				} else {
					System.out.println("错误： 内容为空！");
				}
			}

			@Override
			public void clear() {
				clearNotification(mContext);
			}
		});
	}

	private void initError() {
	}

	/**
	 * 显示系统通知
	 * 
	 * @param context
	 * @param sendUserId
	 * @param fromMD5User
	 * @param sendUserName
	 * @param message
	 * @param notiType
	 */
	public void showNotification(Context context, String sendUserId,
			String fromMD5User, String sendUserName, String message,
			NotiListener.Noti_type notiType) {
		String cName = context.getString(ResUtils.getStringId(context,
				"yst_app_name"));
		Intent intent = new Intent(context, ActivityChat.class);

		// The sender id is stored under both "no" and "sendUserId"; "touid" carries the MD5 user
		// key.
		intent.putExtra("no", sendUserId);
		intent.putExtra("name", sendUserName);
		intent.putExtra("sendUserId", sendUserId);
		intent.putExtra("touid", fromMD5User);

		intent.putExtra("online", "1");
		intent.putExtra("clearNotiId", YoukeApi.notiId);
		Lg.debug("  _____Send to notification intent:" + sendUserId + ","
				+ sendUserName + "," + message);

		// Extra "1" is "0" for senders whose id starts with "op" or for CHAT_SERVER messages,
		// otherwise "1"; e.g. sender "op12" gives "0", sender "u5" of another type gives "1".
		if (sendUserId.startsWith("op")
				|| notiType == NotiListener.Noti_type.CHAT_SERVER) {
			intent.putExtra("1", "0");
		} else {
			intent.putExtra("1", "1");
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// 通知开关-----------
		String _sound = XmlUtils.getFromXml(mContext, "sound", "1");
		String _vibrate = XmlUtils.getFromXml(mContext, "vibrate", "1");
		// Stored switches default to "1", so a missing key means on, and any stored value other
		// than "1" means off.
		boolean sound = "1".equals(_sound);
		boolean vibrate = "1".equals(_vibrate);
		// If the interface values differ from the stored ones, they win and both keys are
		// rewritten. E.g. stored "1"/"1" with getSound false saves sound "0" and vibrate "1", and
		// posts silently with vibration.
		if (getNotiSoundVibrate() != null) {// 通知栏，控制声音、震动----------------------------
			// 读取接口信息
			boolean is_sound = getNotiSoundVibrate().getSound();
			boolean is_vibrate = getNotiSoundVibrate().getVibrate();

			if (is_sound != sound || is_vibrate != vibrate) {
				// -----变化了，更新文件设置
				sound = is_sound;
				vibrate = is_vibrate;
				if (sound) {
					XmlUtils.saveToXml(mContext, "sound", "1");
				} else {
					XmlUtils.saveToXml(mContext, "sound", "0");
				}
				if (vibrate) {
					XmlUtils.saveToXml(mContext, "vibrate", "1");
				} else {
					XmlUtils.saveToXml(mContext, "vibrate", "0");
				}
			}
		}
		// Always posts with id 0, whatever clearNotiId the intent carries.
		postPushNotification(intent, message, cName, sound, vibrate, 0);
	}

	/**
	 * 显示广罩通知
	 * 
	 * @param context
	 * @param kind
	 * @param msg
	 * @param imageFile
	 * @param href
	 */
	public void showTipsNotification(Context context, int kind, String msg,
			String imageFile, String href) {
		String cName = context.getString(ResUtils.getStringId(context,
				"yst_app_name"));
		Intent intent = new Intent(context, ActivityTips.class);

		intent.putExtra("kind", kind + "");
		intent.putExtra("msg", msg);
		intent.putExtra("img", imageFile);
		intent.putExtra("pos", href);
		// kind is 1 for registration tips and 2 for general tips, so each kind puts its own
		// clearNotiId value in the intent.
		intent.putExtra("clearNotiId", YoukeApi.tips_notiId + kind);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// 通知开关-----------
		String _sound = XmlUtils.getFromXml(mContext, "sound", "1");
		String _vibrate = XmlUtils.getFromXml(mContext, "vibrate", "1");
		boolean sound = "1".equals(_sound);
		boolean vibrate = "1".equals(_vibrate);
		// Same override-and-save rule as in showNotification; both methods share the "sound" and
		// "vibrate" keys.
		if (getNotiSoundVibrate() != null) {// 通知栏，控制声音、震动----------------------------
			// 读取接口信息
			boolean is_sound = getNotiSoundVibrate().getSound();
			boolean is_vibrate = getNotiSoundVibrate().getVibrate();

			if (is_sound != sound || is_vibrate != vibrate) {
				// -----变化了，更新文件设置
				sound = is_sound;
				vibrate = is_vibrate;
				if (sound) {
					XmlUtils.saveToXml(mContext, "sound", "1");
				} else {
					XmlUtils.saveToXml(mContext, "sound", "0");
				}
				if (vibrate) {
					XmlUtils.saveToXml(mContext, "vibrate", "1");
				} else {
					XmlUtils.saveToXml(mContext, "vibrate", "0");
				}
			}
		}
		// Also posted with id 0, like chat notifications.
		postPushNotification(intent, msg, cName, sound, vibrate, 0);
	}

	/**
	 * 显示一个通知
	 * 
	 * @param intent
	 *            跳转intent
	 * @param message
	 *            内容
	 * @param title
	 *            标题
	 * @param sound
	 *            是否有声音
	 * @param vibrate
	 *            是否震动
	 * @param NOTIFICATION_ID
	 *            通知的id
	 */
	public void postPushNotification(Intent intent, String message,
			String title, boolean sound, boolean vibrate, int NOTIFICATION_ID) {

		// Thin delegate to NotificationManagerUtil; the five-argument overload below passes id 0.
		NotificationManagerUtil.getInstance(mContext).postPushNotification(
				intent, message, title, sound, vibrate, NOTIFICATION_ID);
	}

	/**
	 * 显示一个通知
	 * 
	 * @param intent
	 *            跳转intent
	 * @param message
	 *            内容
	 * @param title
	 *            标题
	 * @param sound
	 *            是否有声音
	 * @param vibrate
	 *            是否震动
	 */
	public void postPushNotification(Intent intent, String message,
			String title, boolean sound, boolean vibrate) {
		NotificationManagerUtil.getInstance(mContext).postPushNotification(
				intent, message, title, sound, vibrate, 0);
	}

	public void clearNotification(Context context) {
		// Goes through mContext rather than the context argument.
		NotificationManagerUtil.getInstance(mContext).cancelAll();
	}

	/**
	 * 提示音与震动的开关设置(接口)
	 * 
	 * @param iSet
	 */
	public void setNotiSoundVibrate(INotiSoundVibrate iSet) {
		// Passing null makes both notification paths fall back to the stored XML switches alone.
		this.mNotiSoundVibrate = iSet;
	}

	private INotiSoundVibrate mNotiSoundVibrate;

	public INotiSoundVibrate getNotiSoundVibrate() {
		return mNotiSoundVibrate;
	}

	/**
	 * 消息提示的开关接口
	 * 
	 */
	public interface INotiSoundVibrate {
		/**
		 * 是否有声音
		 * 
		 * @return
		 */
		public boolean getSound();

		/**
		 * 是否震动
		 * 
		 * @return
		 */
		public boolean getVibrate();
	}

	public void initActNoti() {
		// Adds the callback only when the list is empty, so repeated onAppStart calls do not stack
		// duplicates.
		if (TipsListener.mActivityNotiCallbackList.size() <= 0) {
			TipsListener
			.addActivityNotiCallback(new TipsListener.IActivityNotiCallback() {

				@Override
				public void onShowTips(String stips_msg, String stips_img_url,
						String stips_href) {
					// A tip is shown if at least one of image or message is non-empty by isEmpty;
					// a null href does not block it.
					if (!isEmpty(stips_img_url) || !isEmpty(stips_msg)) {
						// 显示广罩
						showTips(stips_msg, stips_img_url, stips_href);
					}
				}

				@Override
				public void onShowRegAct(String regact_msg,
						String regact_img_url, String regact_href) {
					if (!isEmpty(regact_img_url) || !isEmpty(regact_msg)) {
						showRegTips(regact_msg, regact_img_url, regact_href);
					}
				}
			});
		}
	}

	/**
	 * True for null, whitespace-only, or the text "null" in any case after trimming; e.g. "  NULL
	 * " counts as empty.
	 */
	protected boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0
				|| "null".equalsIgnoreCase(str.trim());
	}

	/**
	 * 显示广罩---商品活动信息
	 * 
	 * @param msg
	 * @param img_src
	 * @param href_url
	 */
	public void showGoodsTips(String msg, String img_src, String href_url) {
		// Unlike showTips, this starts ActivityTips directly with kind "3" instead of posting a
		// notification; any exception is only logged.
		try {
			Lg.debug("showGoodsTips/start ActivityTips.class>>>>" + msg
					+ "," + img_src + "," + href_url);
			Intent intent = new Intent(mContext, ActivityTips.class);
			intent.putExtra("kind", "3");
			intent.putExtra("msg", msg);
			intent.putExtra("img", img_src);
			intent.putExtra("pos", href_url);

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);

		} catch (Exception e) {
			Lg.error(e);
		}
	}

	/**
	 * 显示广罩
	 * 
	 * @param msg
	 * @param img_src
	 * @param href_url
	 */
	public void showTips(String msg, String img_src, String href_url) {
		try {
			Lg.debug("showTips>>>>" + msg + "," + img_src + "," + href_url);
			// Kind 2 marks a general tip in both the intent and the clearNotiId offset.
			showTipsNotification(mContext, 2, msg, img_src, href_url);
		} catch (Exception e) {
			Lg.error(e);
		}
	}

	protected void showRegTips(String msg, String img_src, String href_url) {
		// Registration tips are suppressed once user info has been sent.
		if (mHasRegUserInfo) {
			Lg.debug("mHasRegUserInfo=true");
			return;
		}
		try {
			Lg.debug("showRegTips/start ActivityTips.class>>>>" + msg + ","
					+ img_src + "," + href_url);
			// Kind 1 marks a registration tip.
			showTipsNotification(mContext, 1, msg, img_src, href_url);
		} catch (Exception e) {
			Lg.error(e);
		}
	}

	public void setHasRegUserInfo() {
		this.mHasRegUserInfo = true;
	}

	public void setUnRegUserInfo() {
		this.mHasRegUserInfo = false;
	}

	// 网购点对点----------------------------

	/**
	 * 点对点-绑定用户英文ID
	 * 
	 * @param uid
	 */
	public void bindUid(String uid, String uname, String uimg, String tell,
			String qq, String email, String other1,
			final Yst_BaseDao.IDaoCallback callback_bind) {
		// Requires a context and a non-empty uid and uname; on a failed check it logs, prints and
		// returns, and callback_bind is never called.
		Lg.debug("点对点--绑定..." + uid);
		if (mContext == null)
			return;
		if (uid == null || uid.length() == 0) {
			Lg.error("绑定失败：用户id不能为空！");
			System.out.println("绑定失败：用户id不能为空！");
			return;
		}
		if (uname == null || uname.length() == 0) {
			Lg.error("绑定失败：用户名称不能为空！");
			System.out.println("绑定失败：用户名称不能为空！");
			return;
		}
		// Cached goods data and old notifications are cleared before the bind request, so nothing
		// from the previous user survives.
		clearGoodsCache();// 先清除商品留下的缓存信息
		clearNotification(mContext);// 先清除留下的通知

		// callback_bind receives the outcome of this post.
		Chat_BindDao.getIntance(mContext).postData(uid, uname, uimg, tell, qq,
				email, other1, callback_bind);
		// The same hidden unbind message as unBindUid is sent after the bind post starts.
		sendHideMsg("onoffline_server",
				"{\"type\":\"unbind\",\"data\":{\"sendToUser\":\"\",\"kind\":\"android\"}}");
	}

	/**
	 * 点对点--解除绑定
	 */
	public void unBindUid() {
		Lg.debug("点对点--解除绑定...");
		if (mContext == null)
			return;
		// Unbinds locally, then clears the cache and notifications like bindUid.
		Chat_BindDao.unBindUid(mContext);
		clearGoodsCache();// 重置商品留下的缓存信息
		clearNotification(mContext);// 先清除留下的通知
		sendHideMsg("onoffline_server",
				"{\"type\":\"unbind\",\"data\":{\"sendToUser\":\"\",\"kind\":\"android\"}}");
	}

	/**
	 * 清除商品相关的信息（点对点-解绑或者绑定）
	 */
	public void clearGoodsCache() {
		// Empties the stored goods and order titles.
		XmlUtils.saveToXml(mContext, "GOODS_TITLE", "");
		XmlUtils.saveToXml(mContext, "ORDER_TITLE", "");
		try {
			// Moves the last-run time of "refresh_msg_userlist" back to 1900-01-01 so the chat
			// list refresh is treated as long overdue; a parse failure is ignored.
			JustRunUtils.setJustHasRun(mContext, "refresh_msg_userlist",
					DateUtils.parseDateTime("1900-01-01"));// 允许刷新聊天界面
		} catch (ParseException e) {
		}
	}

	/**
	 * 弹出点对点聊天列表
	 */
	public void showDot2DotChatUserList() {
		Lg.debug("打开点对点列表...");
		if (mContext == null)
			return;
		// Registration is checked before binding, so an unregistered phone always gets the
		// registration message first.
		if (!hasRegSucess()) {
			showMsg("本手机还没注册到服务器，无法打开聊天列表!");
		} else if (!Chat_BindDao.isBindUid(mContext)) {
			showMsg("你的手机登录用户还没绑定到服务器哦,必须先绑定好自己的登录用户，才可以打开聊天列表!");
		} else {
			// 列表
			Intent intent = new Intent(mContext, ActivityChatList.class);
			mContext.startActivity(intent);
		}
	}

	/**
	 * 弹出点对点聊天界面
	 */
	public void showDot2DotChatUserMsg(final String withUserId) {
		Lg.debug("打开点对点聊天界面..." + withUserId);
		if (mContext == null)
			return;
		if (!hasRegSucess()) {
			showMsg("本手机还没注册到服务器，无法和对方聊天!");
		} else if (!Chat_BindDao.isBindUid(mContext)) {
			showMsg("你的手机登录用户还没绑定到服务器哦,必须先绑定好自己的登录用户，才可以和对方聊天!");
		} else {
			// 聊天
			final String md5User = Md5Util.getMD5Str(Const.comId + withUserId);

			// 先获取用户的网络信息（名称、头像）
			showLoading("");
			// The loading indicator is hidden in the callback on both success and failure.
			Chat_GetOPInfoDao.getIntance(mContext).postData(md5User,
					new Yst_BaseDao.IDaoCallback() {
						@Override
						public void exec(final boolean isSucess, Object data) {
							hideLoading();
							if (isSucess) {
								// Peer id, name and photo are read from fields on the DAO
								// singleton that the successful request filled.
								final String ret_no = Chat_GetOPInfoDao
										.getIntance(mContext).mRet_OpenfireId;
								final String ret_name = Chat_GetOPInfoDao
										.getIntance(mContext).mRet_UserName;
								final String ret_img = Chat_GetOPInfoDao
										.getIntance(mContext).mRet_UserPhoto;
								Intent intent = new Intent(mContext,
										ActivityChat.class);
								intent.putExtra("sendUserId", ret_no);
								intent.putExtra("no", ret_no);
								intent.putExtra("name", ret_name);
								intent.putExtra("img", ret_img);
								intent.putExtra("tell", "");

								intent.putExtra("online", "1");
								// Direct chats always set extra "1" to "1", unlike notification
								// taps from "op" senders.
								intent.putExtra("1", "1");

								intent.putExtra("touid", md5User);
								mContext.startActivity(intent);
							} else {
								Lg.error(data + "");
								showToast(mContext, withUserId + ":不存在，应该是没绑定到服务器!");
							}
						}
					});
		}
	}

	// -----------------------------获取经纬度和地址(start)--------------

	AMapLoc aaLoc;

	/**
	 * Never reset to true, so only the very first fix across all initLocal calls reaches a
	 * listener.
	 */
	boolean isFirstLoc = true;

	protected void initLocal(final LocalListener localListener) {
		aaLoc = new AMapLoc(mContext, new AMapLoc.AACallback() {
			@Override
			public void exec(AMapLocation amaploc, final double longitude,
					final double latitude, final String address) {
				// 第一次定位成功后回调并注销定位
				if (isFirstLoc) {
					isFirstLoc = false;
					// Logged at error level, so it is visible whenever errors are logged.
					Lg.error("高德定位成功:" + amaploc.getLatitude() + ","
							+ amaploc.getLongitude());
					if (localListener != null) {
						localListener.onSucess(latitude, longitude, address);
					}
					// Stops location updates once the first fix has been delivered.
					aaLoc.unRegLocation();
				}
			}
		});
	}

	// -----------------------------获取经纬度和地址(end)----------------

	/**
	 * 判断是否注册到服务器成功（是）
	 * 
	 * @return
	 */
	public boolean hasRegSucess() {
		// 判断Const.sta_userNo是否为空？
		if (isEmpty(Const.sta_userNo)) {
			// Fills the static Const.sta_userNo from the XMPP login id when it is empty, so later
			// calls skip this lookup.
			Const.sta_userNo = XmppLogin.getInstance(mContext).getLoginId();
			if (isEmpty(Const.sta_userNo)) {
				Lg.error("登录帐号还没初始化好，检查是否注册失败了! ");
			}
		}
		// Returns true only when a non-empty login id exists after that lookup.
		return !isEmpty(Const.sta_userNo);
	}


}
