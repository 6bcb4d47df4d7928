/*
 * Keeps the local ChatUserList table for the current user, the myUID from getUserNo. exec posts a
 * chatUserList request, and analyseData inserts or updates each user returned. The other methods
 * page, count, flag and update rows. Every query filters on myUID, so different local users' rows
 * stay apart. Deletion is only a flag in isDelete, and pinning stores a timestamp in isTop.
 * deleteUser's result callback runs on the main thread.
 */
package com.torvero.yst.dao;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torvero.yst.api.Const;
import com.torvero.yst.dao.beans.ChatUserListBean;
import com.torvero.yst.utils.DateUtils;
import com.torvero.yst.utils.HttpJsonUtils;
import com.torvero.yst.utils.Lg;
import com.welvonor.eopen.net.MyNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*** 点对点聊天用户列表：从服务器下载保存到本地表，列表从本地表分页读取 ***/
public class ChatUserListDao extends Yst_BaseDao {
	public static final String TABLE_NAME = "ChatUserList";
	/**
	 * Column list passed to the base class.
	 */
	public static final String FIELDS = "myUID, opID, myOPID, openfireId, name, userPhoto, tell, online, msgCnt, lastMsg, lastMsgDate, isTop, isDelete";

	/** 用户列表回调 */
	public interface IUserMessageList {
		public void onSucess(List<ChatUserListBean> list);

		public void onFailed(String failedMsg);
	}

	/** 删除用户回调 */
	public interface IDeleteUserMessage {
		public void onSucess();

		public void onFailed(String errMsg);
	}

	/** 当前页(从1开始) */
	public int pageIndex = 1;

	public ChatUserListDao(Context context) {
		super(context, TABLE_NAME, FIELDS);
	}

	/** 从服务器下载当前用户的聊天用户 */
	@Override
	public void exec() throws Exception {
		// Without registration, error is reported and no request is sent.
		if (!hasReg()) {
			error("本手机还没注册到服务器");
			return;
		}
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("action", "chatUserList");
		maps.put("viIden", Const.vilden);
		maps.put("comId", Const.comId);
		maps.put("guestId", getUserNo());
		maps.put("opID", getMyMD5UID());
		// Request time in seconds.
		maps.put("actionTime", "" + System.currentTimeMillis() / 1000);
		postData(maps);
	}

	@Override
	protected void analyseData(String data) throws JSONException {
		JSONObject json = new JSONObject(data);
		// A status other than 1 is an error. A missing "data" array saves nothing and reports no
		// error.
		if (json.optInt("status") != 1) {
			error("执行失败,result=" + data);
			return;
		}
		JSONArray list = json.optJSONArray("data");
		if (list == null) {
			return;
		}
		// Read once and written into every saved row.
		String myOPID = getMyMD5UID();
		for (int i = 0; i < list.length(); i++) {
			saveUser(list.getJSONObject(i), myOPID);
		}
	}

	/** 已有的用户更新资料(未读数、置顶保留)，并取消删除；没有则新增 */
	private void saveUser(JSONObject user, String myOPID) {
		String opID = user.optString("opID");
		// Users without an opID are skipped.
		if (isEmpty(opID)) {
			return;
		}
		// Anything other than "1" is stored as "0"; for example, "true" becomes "0".
		String online = "1".equals(user.optString("online")) ? "1" : "0";
		// The lookup also matches deleted rows, so a deleted user returned again is restored by
		// the update instead of being inserted twice.
		String id = getValue("select _id from " + TABLE_NAME + " where myUID=? and opID=?",
				new String[] { me(), opID });
		if (isEmpty(id)) {
			// New rows start with msgCnt 0, isTop 0 and isDelete 0.
			insertFieldValue("myUID, opID, myOPID, openfireId, name, userPhoto, tell, online, msgCnt, lastMsg, lastMsgDate, isTop, isDelete",
					new Object[] { me(), opID, myOPID, user.optString("openfireId"), user.optString("name"),
							user.optString("userPhoto"), user.optString("tell"), online, 0,
							user.optString("lastMsg"), user.optString("lastMsgDate"), 0, 0 });
		} else {
			// The update keeps msgCnt and isTop. lastMsg and lastMsgDate take the server values
			// only when the local ones are null or empty, so a local last message is not
			// overwritten.
			execSQL("update " + TABLE_NAME + " set myOPID=?, openfireId=?, name=?, userPhoto=?, tell=?, online=?, isDelete=0,"
					+ " lastMsg=case when ifnull(lastMsg,'')='' then ? else lastMsg end,"
					+ " lastMsgDate=case when ifnull(lastMsgDate,'')='' then ? else lastMsgDate end where _id=?",
					new Object[] { myOPID, user.optString("openfireId"), user.optString("name"),
							user.optString("userPhoto"), user.optString("tell"), online,
							user.optString("lastMsg"), user.optString("lastMsgDate"), id });
		}
	}

