/*
 * Callback pair that reports either the loaded list of chat users or an error code with its
 * message.
 */
package com.torvero.yst.listener;

import com.torvero.yst.dao.beans.ChatUserListBean;

import java.util.List;

/**
 * 客服列表回调
 */
public interface ServiceUserList {
	public void onSucess(List<ChatUserListBean> list);

	public void onFailed(int code, String errmsg);
}
