/*
 * Sends each chat message through a new XmppChatListener bound to the recipient and the caller's
 * listener.
 */
package com.torvero.yst.xmpp;

import android.content.Context;

import com.torvero.yst.api.BaseApi;
import com.torvero.yst.utils.Lg;

/**
 * 发送聊天消息
 */
public class XmppSendMsg {
	private static XmppSendMsg instance;
	private Context mContext;

	private XmppSendMsg(Context context) {
		mContext = context;
	}

	public static synchronized XmppSendMsg getInstance(Context context) {
		if (instance == null) {
			instance = new XmppSendMsg(context);
		} else {
			instance.mContext = context;
		}
		return instance;
	}

	/**
	 * @param extra 消息的subject: "我的MD5 id_对方MD5 id"(点对点)，可为空
	 */
	public void sendMsg(String msgid, String toUserNo, String msg, String extra,
			BaseApi.SendMessageListener messageListener) {
		try {
			// An exception thrown while setting up or sending is caught here and reported through
			// onFailed with the same msgid, recipient and text.
			new XmppChatListener(mContext, toUserNo, messageListener).sendMsg(msg, msgid, extra);
		} catch (Exception e) {
			Lg.error(e);
			if (messageListener != null) {
				messageListener.onFailed(msgid, toUserNo, msg, e.getMessage());
			}
		}
	}
}
