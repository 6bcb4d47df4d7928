/*
 * Looks up another user by MD5 id. postData stores the id and starts loadData, exec sends a
 * getOPInfo request with it, and analyseData fills the three public result fields when the answer
 * carries an openfireId. Callers read those fields in the callback, because the singleton keeps
 * only the latest lookup's results.
 */
package com.torvero.yst.dao;

import android.content.Context;

import com.torvero.yst.api.Const;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点对点：按对方的MD5 id取得其聊天帐号、名称和头像
 */
public class Chat_GetOPInfoDao extends Yst_BaseDao {
	private static Chat_GetOPInfoDao instance;

	public String mRet_OpenfireId;
	public String mRet_UserName;
	public String mRet_UserPhoto;

	private String mOpID;

	private Chat_GetOPInfoDao(Context context) {
		super(context, null, null);
	}

	public static synchronized Chat_GetOPInfoDao getIntance(Context context) {
		if (instance == null) {
			instance = new Chat_GetOPInfoDao(context);
		} else {
			instance.context = context;
		}
		return instance;
	}

	public void postData(String md5User, IDaoCallback callback) {
		mOpID = md5User;
		loadData(callback);
	}

	@Override
	public void exec() throws Exception {
		// The results are cleared first so a failed lookup never leaves the previous user's values
		// behind.
		mRet_OpenfireId = null;
		mRet_UserName = null;
		mRet_UserPhoto = null;
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("action", "getOPInfo");
		maps.put("viIden", Const.vilden);
		maps.put("comId", Const.comId);
		maps.put("guestId", getUserNo());
		maps.put("opID", mOpID);
		maps.put("actionTime", "" + System.currentTimeMillis() / 1000);
		postData(maps);
	}

	@Override
	protected void analyseData(String data) throws JSONException {
		JSONObject json = new JSONObject(data);
		// opt is concatenated so a numeric id becomes text, a missing or JSON null value becomes
		// "", and isEmpty also rejects the text "null".
		String openfireId = json.isNull("openfireId") ? "" : "" + json.opt("openfireId");
		if (isEmpty(openfireId)) {
			error("用户不存在,result=" + data);
			return;
		}
		mRet_OpenfireId = openfireId;
		mRet_UserName = json.optString("userName");
		mRet_UserPhoto = json.optString("userPhoto");
	}
}