	/**
	 * 本地的一页用户：置顶的在前，再按最后消息时间
	 */
	public List<ChatUserListBean> loadData(int pageIndex, int pageSize, IUserMessageList userMessageList) {
		List<ChatUserListBean> res = new ArrayList<ChatUserListBean>();
		try {
			// A page below 1 is treated as 1. The offset is (page-1)*pageSize computed as a long;
			// for example, page 3 with size 20 gives limit 20 offset 40.
			int page = pageIndex < 1 ? 1 : pageIndex;
			List<HashMap<String, String>> list = findList("select * from " + TABLE_NAME
					+ " where myUID=? and ifnull(isDelete,0)=0"
					+ " order by ifnull(isTop,0) desc, lastMsgDate desc, _id desc"
					+ " limit " + pageSize + " offset " + ((long) (page - 1) * pageSize),
					new String[] { me() });
			for (HashMap<String, String> maps : list) {
				res.add(toBean(maps));
			}
		} catch (Exception e) {
			error(e);
			// On error the callback gets onFailed, not onSucess, and an empty list is returned.
			if (userMessageList != null) {
				userMessageList.onFailed(e.toString());
			}
			return res;
		}
		// The callback runs synchronously on the caller's thread, with the same list that is
		// returned.
		if (userMessageList != null) {
			userMessageList.onSucess(res);
		}
		return res;
	}

	private ChatUserListBean toBean(HashMap<String, String> maps) {
		ChatUserListBean bean = new ChatUserListBean();
		bean.opID = db.getFieldValue(maps, "opID");
		bean.openfireId = db.getFieldValue(maps, "openfireId");
		bean.name = db.getFieldValue(maps, "name");
		bean.userPhoto = db.getFieldValue(maps, "userPhoto");
		bean.tell = db.getFieldValue(maps, "tell");
		// online is set to "1" or "0", and msgCnt is written back as the number strToInt gives.
		bean.online = "1".equals(db.getFieldValue(maps, "online")) ? "1" : "0";
		bean.msgCnt = "" + strToInt(db.getFieldValue(maps, "msgCnt"));
		bean.lastMsg = db.getFieldValue(maps, "lastMsg");
		bean.lastMsgDate = db.getFieldValue(maps, "lastMsgDate");
		return bean;
	}

	/** 用户数 */
	public int getCnt() {
		return strToInt(getValue("select count(*) from " + TABLE_NAME + " where myUID=? and ifnull(isDelete,0)=0",
				new String[] { me() }));
	}

	/** 未读消息总数 */
	public int getTotalNoReadCount() {
		// Total unread messages over rows not deleted.
		return strToInt(getValue("select sum(ifnull(msgCnt,0)) from " + TABLE_NAME
				+ " where myUID=? and ifnull(isDelete,0)=0", new String[] { me() }));
	}

