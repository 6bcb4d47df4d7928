/*
 * Shows the conversation with one user named by the intent extras. Messages are read from
 * ChatMsgListDao and sent through YoukeApi, and the whole list reloads after each incoming
 * message, send step or message update. onCreate reads the extras, wires the views, registers two
 * listeners, loads messages and marks them read. onResume and onPause set and clear
 * XmppChatListener.mCurChatUserNo, and onDestroy removes the same listener instances. mList is
 * shared by the adapter and loadMsgs.
 */
package com.torvero.android.yst.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvero.android.yst.YoukeApi;
import com.torvero.android.yst.ui.utils.NotificationManagerUtil;
import com.torvero.yst.api.BaseApi;
import com.torvero.yst.dao.ChatMsgListDao;
import com.torvero.yst.dao.ChatUserListDao;
import com.torvero.yst.dao.Chat_BindDao;
import com.torvero.yst.dao.beans.ChatMsgBean;
import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.StringUtils;
import com.torvero.yst.utils.ToastUtils;
import com.torvero.yst.xmpp.ChatProtocol;
import com.torvero.yst.xmpp.XmppChatListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 和一个用户聊天。extras: "no"对方聊天帐号(没有时用"sendUserId")，"name"名称，"touid"对方MD5 id(点对点)，
 * "online"("1"在线)，"clearNotiId"打开时清除的通知
 */
