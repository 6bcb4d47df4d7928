/*
 * Binds the app's logged-in user to the chat account registered on this phone. postData builds the
 * request and starts loadData, and exec runs on a background thread and posts the request only
 * when the phone is registered. exec saves the uid and its MD5 id to xml once the answer has
 * status 1. The static helpers read or clear those saved values without any request, so isBindUid
 * and getMyMD5UID reflect the last successful bind or unbind.
 */
package com.torvero.yst.dao;

import android.content.Context;

import com.torvero.yst.api.Const;
import com.torvero.yst.utils.Md5Util;
import com.torvero.yst.utils.XmlUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点对点：把应用的登录用户绑定到本机注册的聊天帐号。绑定的用户保存在xml
 */
public class Chat_BindDao extends Yst_BaseDao {
	public static final String KEY_BIND_UID = "bind_uid";
	public static final String KEY_BIND_MD5UID = "bind_md5uid";

	private static Chat_BindDao instance;

	private Map<String, String> mMaps;

	private Chat_BindDao(Context context) {
		super(context, null, null);
	}

	/**
	 * There is one shared instance, and each call swaps in the newest context so later xml and
	 * login lookups use it.
	 */
	public static synchronized Chat_BindDao getIntance(Context context) {
		if (instance == null) {
			instance = new Chat_BindDao(context);
		} else {
			instance.context = context;
		}
		return instance;
	}

	/**
	 * 提交绑定，成功后保存绑定的用户
	 */
	public void postData(String uid, String uname, String uimg, String tell, String qq,
			String email, String other1, IDaoCallback callback) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("action", "bindUid");
		maps.put("viIden", Const.vilden);
		maps.put("comId", Const.comId);
		maps.put("uid", uid);
		// exec later stores this exact string as the bound MD5 id, so the saved value always
		// matches what was sent.
		maps.put("opID", Md5Util.getMD5Str(Const.comId + uid));
		maps.put("uname", uname);
		maps.put("uimg", uimg == null ? "" : uimg);
		maps.put("tell", tell == null ? "" : tell);
		maps.put("qq", qq == null ? "" : qq);
		maps.put("email", email == null ? "" : email);
		maps.put("other1", other1 == null ? "" : other1);
		// The request waits in a field until exec runs on the background thread, which adds
		// guestId and actionTime.
		mMaps = maps;
		loadData(callback);
	}

	@Override
	public void exec() throws Exception {
		Map<String, String> maps = mMaps;
		// Without a registered account the bind fails before any request is made, and nothing is
		// saved.
		if (!hasReg()) {
			error("本手机还没注册到服务器");
			return;
		}
		maps.put("guestId", getUserNo());
		// This is seconds since the epoch, e.g. 1700000000123 ms becomes "1700000000".
		maps.put("actionTime", "" + System.currentTimeMillis() / 1000);
		postData(maps);
		// postData or analyseData set mErrMsg on an empty or failed answer, so the binding is
		// stored only after success.
		if (mErrMsg == null) {
			XmlUtils.saveToXml(context, KEY_BIND_UID, maps.get("uid"));
			XmlUtils.saveToXml(context, KEY_BIND_MD5UID, maps.get("opID"));
		}
	}

	@Override
	protected void analyseData(String data) throws JSONException {
		JSONObject json = new JSONObject(data);
		if (json.optInt("status") != 1) {
			error("绑定失败,result=" + data);
		}
	}

	/** 解除绑定(本地) */
	public static void unBindUid(Context context) {
		// Empty strings are saved rather than the keys being removed, since isBindUid and
		// getMyMD5UID treat "" as unbound.
		XmlUtils.saveToXml(context, KEY_BIND_UID, "");
		XmlUtils.saveToXml(context, KEY_BIND_MD5UID, "");
	}

	public static boolean isBindUid(Context context) {
		return XmlUtils.getFromXml(context, KEY_BIND_UID, "").length() > 0;
	}

	/** 绑定用户的MD5 id(Md5(comId+uid))，没绑定为"" */
	public static String getMyMD5UID(Context context) {
		return XmlUtils.getFromXml(context, KEY_BIND_MD5UID, "");
	}
}