	/**
	 * 删除用户：本地标记删除(其后的消息不再保存)，并通知服务器
	 */
	public void deleteUser(final String opID, final IDeleteUserMessage deleteUserMessage) {
		try {
			// The local flag is set first, and msgCnt is cleared. If this fails, the server is not
			// contacted.
			execSQL("update " + TABLE_NAME + " set isDelete=1, msgCnt=0 where myUID=? and opID=?",
					new Object[] { me(), opID });
		} catch (Exception e) {
			error(e);
			if (deleteUserMessage != null) {
				deleteUserMessage.onFailed(e.toString());
			}
			return;
		}
		final Map<String, String> maps = new HashMap<String, String>();
		maps.put("action", "deleteChatUser");
		maps.put("viIden", Const.vilden);
		maps.put("comId", Const.comId);
		maps.put("guestId", me());
		maps.put("opID", opID);
		maps.put("actionTime", "" + System.currentTimeMillis() / 1000);
		// The handler uses the main looper, so the callback runs on the main thread whatever
		// thread calls deleteUser.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				String err = null;
				try {
					JSONObject json = new JSONObject(HttpJsonUtils.post(MyNet.local(Const.m_url_file_upload), maps));
					if (json.optInt("status") != 1) {
						// "删除失败" is used when the response has no "msg".
						err = json.optString("msg", "删除失败");
					}
				} catch (Exception e) {
					Lg.error(e);
					err = e.toString();
				}
				final String fErr = err;
				// The request is still sent when there is no callback. The local flag stays set
				// even if the server fails.
				if (deleteUserMessage != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (fErr == null) {
								deleteUserMessage.onSucess();
							} else {
								deleteUserMessage.onFailed(fErr);
							}
						}
					});
				}
			}
		}.start();
	}

	/** 置顶(后置顶的排在前面) */
	public void setTopForUser(String opID) {
		// Storing the current millis makes the latest pin sort first. cancelTopForUser puts isTop
		// back to 0.
		execSQL("update " + TABLE_NAME + " set isTop=? where myUID=? and opID=?",
				new Object[] { System.currentTimeMillis(), me(), opID });
	}

	public void cancelTopForUser(String opID) {
		execSQL("update " + TABLE_NAME + " set isTop=0 where myUID=? and opID=?", new Object[] { me(), opID });
	}

	public boolean hasDeleteUser(String opID) {
		return isNotEmpty(getValue("select _id from " + TABLE_NAME + " where myUID=? and opID=? and isDelete=1",
				new String[] { me(), opID }));
	}

	public boolean existsOpID(String opID, String myOPID) {
		return isNotEmpty(getValue("select _id from " + TABLE_NAME
				+ " where myUID=? and opID=? and myOPID=? and ifnull(isDelete,0)=0",
				new String[] { me(), opID, "" + myOPID }));
	}

	/** 聊天帐号是否在列表中 */
	public boolean exists(String openfireId) {
		return isNotEmpty(getValue("select _id from " + TABLE_NAME
				+ " where myUID=? and openfireId=? and ifnull(isDelete,0)=0", new String[] { me(), "" + openfireId }));
	}

	public ChatUserListBean getUserBeanByOpID(String opID) {
		List<HashMap<String, String>> list = findList("select * from " + TABLE_NAME + " where myUID=? and opID=? limit 1",
				new String[] { me(), "" + opID });
		return list.isEmpty() ? null : toBean(list.get(0));
	}

	/**
	 * 更新最后消息；addCnt大于0时未读数加addCnt，否则未读数清0
	 */
	public void updateLastMsg(String opID, String myOPID, String message, int addCnt) {
		// lastMsgDate is set to the local time of this update, not the message's own time.
		String now = DateUtils.formatDateTime(DateUtils.now(), DateUtils.DATE_TIME);
		try {
			// For example, addCnt 2 on msgCnt 3 gives 5. Zero or a negative addCnt resets the
			// count to 0. Only rows with a matching myOPID change.
			if (addCnt > 0) {
				execSQL("update " + TABLE_NAME + " set lastMsg=?, lastMsgDate=?, msgCnt=ifnull(msgCnt,0)+? where myUID=? and opID=? and myOPID=?",
						new Object[] { message, now, addCnt, me(), "" + opID, "" + myOPID });
			} else {
				execSQL("update " + TABLE_NAME + " set lastMsg=?, lastMsgDate=?, msgCnt=0 where myUID=? and opID=? and myOPID=?",
						new Object[] { message, now, me(), "" + opID, "" + myOPID });
			}
		} catch (Exception e) {
			error(e);
		}
	}

	/** 已看过：未读数清0 */
	public void clearMsgCnt(String opID) {
		// Matches on opID alone, whether or not the row is deleted.
		execSQL("update " + TABLE_NAME + " set msgCnt=0 where myUID=? and opID=?", new Object[] { me(), "" + opID });
	}

	public void updateOnline(String openfireId, boolean online) {
		execSQL("update " + TABLE_NAME + " set online=? where myUID=? and openfireId=?",
				new Object[] { online ? "1" : "0", me(), "" + openfireId });
	}

	/**
	 * A missing user number becomes "", so the queries bind a non-null myUID.
	 */
	private String me() {
		String userNo = getUserNo();
		return userNo == null ? "" : userNo;
	}
}
