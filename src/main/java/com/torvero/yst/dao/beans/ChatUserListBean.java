/*
 * One entry of the chat user list: every field is a String with a non-null default, so a row can
 * show a partner with no data yet, e.g. unread count "0" and online "0".
 */
package com.torvero.yst.dao.beans;

/**
 * 聊天列表中的一个用户
 */
public class ChatUserListBean {
	/** 对方的MD5 id(Md5(comId+绑定的用户id)) */
	public String opID = "";
	/** 对方的聊天帐号 */
	public String openfireId = "";
	public String name = "";
	public String userPhoto = "";
	public String tell = "";
	/** "1"在线 */
	public String online = "0";
	/** 未读数 */
	public String msgCnt = "0";
	public String lastMsg = "";
	/** yyyy-MM-dd HH:mm:ss */
	public String lastMsgDate = "";

	public ChatUserListBean() {
	}

	public String getOpID() {
		return opID;
	}

	public String getName() {
		return name;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public String getMsgCnt() {
		return msgCnt;
	}

	public String getLastMsg() {
		return lastMsg;
	}

	public String getLastMsgDate() {
		return lastMsgDate;
	}
}
