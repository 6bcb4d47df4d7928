/*
 * Keeps one ServiceUsers row per pair of current user and service account, holding the last
 * message, its time and an unread count; updateLastMsg either inserts that row or updates it.
 */
package com.torvero.yst.dao;

import android.content.Context;

import com.torvero.yst.utils.DateUtils;

/*** 客服用户(没有MD5 id的聊天对象)的最后消息 ***/
public class ServiceUsersDao extends Yst_BaseDao {
	public static final String TABLE_NAME = "ServiceUsers";
	public static final String FIELDS = "myUID, openfireId, lastMsg, lastMsgDate, msgCnt";

	public ServiceUsersDao(Context context) {
		super(context, TABLE_NAME, FIELDS);
	}

	/**
	 * There is nothing to run in the background; this DAO works only through its direct table
	 * methods.
	 */
	@Override
	public void exec() throws Exception {
	}

	/**
	 * 更新(没有则新增)某客服的最后消息；addCnt大于0时未读数加addCnt，否则清0
	 */
	public void updateLastMsg(String openfireId, String message, int addCnt) {
		// Without a login, rows are stored and looked up under "" instead of null.
		String me = getUserNo() == null ? "" : getUserNo();
		String now = DateUtils.formatDateTime(DateUtils.now(), DateUtils.DATE_TIME);
		try {
			String id = getValue("select _id from " + TABLE_NAME + " where myUID=? and openfireId=?",
					new String[] { me, "" + openfireId });
			// For example, a first message with addCnt 2 inserts msgCnt 2, a later call with
			// addCnt 3 makes it 5, and a call with addCnt 0 stores the message but resets the
			// count to 0.
			if (isEmpty(id)) {
				insertFieldValue("myUID, openfireId, lastMsg, lastMsgDate, msgCnt",
						new Object[] { me, "" + openfireId, message, now, addCnt > 0 ? addCnt : 0 });
			} else if (addCnt > 0) {
				execSQL("update " + TABLE_NAME + " set lastMsg=?, lastMsgDate=?, msgCnt=ifnull(msgCnt,0)+? where _id=?",
						new Object[] { message, now, addCnt, id });
			} else {
				execSQL("update " + TABLE_NAME + " set lastMsg=?, lastMsgDate=?, msgCnt=0 where _id=?",
						new Object[] { message, now, id });
			}
		} catch (Exception e) {
			error(e);
		}
	}
}
