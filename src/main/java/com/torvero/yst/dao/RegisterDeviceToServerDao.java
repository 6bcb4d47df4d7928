/*
 * Registers this device with the server and keeps the returned login id and password. The
 * constructor first records screen size, brand and model in the XML store. exec lets only one
 * registration run at a time across all instances. A successful reply is saved as parameters under
 * CONST_USERNAME and CONST_PASSWORD and copied into ret_username and ret_password. A failed reply
 * fills ret_err instead.
 */
package com.torvero.yst.dao;

import android.app.Activity;
import android.content.Context;

import com.torvero.android.yst.YoukeApi;
import com.torvero.yst.api.Const;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.PhoUtils;
import com.torvero.yst.utils.ScreenUtils;
import com.torvero.yst.utils.XmlUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册和登录
 *
 */
public class RegisterDeviceToServerDao extends Yst_BaseDao {
	
	public RegisterDeviceToServerDao(Context context) {
		super(context, null, null);
		try {
			initPhoInfo();
		} catch (Exception e) {
			Lg.error(e);
		}
	}
	
	public static final String CONST_USERNAME = "openfireId";
	public static final String CONST_PASSWORD = "openfireP";
	
	public String ret_username;
	public String ret_password;
	public String ret_err;
	
	/**
	 * Shared by all instances. It is read and written only while holding the class lock.
	 */
	private static boolean isReging = false;

	@Override
	public void exec() throws Exception {
		synchronized (RegisterDeviceToServerDao.class) {
			// A second concurrent call does not wait. It reports an error and returns without
			// posting.
			if (isReging) {
				error("正在注册中");
				return;
			}
			isReging = true;
		}
		try {
			reg();
		} finally {
			synchronized (RegisterDeviceToServerDao.class) {
				isReging = false;
			}
		}
	}
	
	private void reg() throws Exception {
		Map<String, String> maps = new HashMap<String, String>();
		// initKey runs before comId is read into the map, so the request carries the freshly
		// initialised value.
		if (isEmpty(Const.comId)) {
			YoukeApi.getInstance(context).initKey();
		}
		maps.put("action", "register");
		maps.put("viIden", Const.vilden);
		maps.put("comId", Const.comId);
		maps.put("actionTime", "" + System.currentTimeMillis() / 1000);
		maps.put("appTitle", getAppTitile());
		maps.put("appName", getAppName());
		// These fields are optional. If one throws, the fields after it are left out, but the
		// request is still posted.
		try {
			maps.put("brand", getBrand());
			maps.put("nickName", getNickName());
			maps.put("inTime", getInTime());
			maps.put("phoneModel", getPhoneModel());
			maps.put("phoneSize", getPhoneSize());
		} catch (Exception e) {
			Lg.error(e);
		}
		postData(maps);
	}

	@Override
	protected void analyseData(String data) throws JSONException {
		JSONObject json = new JSONObject(data);

		String openfireId = "" + json.opt("openfireId");
		String openfireP = "" + json.opt("openfireP");
		String userPhoto = "" + json.optString("userPhoto");
		debug("登入信息:");
		debug(openfireId);
		if (isEmpty(openfireId) || isEmpty(openfireP)){
			error("执行失败,result=" + data);
			ret_err = "返回结果执行失败,result=" + data;
			saveLog("注册失败", data);
			return ;
		}

		saveParamToDB(CONST_USERNAME, openfireId);
		saveParamToDB(CONST_PASSWORD, openfireP);

		XmlUtils.saveToXml(context, "user_image", userPhoto);


		ret_username = openfireId;
		ret_password = openfireP;

		// An empty ret_err marks success; on failure it holds the raw server reply.
		ret_err = "";
	}
	
	private String getNickName() {
		return XmlUtils.getFromXml(context, "nickName", "");
	}

	/**
	 * The first call fixes the install time in seconds and stores it. Later calls return the
	 * stored value.
	 */
	private  String getInTime() {
		String inTime = XmlUtils.getFromXml(context, "inTime", "");
		if (isEmpty(inTime)) {
			inTime = "" + System.currentTimeMillis() / 1000;
			XmlUtils.saveToXml(context, "inTime", inTime);
		}
		return inTime;
	}
	
	
	

	public void initPhoInfo() {
		//获取app高宽等信息
		if (context instanceof Activity) {
			//获取区分高宽
			
			try {
				// If measuring fails, the size falls back to 720 by 1280. A context that is not an
				// Activity records empty width and height.
				mPhoWidth = ScreenUtils.getInstance((Activity) context).getWidth()+ "";
				mPhoHeight = ScreenUtils.getInstance((Activity) context).getHeight()	+ "";
			} catch (Exception e) {
				Lg.error(e);
				mPhoWidth = "720";
				mPhoHeight = "1280";
			}
		}else{
			mPhoWidth = "";
			mPhoHeight = "";
		}

		//获取品牌和型号
		mBrand = PhoUtils.getBrand();
		mModel = PhoUtils.getModel();

		XmlUtils.saveToXml(context, "brand", mBrand);
		XmlUtils.saveToXml(context, "model", mModel);
		XmlUtils.saveToXml(context, "phoWidth", mPhoWidth);
		XmlUtils.saveToXml(context, "phoHeight", mPhoHeight);
	}


}
