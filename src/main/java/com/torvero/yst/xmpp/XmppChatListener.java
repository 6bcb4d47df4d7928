/*
 * Sends one user's outgoing messages and dispatches incoming ones. sendMsg requires a logged-in
 * XmppLogin and stores the message, unless it is a hidden protocol message. It then posts the
 * message to the "send" action on a new thread, marks the stored row sent or failed, and reports
 * the result on the main thread to ListenerManager and to this conversation's listener.
 * XmppConnUtils calls onReceive on the main thread for each polled message, and onReceive handles
 * receipts, single chats, group chats and other types differently.
 */
package com.torvero.yst.xmpp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torvero.yst.api.BaseApi;
import com.torvero.yst.dao.ChatMsgListDao;
import com.torvero.yst.dao.ChatUserListDao;
import com.torvero.yst.dao.beans.ChatUserListBean;
import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.listener.NotiListener;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 与一个用户的聊天：发送消息(保存到聊天记录再提交服务器)，以及处理服务器转来的消息
 */
public class XmppChatListener {
	/** 聊天界面上正在聊的对方帐号，收到他的消息不显示通知 */
	public static String mCurChatUserNo;

	private Context mContext;
	private String mToChatUserNo;
	private BaseApi.SendMessageListener mListener;

	public XmppChatListener(Context context, String toChatUserNo, BaseApi.SendMessageListener listener) {
		mContext = context;
		mToChatUserNo = toChatUserNo;
		mListener = listener;
	}

	/**
	 * 发送：subject为"我的MD5 id_对方MD5 id"(点对点)或空。隐藏消息不保存。结果在主线程回调
	 */
	public void sendMsg(final String msg, final String msgId, String subject) throws Exception {
		final XmppLogin login = XmppLogin.getInstance(mContext);
		if (!login.hasLogin()) {
			// Fails before any listener call or database write when not logged in.
			throw new IllegalStateException("没有登录到聊天服务器");
		}
		final String sub = subject == null ? "" : subject;
		final boolean hide = ChatProtocol.isHideProtocol(msg);
		// Hidden messages get no DAO, so they are neither stored nor updated, and send-status
		// listeners are not told about them.
		final ChatMsgListDao dao = hide ? null : new ChatMsgListDao(mContext);
		if (mListener != null) {
			// onBeforeSend runs on the caller's thread before the row is inserted. onSucess or
			// onFailed follow later on the main thread.
			mListener.onBeforeSend(msgId, mToChatUserNo, msg);
		}
		if (dao != null) {
			// The row is written before the request, so the message exists locally even if sending
			// fails.
			dao.insertSendMsg(login.getLoginId(), mToChatUserNo, msg, msgId, false, sub);
		}
		final Map<String, String> params = new HashMap<String, String>();
		params.put("user", login.getLoginId());
		params.put("session", login.getSession());
		params.put("to", mToChatUserNo);
		params.put("msgId", msgId);
		params.put("body", msg);
		params.put("subject", sub);
		params.put("type", "chat");
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				String err = null;
				try {
					JSONObject res = XmppConnUtils.getInstance(mContext).post("send", params);
					// Success means status 1 in the JSON reply. Otherwise the server's msg field,
					// or a default failure text, becomes the error.
					if (res.optInt("status") != 1) {
						err = res.optString("msg", "发送失败");
					}
				} catch (Exception e) {
					Lg.error(e);
					// Network and parse errors use the exception's text as the error passed to
					// onFailed.
					err = e.toString();
				}
				if (dao != null) {
					// The status update runs on this background thread, before the result is
					// posted to the main thread.
					if (err == null) {
						dao.updateSendStatus(msgId);
					} else {
						dao.updateErrorMsg(msgId);
					}
				}
				final String fErr = err;
				// Results are posted to the main looper, so listeners may update the UI directly.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!hide) {
							ListenerManager.getInstance().notiMsgUpdate(msgId, fErr == null);
						}
						if (mListener != null) {
							if (fErr == null) {
								mListener.onSucess(msgId, mToChatUserNo, msg);
							} else {
								mListener.onFailed(msgId, mToChatUserNo, msg, fErr);
							}
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 处理一条服务器转来的消息(主线程)：
	 * {"type":"chat|groupchat|receipt|headline...","msgId","from","to","body","subject","date","group"}
	 */
	public static void onReceive(Context context, JSONObject msg) {
		// A missing type defaults to chat, and optString returns "" for the other missing fields.
		String type = msg.optString("type", "chat");
		String msgId = msg.optString("msgId");
		String from = msg.optString("from");
		String body = msg.optString("body");
		String date = msg.optString("date");
		String full = msg.toString();
		ListenerManager lm = ListenerManager.getInstance();
		if ("receipt".equals(type)) {
			// 对方已收到自己发的消息
			new ChatMsgListDao(context).updateSucessMsgToDb(msgId);
			// A receipt marks the stored message successful and reports sendOK true to the
			// send-status listeners.
			lm.notiMsgUpdate(msgId, true);
		} else if ("chat".equals(type)) {
			if (ChatProtocol.isHideProtocol(body)) {
				// Hidden protocol messages go only to the message listeners, with an empty MD5 id.
				// They are not stored, trigger no list change and show no notification.
				lm.notiSingleChatMsg(from, "", msgId, body, date, full);
				return;
			}
			String subject = msg.optString("subject");
			int i = subject.indexOf('_');
			// A subject "abc_def" splits into fromMD5 "abc" and toMD5 "def". A subject with no
			// '_', or one that starts with '_', leaves both empty.
			String fromMD5 = i > 0 ? subject.substring(0, i) : "";
			String toMD5 = i > 0 ? subject.substring(i + 1) : "";
			String me = XmppLogin.getInstance(context).getLoginId();
			// When insertRecMsg returns false, every later step for this message is skipped,
			// including listeners and the notification.
			if (!new ChatMsgListDao(context).insertRecMsg(from, me, body, msgId, fromMD5, toMD5)) {
				return;
			}
			// The final "1" tells list listeners to add one unread message for this sender.
			lm.notiChg_MsgChg(from, fromMD5, body, "1");
			lm.notiSingleChatMsg(from, fromMD5, msgId, body, date, full);
			// No notification is shown for the conversation that is currently open. A null
			// mCurChatUserNo never matches, so a notification is shown.
			if (!from.equals(mCurChatUserNo)) {
				String name = from;
				if (!StringUtils.isEmpty(fromMD5)) {
					ChatUserListBean bean = new ChatUserListDao(context).getUserBeanByOpID(fromMD5);
					// The display name falls back to the sender account when the MD5 id is empty
					// or no stored user with a name is found.
					if (bean != null && !StringUtils.isEmpty(bean.name)) {
						name = bean.name;
					}
				}
				// An empty MD5 id selects CHAT_SERVER, and a present one selects CHAT_USER.
				NotiListener.noti(from, fromMD5, name, body, StringUtils.isEmpty(fromMD5)
						? NotiListener.Noti_type.CHAT_SERVER : NotiListener.Noti_type.CHAT_USER);
			}
		} else if ("groupchat".equals(type)) {
			lm.notiGroupChatMsg(from, msg.optString("group"), msgId, body, date, full);
		} else {
			lm.notiOtherMsg(type, from, msgId, body, date, full);
		}
	}
}
