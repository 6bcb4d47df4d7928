/*
 * Classifies chat message text by its prefix and detects JSON control messages that carry a type
 * field.
 */
package com.torvero.yst.xmpp;

import org.json.JSONObject;

/**
 * 聊天消息内容的格式：
 * 图片"[img]地址"，语音"[audio]秒数|地址"，位置"[map]纬度,经度,地址"，视频"[video]地址"，其他为文字。
 * 隐藏消息(不显示、不保存)是带type的json对象，如{"type":"bind","data":{...}}
 */
public class ChatProtocol {
	public static final String IMG = "[img]";
	public static final String AUDIO = "[audio]";
	public static final String MAP = "[map]";
	public static final String VIDEO = "[video]";

	public static boolean isImgFile(String msg) {
		// These prefix checks are case-sensitive and run on the raw text, so leading spaces defeat
		// them, whereas isHideProtocol trims first.
		return msg != null && msg.startsWith(IMG);
	}

	public static boolean isAudioFile(String msg) {
		return msg != null && msg.startsWith(AUDIO);
	}

	public static boolean isMapPos(String msg) {
		return msg != null && msg.startsWith(MAP);
	}

	public static boolean isVideoFile(String msg) {
		return msg != null && msg.startsWith(VIDEO);
	}

	/** 语音的播放秒数(文字)，不是语音或没有为"" */
	public static String getAudioTimes(String msg) {
		if (!isAudioFile(msg)) {
			return "";
		}
		String body = msg.substring(AUDIO.length());
		int i = body.indexOf('|');
		// Takes the text between the prefix and the first '|'. "[audio]12|path" gives "12", while
		// "[audio]|path" or text without '|' gives "".
		return i > 0 ? body.substring(0, i) : "";
	}

	public static boolean isHideProtocol(String msg) {
		if (msg == null || !msg.trim().startsWith("{")) {
			return false;
		}
		try {
			// Any JSON object with a type key counts, whatever the key's value. Text that starts
			// with '{' but is not valid JSON is not hidden.
			return new JSONObject(msg.trim()).has("type");
		} catch (Exception e) {
			return false;
		}
	}
}
