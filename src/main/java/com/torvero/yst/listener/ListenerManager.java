/*
 * Keeps four separate registries of callbacks: incoming messages, send-status updates, network
 * status and chat-list changes. Each noti method passes its event to every callback in its
 * registry, in the order they were added. The lists are copy-on-write, so a callback may add or
 * remove listeners while it is being notified without disturbing the loop in progress. Callbacks
 * run on whatever thread calls the noti method.
 */
package com.torvero.yst.listener;

import com.torvero.yst.api.BaseApi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 消息、发送状态、网络状态和列表变化的监听者
 */
public class ListenerManager {

	/** 发送的消息状态变化(发送成功/失败/对方已收到) */
	public interface ListenerMsgUpdate {
		public void onMsgUpdate(String msgId, boolean sendOK);
	}

	/** 网络状态变化 */
	public interface ListenerNetworkStatus {
		public void onNetworkStatus(boolean connected);
	}

	/** 聊天列表变化: 对方聊天帐号, 对方MD5 id, 消息, 未读标志("1"加一条未读,"0"已读) */
	public interface IListener_Noti {
		public void notiChg(String... params);
	}

	/**
	 * Created lazily under the class lock and never reset here, so registrations last as long as
	 * the process.
	 */
	private static ListenerManager instance;

	private final List<BaseApi.MessageListener> mMessageListeners = new CopyOnWriteArrayList<BaseApi.MessageListener>();
	private final List<ListenerMsgUpdate> mMsgUpdateListeners = new CopyOnWriteArrayList<ListenerMsgUpdate>();
	private final List<ListenerNetworkStatus> mNetworkStatusListeners = new CopyOnWriteArrayList<ListenerNetworkStatus>();
	private final List<IListener_Noti> mMsgChgListeners = new CopyOnWriteArrayList<IListener_Noti>();

	public static synchronized ListenerManager getInstance() {
		if (instance == null) {
			instance = new ListenerManager();
		}
		return instance;
	}

	// ----------- 消息 -----------
	public void addMessageListener(BaseApi.MessageListener listener) {
		// Null listeners and listeners already present (by equals) are ignored, so adding the same
		// listener twice does not make it receive each event twice.
		if (listener != null && !mMessageListeners.contains(listener)) {
			mMessageListeners.add(listener);
		}
	}

	public void removeMessageListener(BaseApi.MessageListener listener) {
		// Removing a listener that was never registered does nothing.
		mMessageListeners.remove(listener);
	}

	/** 清除所有消息监听 */
	public void removeMessageListener() {
		mMessageListeners.clear();
	}

	/** 个人消息: 发送者帐号, 发送者MD5 id, 消息id, 内容, 时间, 完整消息 */
	public void notiSingleChatMsg(String fromUser, String fromMD5User, String msgId, String msg,
			String msgDate, String fullMsg) {
		// If one listener throws, the remaining listeners are not called and the exception reaches
		// the caller; the same holds for every noti method in this class.
		for (BaseApi.MessageListener l : mMessageListeners) {
			l.onSingleChatMsg(fromUser, fromMD5User, msgId, msg, msgDate, fullMsg);
		}
	}

	public void notiGroupChatMsg(String fromUser, String groupName, String msgId, String msg,
			String msgDate, String fullMsg) {
		for (BaseApi.MessageListener l : mMessageListeners) {
			l.onGroupChatMsg(fromUser, groupName, msgId, msg, msgDate, fullMsg);
		}
	}

	/** 其他消息: 类型, 发送者, 消息id, 内容, 时间, 完整消息 */
	public void notiOtherMsg(String type, String fromUser, String msgId, String msg,
			String msgDate, String fullMsg) {
		for (BaseApi.MessageListener l : mMessageListeners) {
			l.onOtherMsg(type, fromUser, msgId, msg, msgDate, fullMsg);
		}
	}

	public void notiFailed(String ids, String errmsg) {
		for (BaseApi.MessageListener l : mMessageListeners) {
			l.onFailed(ids, errmsg);
		}
	}

	// ----------- 发送状态 -----------
	public void addListenerMsgUpdate(ListenerMsgUpdate listener) {
		if (listener != null && !mMsgUpdateListeners.contains(listener)) {
			mMsgUpdateListeners.add(listener);
		}
	}

	public void removeListenerMsgUpdate(ListenerMsgUpdate listener) {
		mMsgUpdateListeners.remove(listener);
	}

	public void notiMsgUpdate(String msgId, boolean sendOK) {
		// XmppChatListener calls this on the main thread, both for send results and for receipts
		// from the other side.
		for (ListenerMsgUpdate l : mMsgUpdateListeners) {
			l.onMsgUpdate(msgId, sendOK);
		}
	}

	// ----------- 网络状态 -----------
	public void addListenerNetworkStatus(ListenerNetworkStatus listener) {
		if (listener != null && !mNetworkStatusListeners.contains(listener)) {
			mNetworkStatusListeners.add(listener);
		}
	}

	public void removeListenerNetworkStatus(ListenerNetworkStatus listener) {
		mNetworkStatusListeners.remove(listener);
	}

	/** 清除所有网络状态监听 */
	public void removeListenerNetworkStatus() {
		mNetworkStatusListeners.clear();
	}

	public void notiNetworkStatus(boolean connected) {
		for (ListenerNetworkStatus l : mNetworkStatusListeners) {
			l.onNetworkStatus(connected);
		}
	}

	// ----------- 列表变化 -----------
	public void addListenerMsgChg(IListener_Noti listener) {
		if (listener != null && !mMsgChgListeners.contains(listener)) {
			mMsgChgListeners.add(listener);
		}
	}

	public void removeListenerMsgChg(IListener_Noti listener) {
		mMsgChgListeners.remove(listener);
	}

	/**
	 * The same varargs array is handed to every listener, so a listener that changes its elements
	 * changes what the later listeners receive.
	 */
	public void notiChg_MsgChg(String... params) {
		for (IListener_Noti l : mMsgChgListeners) {
			l.notiChg(params);
		}
	}
}
