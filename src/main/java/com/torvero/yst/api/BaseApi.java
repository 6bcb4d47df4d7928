/*
 * The public entry point the host app uses for this chat layer. onAppStart(appKey) must run first:
 * it turns on debug flags if a marker file exists and stores any key passed in code. It then opens
 * the database, fills Const.comId and Const.vilden, optionally auto-logs in, starts the timer
 * service, registers on first run and starts a periodic stats timer. Most later calls check
 * hasInit (a non-empty Const.comId) before handing off to the XMPP singletons or ChatUserListDao.
 * Listener lists and the stats counter live on the instance, while the progress dialog, the load
 * flag and the Const values are static and shared.
 */
package com.torvero.yst.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;

import com.torvero.yst.api.app.ApiKey;
import com.torvero.yst.api.app.AppExceptionHandler;
import com.torvero.yst.api.app.DevTool;
import com.torvero.yst.api.app.RegServer;
import com.torvero.yst.dao.ChatUserListDao;
import com.torvero.yst.dao.MarketingListDao;
import com.torvero.yst.dao.PutTmtDao;
import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.dao.beans.SendHideChatTools;
import com.torvero.yst.dao.sys.AppConnDao;
import com.torvero.yst.dao.sys.AppStartInfoDao;
import com.torvero.yst.db.DBHelper;
import com.torvero.yst.db.DBManager;
import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.listener.ServiceUserList;
import com.torvero.yst.service.Yst_TimeService;
import com.torvero.yst.utils.ApkUtils;
import com.torvero.yst.utils.DateUtils;
import com.torvero.yst.utils.JustRunUtils;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.Md5Util;
import com.torvero.yst.utils.NetUtils;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.RoundProgressDialog;
import com.torvero.yst.utils.StringUtils;
import com.welvonor.eopen.utils.TimeUtil;
import com.torvero.yst.utils.ToastUtils;
import com.torvero.yst.utils.XmlUtils;
import com.torvero.yst.xmpp.XmppChatListener;
import com.torvero.yst.xmpp.XmppConnUtils;
import com.torvero.yst.xmpp.XmppLogin;
import com.torvero.yst.xmpp.XmppSendMsg;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseApi {
	/**
	 * Tick counter for the stats timer in onAppStart: it starts at 1, ticks 1 to 9 raise it to 10,
	 * and tick 10 raises it to 11, which posts stats and resets it to 1, so posting happens on
	 * every tenth tick.
	 */
	private int cnt_appStartInfo = 1;

	public Context mContext;
	/**
	 * When false, onAppDestroy also logs out of the chat server.
	 */
	public static boolean mLongConnectServer = true;

	/**
	 * Static, so one dialog is shared by every instance; hideLoading nulls it so the next
	 * showLoading builds it with the current context.
	 */
	private static RoundProgressDialog mRoundProgressDialog;
 
	public Context getContext() {
		return mContext;
	}

	/**
	 * The constructor overwrites the static instance, so the most recently constructed object is
	 * the one other code reaches through it.
	 */
	public BaseApi(Context context) {
		this.mContext = context;
		instance = this;
	}

	public static BaseApi instance = null;

	// 与客户交互
	public void onAppStart(String appKey) {
		System.out.println("onYouKeAppStart...3.3.0");
		// Only the existence of this marker file under getSDCardPath matters; its contents are
		// never read.
		String path = Const.getSDCardPath(mContext) + File.separator
				+ "youkedebug";
		File file = new File(path);
		if (file.exists()) {
			this.setDebugModel(true);
			Const.setDebugXmpp(true);
		}
		// A null key stays null and others are trimmed, so initAppKey sees an empty key when only
		// whitespace was passed.
		initAppKey(appKey == null ? null : appKey.trim());
		// Must follow initAppKey, because initKey then reads the comId just saved to the XML
		// store.
		this.onAppStart();
	}

	/**
	 * Order matters: initDb precedes every DAO below, and initKey fills Const.comId before the
	 * login and registration calls that depend on it.
	 */
	private void onAppStart() {
		// 初始化数据库
		initDb();
		// 核心系统
		initKey();
		// isRunInBackGround defaults to true when nothing was saved, so auto-login here only
		// happens after setRunInBackGround(false).
		if (!isRunInBackGround()) {
			Lg.debug("不使用推送模式");
			System.out.println("不使用推送模式");
			// 自动登录服务器
			XmppLogin.getInstance(mContext).autoLoginServer(null);
		}

		// 开始计时
		mContext.startService(new Intent(mContext, Yst_TimeService.class));
		// Registration runs only while XmppLogin reports no prior registration, so normally once
		// per install.
		if (!XmppLogin.getInstance(mContext).hasReg()) {
			// 第一次运行的时候,就注册到服务器
			new RegServer(mContext).regToServer();
		}

		{
			// 获取提示信息
			MarketingListDao dao = new MarketingListDao(mContext);
			dao.loadData(new Yst_BaseDao.IDaoCallback() {

				@Override
				public void exec(boolean success, Object result) {
					Lg.debug("tip result:" + result);
				}
			});

		}
		{// 应用连接信息
			AppConnDao appDao = new AppConnDao(mContext);
			appDao.insertConn();
		}
		// Runs after the connection record is inserted; later onResume and onPause calls go to the
		// same AppStartInfoDao singleton.
		AppStartInfoDao.getInstance(mContext).onInitStart();
		{
			// 循环10分钟执行一次
			new TimeUtil(60) {
				@Override
				public void exec() {
					cnt_appStartInfo++;
					if (cnt_appStartInfo > 10) {
						// The post goes through a Handler on the main looper, so postAppStatInfo
						// runs on the main thread whatever thread calls exec.
						cnt_appStartInfo = 1;
						// 提交记录
						new Handler(mContext.getMainLooper())
								.post(new Runnable() {
									@Override
									public void run() {
										postAppStatInfo();
									}
								});
					}
				}

			}.start();
		}
	}

	/**
	 * Registers the crash handler before sending earlier reports, so a crash during that send is
	 * also caught.
	 */
	private void catchErr() {
		AppExceptionHandler crashHandler = AppExceptionHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(mContext);
		// 发送以前没发送的报告(可选)
		crashHandler.sendPreviousReportsToServer();
	}

	/**
	 * Removes plain files, not subfolders, directly inside the project folder on external storage
	 * that were last modified before the cutoff; nothing happens if storage isn't mounted or the
	 * folder can't be listed.
	 */
	private void clearSDCardLongTimeFiles() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Cutoff in epoch milliseconds from DateUtils for an offset of -30 days; files with an
			// older lastModified value are deleted.
			long preTime = DateUtils.getAfterDateByDays(-30).getTime();
			Lg.debug("这天前的都删除:" + new Timestamp(preTime).toString());
			File path = Environment.getExternalStorageDirectory();
			String project_root = path.toString() + File.separator
					+ Const.projectName;
			Lg.info("清理过期的文件:" + project_root);
			// listFiles returns null when the folder is missing or unreadable, hence the null
			// check below.
			File[] filelist = new File(project_root).listFiles();
			if(filelist!=null){
				for (File file : filelist) {
					if (file.isFile()) {
						// 得到主机中文件的最后修改时间
						long ftime = file.lastModified();
						if (ftime < preTime) {
							Lg.debug("  删除:" + file.getName() + "," + ftime + "," + new Timestamp(ftime).toString());
							// If delete throws, the file is scheduled for removal when the VM
							// exits.
							try {
								file.delete(); // 删除文件
							} catch (Exception e) {
								file.deleteOnExit();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Sets comId first, then builds a device hash: the IMEI (or DevTool's custom ID when that is
	 * null) plus the package name, MD5-hashed into Const.vilden, so one device yields different
	 * values in different apps.
	 */
	public void initKey() {
		initComId();

		String imei = DevTool.getImei(mContext);
		if (imei == null) {
			imei = DevTool.getMyCustImei(mContext);
		}
		// If both ID sources give null, string concatenation yields the text null followed by the
		// package name.
		imei = imei + ApkUtils.getPackageName(mContext);
		Const.vilden = Md5Util.getMD5Str(imei);
	}

	/**
	 * 直接使用【代码】配置
	 * @param appKey
	 */
	private void initAppKey(String appKey) {
		// A null or blank key leaves whatever comId is already stored in the XML preferences.
		if (appKey == null || appKey.trim().length() == 0) {
			Lg.info("你使用的是【xml】配置的appKey");
		} else {
			Lg.info("你使用的是【代码】配置的appKey！" + appKey);
			// Persisted so that later starts without a code key still find it through getComId.
			XmlUtils.saveToXml(mContext, "comId", appKey);
		}
	}
	
	/**
	 * 从xml缓存里面获取
	 * @return
	 */
	private String getComId() {
		return XmlUtils.getFromXml(mContext, "comId", "");
	}
	
	/**
	 * A key stored in the XML preferences wins; otherwise the value is read from the manifest
	 * under Const.API_KEY.
	 */
	private void initComId() {
		String key = this.getComId();
		if(key != null && key.length()>0){
			Const.comId = key;
			Lg.debug(">>>appkey[compId]:" + Const.API_KEY + "," + Const.comId);
		}else{
			try {
				// If this is empty, comId is left unchanged and only an error is logged.
				String str = ApiKey.getApiKey_app(mContext,Const.API_KEY);
				Lg.info(Const.API_KEY + ":" + str);
				if (StringUtils.isEmpty(str)) {
					System.out
							.println("AndroidManifest.xml没定义：" + Const.API_KEY);
					Lg.error("AndroidManifest.xml没定义：" + Const.API_KEY);
				} else {
					Const.comId = str;
					Lg.debug(">>>appkey[compId]:" + Const.API_KEY + ","
							+ Const.comId);
				}
			} catch (Exception e) {
				Lg.error(e);
				showMsg("AndroidManifest.xml没定义：" + Const.API_KEY);
				// Clearing comId on failure makes hasInit return false, so guarded calls report
				// the missing key.
				Const.comId = "";
			}
		}
	}

	// 初始化数据库
	public void initDb() {
		// Must run before any DAO touches the database; onAppStart calls it first.
		DBHelper sqLiteHelper = DBHelper.getHelper(mContext);
		DBManager.initializeInstance(sqLiteHelper);
	}

	// 每次退出,就调用,提交离开时间
	public void onAppDestroy() {
		// Records the leave time in the connection record before any logout.
		AppConnDao appDao = new AppConnDao(mContext);
		appDao.updateConn();
		// Logs out only when the long connection was turned off through mLongConnectServer.
		if (!mLongConnectServer) {
			this.loginOut();
		}
	}

	/**
	 * 需要在Activity声明周期调用
	 */
	public void onResume() {
		AppStartInfoDao.getInstance(mContext).onResume();
	}

	/**
	 * 需要在Activity声明周期调用
	 */
	public void onPause() {
		AppStartInfoDao.getInstance(mContext).onPause();
	}

	/**
	 * 设置Debug模式
	 * 
	 * @param debug
	 */
	public void setDebugModel(boolean debug) {
		// All three log levels switch together; there is no way here to enable them one at a time.
		Const.debug = debug;
		Const.info = debug;
		Const.error = debug;

	}

	// 运行在后台
	public void setRunInBackGround(boolean runInBackGround) {
		// The flag is stored as the text 1 or 0; isRunInBackGround treats a missing value as 1.
		if (runInBackGround) {
			XmlUtils.saveToXml(mContext, Const.XMPP_RUN_IN_BACKGROUND, "1");
			Lg.error("你关闭了推送功能!");
		} else {
			XmlUtils.saveToXml(mContext, Const.XMPP_RUN_IN_BACKGROUND, "0");
		}
	}

	public boolean isRunInBackGround() {
		return "1".equals(XmlUtils.getFromXml(mContext,
				Const.XMPP_RUN_IN_BACKGROUND, "1"));
	}

	/**
	 * 设置XMPP服务器Ip
	 * 
	 * @param serverIp
	 */
	public void setServerIp(String serverIp) {

		XmppConnUtils.getInstance(mContext).setServerIp(serverIp);
	}

	/**
	 * 设置XMPP连接的服务器Port
	 * 
	 * @param Port
	 */
	public void setServerPort(int Port) {
		XmppConnUtils.getInstance(mContext).setServerPort(Port);
	}

	/**
	 * Called from the tick timer in onAppStart; nothing is sent while offline, and the server's
	 * result is ignored.
	 */
	protected void postAppStatInfo() {
		Lg.info(" 每10分钟提交一次");
		if (NetUtils.getInstance(mContext).isNetworkConnected()) {
			// Prefixing an empty string turns a null result into the text null rather than passing
			// null on.
			String data = "" + SendHideChatTools.getIntance(mContext).getAppStartInfo();
			Lg.info(data);
			PutTmtDao.getIntance(mContext).postData(PutTmtDao.TmtType.total, data,
					new Yst_BaseDao.IDaoCallback() {
						@Override
						public void exec(boolean success, Object result) {
						}
					});
		}
	}

	/**
	 * 注册用户
	 * @param params
	 * @param callback
	 */
	public void setRegisterListener(Map<String, String> params,final RegisterListener callback) {
		// Without a comId the callback gets code 0 and a message, and a toast is shown.
		if (!hasInit()) {
			this.showMsg("没初始化AppKey");
			callback.onFailed(0, "没初始化AppKey");
		}
	}

	/**
	 * 登录
	 * @param userNo
	 * @param password
	 * @param callback
	 */
	public void login(String userNo,String password,Map<String, String> extra,final LoginListener callback) {
		if (!hasInit()) {
			this.showMsg("没初始化AppKey");
			callback.onFailed(0, "没初始化AppKey");
		} else {
			// The user number is recorded for statistics before the login attempt, whether or not
			// the login succeeds.
			Const.sta_userNo = userNo;
			XmppLogin.getInstance(mContext).login(userNo, password, callback);
		}
	}
	
	public void login(final LoginListener callback) {
		if (!hasInit()) {
			this.showMsg("没初始化AppKey");
			callback.onFailed(0, "没初始化AppKey");
		} else {
			// Disconnects first so the automatic login starts from a fresh connection.
			XmppLogin.getInstance(mContext).disconnect();
			XmppLogin.getInstance(mContext).autoLoginServer(callback);
		}
	}

	/**
	 * 登出,连接不可用
	 */
	public void loginOut() {
		if (!hasInit()) {
			this.showMsg("没初始化AppKey");
		} else {
			XmppLogin.getInstance(mContext).loginOut();
		}
	}

	public void sendMsg(String msgid, String toUserNo, String msg,
			String extra, SendMessageListener messageListener) {
		// On failure the listener receives empty strings for the message ID, recipient and text.
		if (!hasInit()) {
			this.showMsg("没初始化AppKey");
			messageListener.onFailed("", "", "", "没初始化AppKey");
		} else {
			XmppSendMsg.getInstance(mContext).sendMsg(msgid, toUserNo, msg,
					extra, messageListener);
		}

	}

	// 隐藏消息，收听访客轨迹
	public void sendHideMsg(String mToChatUserNo, String msg) {
		// Silently does nothing unless logged in; the current time in milliseconds serves as the
		// message ID, and send errors are only printed.
		if (XmppLogin.getInstance(mContext).hasLogin()) {
			try {
				XmppChatListener chat = new XmppChatListener(mContext,
						mToChatUserNo, null);
				chat.sendMsg(msg, "" + System.currentTimeMillis(), "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取客服列表
	 * @param callback
	 */
	public void getServiceUserList(final ServiceUserList callback) {
		if (!hasInit()) {
			this.showMsg("没初始化AppKey");
			callback.onFailed(0, "没初始化AppKey");
		}
	}

	/**
	 * 轨迹埋点(详情)
	 * @param params
	 */
	public void sendTrackMessage(Map<String, String> params) {
		if (!hasInit()) {
			this.showMsg("没初始化AppKey");
		}
	}
	/**
	 * 轨迹埋点(订单)
	 * @param params
	 */
	public void sendOrderMessage(Map<String, String> params) {
		if (!hasInit()) {
			this.showMsg("没初始化AppKey");
		}
	}

	/**
	 * The message and network listener methods all delegate to the ListenerManager singleton,
	 * which keeps the registrations.
	 */
	public void addMessageListener(MessageListener vListener) {
		ListenerManager.getInstance().addMessageListener(vListener);
	}

	public void removeMessageListener(MessageListener vListener) {
		ListenerManager.getInstance().removeMessageListener(vListener);
	}

	public void addListenerMsgUpdate(ListenerManager.ListenerMsgUpdate vListener) {
		ListenerManager.getInstance().addListenerMsgUpdate(vListener);
	}

	public void removeListenerMsgUpdate(
			ListenerManager.ListenerMsgUpdate vListener) {
		ListenerManager.getInstance().removeListenerMsgUpdate(vListener);
	}

	public void addListenerNetworkStatus(
			ListenerManager.ListenerNetworkStatus vListener) {
		ListenerManager.getInstance().addListenerNetworkStatus(vListener);
	}

	public void removeListenerNetworkStatus(
			ListenerManager.ListenerNetworkStatus vListener) {
		ListenerManager.getInstance().removeListenerNetworkStatus(vListener);
	}

	LocalListener mLocalListener;

	public void setListenerLocal(LocalListener vLocalListener) {
		this.mLocalListener = vLocalListener;
	}

	public LocalListener getListenerLocal() {
		return mLocalListener;
	}

	/**
	 * 得到根据时间排序聊天列表用户
	 */
	public int getTotalUsersCount() {
		return new ChatUserListDao(mContext).getCnt();
	}

	/**
	 * 得到未查看的消息
	 */
	public int getTotalNoReadCount() {
		return new ChatUserListDao(mContext).getTotalNoReadCount();
	}

	/**
	 * 未读数更新监听[及用户列表-未读数更新]
	 */
	public interface IDot2DotNewMessageListener {
		public void setNoReadCount(int NoReadCount);
	}

	/**
	 * Receives unread-count updates from waitAndSendMyMessageDataList; a listener added twice
	 * stays in the list twice.
	 */
	private List<IDot2DotNewMessageListener> mDot2DotNewMessageListenerList = new ArrayList<BaseApi.IDot2DotNewMessageListener>();

	public void addDot2DotNewMessageListener(
			IDot2DotNewMessageListener dot2DotNewMessageListener) {
		if (mDot2DotNewMessageListenerList != null) {
			mDot2DotNewMessageListenerList.add(dot2DotNewMessageListener);
		}
	}

	public void removeDot2DotNewMessageListener(
			IDot2DotNewMessageListener dot2DotNewMessageListener) {
		if (mDot2DotNewMessageListenerList != null) {
			mDot2DotNewMessageListenerList.remove(dot2DotNewMessageListener);
		}
	}

	/**
	 * Returns the live list itself, so changes made by the caller affect who is notified.
	 */
	public List<IDot2DotNewMessageListener> getDot2DotNewMessageListenerList() {
		return mDot2DotNewMessageListenerList;
	}

	private ChatUserListDao mChatUserListDao;
	/**
	 * Static, so a load in progress is seen by every instance; it is cleared when the load
	 * callback fires or on the quick-refresh path.
	 */
	private static boolean mIsLoadDataIng = false;

	/**
	 * 拿到自己的客服列表(处理面版)
	 * @param pageIndex
	 * @param pageSize
	 * @param userMessageList
	 */
	public void getMyMessageDataList(final int pageIndex, final int pageSize,
			final ChatUserListDao.IUserMessageList userMessageList) {
		// The DAO is created lazily and reused by the list, delete and pin methods.
		if (mChatUserListDao == null) {
			mChatUserListDao = new ChatUserListDao(mContext);
		}
		// If justHasRunSec answers true for key refresh_msg_userlist with 60, the remote load is
		// skipped and the page is served at once; if a load is already running, it is also served
		// without loading; otherwise a load starts first.
		if (JustRunUtils.justHasRunSec(mContext, "refresh_msg_userlist", 60)) {
			waitAndSendMyMessageDataList(pageIndex, pageSize, userMessageList,false);
			mIsLoadDataIng = false;
		} else {
			if (mIsLoadDataIng) {
				waitAndSendMyMessageDataList(pageIndex, pageSize, userMessageList,false);
			} else {
				mIsLoadDataIng = true;
				// 获取客户列表
				mChatUserListDao.loadData(new Yst_BaseDao.IDaoCallback() {
					@Override
					public void exec(boolean success, Object result) {
						// After the load the page is served with reSendCount true, so unread-count
						// listeners are also refreshed.
						mIsLoadDataIng = false;
						waitAndSendMyMessageDataList(pageIndex, pageSize,
								userMessageList, true);
					}
				});
			}

		}

	}

	// 防止连续的刷新
	private Handler mWaitHandler = new Handler();
	/**
	 * Blocks overlapping page requests: while one delayed send is pending, others get onFailed
	 * right away.
	 */
	private boolean mIsBusyMsg = false;

	/**
	 * mWaitHandler is created with new Handler(), which binds to the looper of the thread that
	 * constructs this object, so the page load runs on that thread 1200 ms after the call.
	 */
	private void waitAndSendMyMessageDataList(final int pageIndex,
			final int pageSize, final ChatUserListDao.IUserMessageList userMessageList,final boolean reSendCount) {
		if (mWaitHandler == null) {
			mWaitHandler = new Handler();
		}
		if (mIsBusyMsg) {
			userMessageList.onFailed("请求太频繁!");
			return;
		}
		mIsBusyMsg = true;
		// Example: two calls 300 ms apart; the second fails with the too-frequent message, and the
		// first loads its page 1200 ms after it was made.
		mWaitHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					mChatUserListDao.loadData(pageIndex, pageSize,
							userMessageList);
					//--------------消息未读数-----------
					if(reSendCount){
						if (mDot2DotNewMessageListenerList != null) {
							// The unread total is read once and the same value is passed to every
							// listener.
							int noReadCont = getTotalNoReadCount();
							Lg.debug("----->>>>刷新未读数:" + noReadCont);
							for (IDot2DotNewMessageListener bean : mDot2DotNewMessageListenerList) {
								bean.setNoReadCount(noReadCont);
							}
						}
					}
				} finally {
					// Cleared in finally, so an exception from the load doesn't leave later
					// requests blocked.
					mIsBusyMsg = false;
				}
			}
		}, 1200);
	}

	/**
	 * 删除客服
	 * @param touserNo
	 * @param deleteUserMessage
	 */
	public void deleteRegUser(String touserNo,
			ChatUserListDao.IDeleteUserMessage deleteUserMessage) {
		if (mChatUserListDao == null) {
			mChatUserListDao = new ChatUserListDao(mContext);
		}
		mChatUserListDao.deleteUser(touserNo, deleteUserMessage);
	}

	/**
	 * 置顶
	 * @param touserNo
	 */
	public void setTopForUser(String touserNo) {
		if (mChatUserListDao == null) {
			mChatUserListDao = new ChatUserListDao(mContext);
		}
		mChatUserListDao.setTopForUser(touserNo);
	}

	/**
	 * 取消置顶
	 * @param touserNo
	 */
	public void cancelTopForUser(String touserNo) {
		if (mChatUserListDao == null) {
			mChatUserListDao = new ChatUserListDao(mContext);
		}
		mChatUserListDao.cancelTopForUser(touserNo);
	}

	// 点击订单后触发点击事件
	private IOrderClickListener mOrderClickListener;

	// 订单详情点击事件
	public interface IOrderClickListener {
		public void onClick(String userNo, String productNo, String productName,String price);
	}
	public void setOrderClickListener(IOrderClickListener orderClickListener) {
		this.mOrderClickListener = orderClickListener;
	}

	public IOrderClickListener getOrderClickListener() {
		return mOrderClickListener;
	}

	/**
	 * 异常时触发的事件(用户账号已存在,登录设备登录?)
	 */
	public interface ILoginOnOtherDeviceListener {
		public void onLoginOnOtherError(Exception e,String error); 
	}

	private ILoginOnOtherDeviceListener mLoginOnOtherDeviceListener;

	public void setLoginOnOtherDeviceListener(
			ILoginOnOtherDeviceListener loginOnOtherDeviceListener) {
		this.mLoginOnOtherDeviceListener = loginOnOtherDeviceListener;
	}

	public ILoginOnOtherDeviceListener getLoginOnOtherDeviceListener() {
		return this.mLoginOnOtherDeviceListener;
	}
	
	/**
	 * 验证初始化
	 * @return
	 */
	public boolean hasInit(){
		// True once initComId has set a comId that StringUtils.isEmpty does not reject; the
		// guarded methods check this first.
		return !StringUtils.isEmpty(Const.comId);
	}
	/** 提示消息到屏幕上面 */
	public void showMsg(String msg) {
		if(mContext!=null){
			ToastUtils.showInThread(mContext, msg);
		}
	}
	public static void showToast(Context context, String msg) {
		ToastUtils.showInThread(context, msg);
	}


	/**
	 * Looks up a string resource by name through ResUtils; with a null context the key itself is
	 * returned.
	 */
	public static String getMsg(Context context, String key) {
		if (context != null) {
			return context.getResources().getString(ResUtils.getStringId(context, key));
		}
		return key;
	}
	

	/**
	 * 显示加载进度条
	 * 
	 * @param msg
	 */
	public void showLoading(String msg) {
		// Nothing is shown over an Activity that is finishing.
		if (mContext instanceof Activity) {
			Activity act = (Activity) mContext;
			if (act.isFinishing()) {
				Lg.info("Api/hideLoading()>>Activity is finishing!");
				return;
			}
		}
		// An existing dialog is reused with only its message updated, so repeated calls never
		// stack dialogs.
		if (mRoundProgressDialog == null) {
			mRoundProgressDialog = RoundProgressDialog.getInstance(mContext,
					msg, true, null);
		} else {
			mRoundProgressDialog.setMessage(msg);
		}

		if (!mRoundProgressDialog.isShowing()) {
			mRoundProgressDialog.show();
		}

	}

	/**
	 * 隐藏加载进度条
	 */
	public void hideLoading() {
		if (mContext instanceof Activity) {
			Activity act = (Activity) mContext;
			if (act.isFinishing()) {
				Lg.info("Api/hideLoading()>>Activity is finishing!");
				return;
			}
		}
		if (mRoundProgressDialog != null && mRoundProgressDialog.isShowing()) {
			mRoundProgressDialog.cancel();
			// Dropped so the next showLoading builds a dialog for the current context; a dialog
			// that isn't showing is kept.
			mRoundProgressDialog = null;
		}
	}	
	
	/**定位接口*/
	public interface LocalListener {
		public void onExec(LocalListener vListener);

		public void onSucess(double latitude, double longitude, String address);
	}

	/**消息接口*/
	public interface MessageListener {
		// 错误返回
		public void onFailed(String ids, String errmsg);

		// 个人聊天消息接收
		public void onSingleChatMsg(String fromUser, String fromMD5User,
				String msgId, String msg, String msgDate, String fullMsg);

		// 群聊消息接收
		public void onGroupChatMsg(String fromUser, String groupName,
				String msgId, String msg, String msgDate, String fullMsg);

		// 系统消息
		public void onOtherMsg(String type, String fromUser,
				String msgId, String msg, String msgDate, String fullMsg);
	}
	/**注册接口*/
	public interface RegisterListener {

		public void onSucess();

		public void onFailed(int code, String errmsg);
	}
	/**登录接口*/
	public interface LoginListener {
		/** 返回登录成功的信息 */
		public void onSucess();
		/**登录失败*/
		public void onFailed(int code, String errmsg);
	}
	/**消息发送接口*/
	public interface SendMessageListener {

		public void onSucess(String msgid, String touser, String msg);

		public void onBeforeSend(String msgid, String touser, String msg);

		public void onFailed(String msgid, String touser, String msg,
				String error);
	}
	
}