public class ActivityChat extends Activity implements View.OnClickListener {
	/**
	 * The partner's chat account, from "no" or else "sendUserId". It is matched against incoming
	 * senders and used as the sendMsg target.
	 */
	private String mToUserNo;
	/**
	 * Never null: "" when "touid" is absent. Empty skips the subject in send and the count
	 * clearing in markRead.
	 */
	private String mToMD5;
	private ChatMsgListDao mMsgDao;
	private ChatUserListDao mUserDao;
	/**
	 * Final, so the adapter always reads the same list; loadMsgs clears and refills it in place.
	 */
	private final List<ChatMsgBean> mList = new ArrayList<ChatMsgBean>();
	private MsgAdapter mAdapter;
	private ListView mListView;
	private EditText mInput;
	private BaseApi.MessageListener mMessageListener;
	private ListenerManager.ListenerMsgUpdate mMsgUpdateListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtils.getLayoutId(this, "yst_activity_chat"));

		Intent intent = getIntent();
		mToUserNo = intent.getStringExtra("no");
		if (StringUtils.isEmpty(mToUserNo)) {
			mToUserNo = intent.getStringExtra("sendUserId");
		}
		mToMD5 = intent.getStringExtra("touid") == null ? "" : intent.getStringExtra("touid");
		String name = intent.getStringExtra("name");
		if (StringUtils.isEmpty(name)) {
			name = mToUserNo;
		}
		// Only an exact "0" adds the offline mark; a missing extra adds nothing.
		if ("0".equals(intent.getStringExtra("online"))) {
			name = name + "(离线)";
		}
		int clearNotiId = intent.getIntExtra("clearNotiId", 0);
		// 0 is the default, meaning there is no notification to clear.
		if (clearNotiId != 0) {
			NotificationManagerUtil.getInstance(this).cancel(clearNotiId);
		}

		((TextView) findViewById(getId("yst_comm_title"))).setText(name);
		findViewById(getId("yst_btn_back")).setOnClickListener(this);
		findViewById(getId("yst_chat_send")).setOnClickListener(this);
		mInput = (EditText) findViewById(getId("yst_chat_input"));
		mListView = (ListView) findViewById(getId("yst_chat_listView"));
		mAdapter = new MsgAdapter();
		mListView.setAdapter(mAdapter);

		mMsgDao = new ChatMsgListDao(this);
		mUserDao = new ChatUserListDao(this);
		regListener();
		loadMsgs();
		markRead();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Other code reading this static field sees this partner only while the screen is in
		// front; onPause sets it back to null.
		XmppChatListener.mCurChatUserNo = mToUserNo;
		YoukeApi.getInstance(this).onResume();
	}

	@Override
	public void onPause() {
		XmppChatListener.mCurChatUserNo = null;
		YoukeApi.getInstance(this).onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Removes the exact instances that regListener stored in the fields.
		YoukeApi.getInstance(this).removeMessageListener(mMessageListener);
		YoukeApi.getInstance(this).removeListenerMsgUpdate(mMsgUpdateListener);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == getId("yst_btn_back")) {
			finish();
		} else if (v.getId() == getId("yst_chat_send")) {
			send();
		}
	}

	private int getId(String id) {
		return ResUtils.getId(this, id);
	}

	private void regListener() {
		YoukeApi.getInstance(this).addMessageListener(mMessageListener = new BaseApi.MessageListener() {
			@Override
			public void onSingleChatMsg(String sendUser, String sendMD5Id, String msgId, String msgBody,
					String msgDate, String fullMsg) {
				// Only messages from this partner that are not hidden protocol messages cause a
				// reload and a read mark; all others are ignored.
				if (sendUser.equals(mToUserNo) && !ChatProtocol.isHideProtocol(msgBody)) {
					loadMsgs();
					markRead();
				}
			}

			@Override
			public void onGroupChatMsg(String sendUser, String sendGroupID, String packageId, String msgBody,
					String msgDate, String fullMsg) {
			}

			@Override
			public void onOtherMsg(String type, String from, String packageId, String msgBody,
					String msgDate, String fullMsg) {
			}

			@Override
			public void onFailed(String packageId, String content) {
			}
		});
		YoukeApi.getInstance(this).addListenerMsgUpdate(mMsgUpdateListener = new ListenerManager.ListenerMsgUpdate() {
			@Override
			public void onMsgUpdate(String msgId, boolean sendOK) {
				// Every message update reloads the list, whatever msgId it names.
				loadMsgs();
			}
		});
	}

	/** 发送输入的文字，subject为"我的MD5 id_对方MD5 id" */
	private void send() {
		String text = mInput.getText().toString().trim();
		if (text.length() == 0) {
			return;
		}
		// The message id is the current time in milliseconds, as text.
		String msgId = "" + System.currentTimeMillis();
		// Empty when the partner has no touid. Otherwise it is my id and the partner's id joined
		// by "_", for example "A_B".
		String subject = mToMD5.length() == 0 ? "" : Chat_BindDao.getMyMD5UID(this) + "_" + mToMD5;
		YoukeApi.getInstance(this).sendMsg(msgId, mToUserNo, text, subject, new BaseApi.SendMessageListener() {
			@Override
			public void onBeforeSend(String msgid, String touser, String msg) {
				// Clears the input and reloads, so the list shows the message in whatever send
				// state the store holds.
				mInput.setText("");
				loadMsgs();
			}

			@Override
			public void onSucess(String msgid, String touser, String msg) {
				loadMsgs();
			}

			@Override
			public void onFailed(String msgid, String touser, String msg, String error) {
				ToastUtils.show(ActivityChat.this, "发送失败:" + error);
				loadMsgs();
			}
		});
	}

	/**
	 * Replaces mList with this partner's rows from getData, notifies the adapter, and scrolls to
	 * the last row.
	 */
	private void loadMsgs() {
		mList.clear();
		mList.addAll(mMsgDao.getData(mToUserNo, mToMD5, 1));
		mAdapter.notifyDataSetChanged();
		if (!mList.isEmpty()) {
			// Selecting the last index scrolls to the newest message; it is skipped for an empty
			// list.
			mListView.setSelection(mList.size() - 1);
		}
	}

	/** 对方的消息标为已读，列表中的未读数清0 */
	private void markRead() {
		// Each unread row is updated separately by its msgId.
		for (HashMap<String, String> row : mMsgDao.getNoReadMsg(mToUserNo)) {
			mMsgDao.updateReadStatus(row.get("msgId"), 1);
		}
		if (mToMD5.length() > 0) {
			mUserDao.clearMsgCnt(mToMD5);
		}
		// Notifies listeners that this partner's unread count is now "0".
		ListenerManager.getInstance().notiChg_MsgChg(mToUserNo, mToMD5, "", "0");
	}

	/**
	 * Replaces media messages with a label, for example "[语音] 5\"" for a soundTime of 5. Own
	 * messages (type 1) with sendOK 0 also get " (未发送)".
	 */
	private String showText(ChatMsgBean bean) {
		String msg = bean.message;
		if (ChatProtocol.isImgFile(msg)) {
			msg = "[图片]";
		} else if (ChatProtocol.isAudioFile(msg)) {
			msg = "[语音] " + bean.soundTime + "\"";
		} else if (ChatProtocol.isMapPos(msg)) {
			msg = "[位置]";
		} else if (ChatProtocol.isVideoFile(msg)) {
			msg = "[视频]";
		}
		if (bean.type == 1 && bean.sendOK == 0) {
			msg = msg + " (未发送)";
		}
		return msg;
	}

	private class MsgAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the database _id as the item id.
			return mList.get(position)._id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row is inflated only when there is no recycled view. Its root must be a
			// LinearLayout for the gravity cast below.
			if (convertView == null) {
				convertView = LayoutInflater.from(ActivityChat.this).inflate(
						ResUtils.getLayoutId(ActivityChat.this, "yst_item_chatmsg"), parent, false);
			}
			ChatMsgBean bean = mList.get(position);
			TextView time = (TextView) convertView.findViewById(getId("yst_chatmsg_time"));
			TextView text = (TextView) convertView.findViewById(getId("yst_chatmsg_text"));
			time.setText(bean.modifyDate);
			text.setText(showText(bean));
			// Own messages on the right, the other side's on the left.
			((LinearLayout) convertView).setGravity(bean.type == 1 ? Gravity.RIGHT : Gravity.LEFT);
			return convertView;
		}
	}
}
