/*
 * Plain holder for one chat message row, whose public fields the constructor fills all at once in
 * declaration order; nothing here reads or checks the values.
 */
package com.torvero.yst.dao.beans;

/**
 * 一条聊天记录(表ChatMsgList)
 */
public class ChatMsgBean {
	public int _id;
	public String msgId;
	public String sendUser;
	public String recUser;
	public String message;
	/** 1发送 2接收 */
	public int type;
	public int sendOK;
	public int diffTime;
	/** 0文字 1图片 2语音 3位置 4视频 */
	public int imgSoundType;
	public int soundTime;
	public String modifyDate;
	/** 界面状态(如上传/播放进度)，不存库 */
	public int progress;
	public int sumTime;
	public int isGoods;
	public String fromMD5User;
	public String toMD5User;

	/**
	 * Every field is taken by position, and many ints and Strings sit next to each other, so
	 * swapped arguments still compile.
	 */
	public ChatMsgBean(int _id, String msgId, String sendUser, String recUser, String message,
			int type, int sendOK, int diffTime, int imgSoundType, int soundTime, String modifyDate,
			int progress, int sumTime, int isGoods, String fromMD5User, String toMD5User) {
		this._id = _id;
		this.msgId = msgId;
		this.sendUser = sendUser;
		this.recUser = recUser;
		this.message = message;
		this.type = type;
		this.sendOK = sendOK;
		this.diffTime = diffTime;
		this.imgSoundType = imgSoundType;
		this.soundTime = soundTime;
		this.modifyDate = modifyDate;
		this.progress = progress;
		this.sumTime = sumTime;
		this.isGoods = isGoods;
		this.fromMD5User = fromMD5User;
		this.toMD5User = toMD5User;
	}
}
