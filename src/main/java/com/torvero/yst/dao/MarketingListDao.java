/*
 * Fetches the marketing list for a registered guest and spreads its sections into local storage.
 * exec sends the request only when hasReg passes. analyseData takes the JSON payload and looks at
 * four sections. Registration tips and general tips are parsed here and saved under the const_
 * keys. The two goods-rule sections are handed to their own singleton daos. Static helpers record
 * and read back the last time the tips were shown, using the same XML store.
 */
package com.torvero.yst.dao;

import android.content.Context;

import com.torvero.yst.api.Const;
import com.torvero.yst.dao.goods.GlobalGoodsRuleDao;
import com.torvero.yst.dao.goods.GoodsRuleDao;
import com.torvero.yst.utils.XmlUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketingListDao extends Yst_BaseDao {

	public MarketingListDao(Context context) {
		super(context, null, null);
	}

	@Override
	public void exec() throws Exception {
		if (!hasReg()) {
			return;
		}
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("action", "marketingList");
		maps.put("viIden", Const.vilden);
		maps.put("comId", Const.comId);
		maps.put("guestId", getUserNo());
		maps.put("actionTime", "" + System.currentTimeMillis() / 1000);

		postData(maps);
	}

	@Override
	protected void analyseData(String data) throws JSONException {
		JSONObject json = new JSONObject(data);

		// Concatenating with "" turns a missing key into the text "null", which has length 4. The
		// length checks below therefore skip absent sections along with values of ten characters
		// or fewer.
		String registerTips = "" + json.opt("registerTips");
		String tips = "" + json.opt("tips");
		String globalGoodsRule = "" + json.opt("globalGoodsRule");
		String goodsRule = "" + json.opt("goodsRule");

		debug(registerTips);
		debug(tips);
		debug(globalGoodsRule);
		debug(goodsRule);

		// Each section is parsed inside its own try, so a bad section is reported and the others
		// are still processed.
		if (registerTips != null && registerTips.length() > 10) {
			try {
				analyse_reg(registerTips);
			} catch (Exception e) {
				error(e);
			}
		}
		if(tips!=null && tips.length()>10){
			try {
				analyse_tips(tips);
			} catch (Exception e) {
				error(e);
			}
		}

		if(globalGoodsRule!=null && globalGoodsRule.length()>10){
			try {
				GlobalGoodsRuleDao.getInstance(context).analyseData(globalGoodsRule);
			} catch (Exception e) {
				error(e);
			}
		}

		// Unlike the sections above, an exception thrown while parsing goodsRule is not caught
		// here and leaves analyseData.
		if(goodsRule!=null && goodsRule.length()>10){
			GoodsRuleDao.getInstance(context).analyseData(goodsRule);
		}

	}

	private void analyse_radio(String data) throws JSONException {
		JSONObject json = new JSONObject(data);

		String time = "" + json.opt("time");
		String msg = "" + json.opt("msg");
		String img = "" + json.opt("img");

	}

	private void analyse_tips(String data) throws JSONException {
		JSONObject json = new JSONObject(data);

		String time = "" + json.opt("time");
		String msg = "" + json.opt("text");
		String img = "" + json.opt("img");
		String num = "" + json.opt("num");
		String position = "" + json.opt("position");

		// A delay over 60 gets 10 plus a random 0 to 29 added. For example, 120 becomes a value
		// from 130 to 159. A non-numeric time fails the parse and is saved unchanged.
		if (time != null && time.length() > 0) {
			try {
				int vtime = Integer.valueOf(time);
				if (vtime > 60) {
					Random rd = new Random();
					vtime = vtime + 10 + rd.nextInt(30);
					time = "" + vtime;
					debug("增加一个随机时间="+vtime);
				}
			} catch (Exception e) {
			}
		}

		// Values are stored as received, including the text "null" for keys missing from the
		// section.
		XmlUtils.saveToXml(context, const_tips_time, time);
		XmlUtils.saveToXml(context, const_tips_msg, msg);
		XmlUtils.saveToXml(context, const_tips_img, img);
		XmlUtils.saveToXml(context, const_tips_num, num);
		XmlUtils.saveToXml(context, const_tips_position, position);
	}

	/**
	 * Mirrors analyse_tips, but for the registerTips section, and stores under the registerTips
	 * keys.
	 */
	private void analyse_reg(String data) throws JSONException {
		JSONObject json = new JSONObject(data);

		String time = "" + json.opt("time");
		String msg = "" + json.opt("text");
		String img = "" + json.opt("img");
		String num = "" + json.opt("num");
		String position = "" + json.opt("position");

		if (time != null && time.length() > 0) {
			try {
				int vtime = Integer.valueOf(time);
				if (vtime > 60) {
					Random rd = new Random();
					vtime = vtime + 10 + rd.nextInt(30);
					time = "" + vtime;
					debug("reg/增加一个随机时间="+vtime);
				}
			} catch (Exception e) {
			}
		}

		XmlUtils.saveToXml(context, const_registerTips_time, time);
		XmlUtils.saveToXml(context, const_registerTips_msg, msg);
		XmlUtils.saveToXml(context, const_registerTips_img, img);
		XmlUtils.saveToXml(context, const_registerTips_num, num);
		XmlUtils.saveToXml(context, const_registerTips_position, position);
	}

	/**
	 * Keys under which the parsed tip settings are saved in the XML store. Readers elsewhere must
	 * use the same names.
	 */
	public static final String const_registerTips_time = "registerTips_time";
	public static final String const_registerTips_msg = "registerTips_msg";
	public static final String const_registerTips_img = "registerTips_img";
	public static final String const_registerTips_num = "registerTips_num";
	public static final String const_registerTips_position = "registerTips_position";

	public static final String const_tips_time = "tips_time";
	public static final String const_tips_msg = "tips_msg";
	public static final String const_tips_img = "tips_img";
	public static final String const_tips_num = "tips_num";
	public static final String const_tips_position = "tips_position";

	/**
	 * Stamps both tip kinds with the current time in milliseconds.
	 */
	public static void storeOpTime(Context context){
		storeOpTime_tips(context);
		storeOpTime_reg_tips(context);
	}

	public static void storeOpTime_tips(Context context) {
		XmlUtils.saveToXml(context, MarketingListDao.class.getSimpleName()+"_tips",
				System.currentTimeMillis() + "");
	}

	public static void storeOpTime_reg_tips(Context context) {
		XmlUtils.saveToXml(context, MarketingListDao.class.getSimpleName()+"_reg_tips",
				System.currentTimeMillis() + "");
	}

	/**
	 * Returns the seconds elapsed since storeOpTime_tips last ran. With nothing stored the default
	 * "0" makes this the seconds since the epoch, a very large value. A non-numeric stored value
	 * makes parseLong throw.
	 */
	public static long getLastRunDiffTime_tips(Context context) {
		String lastTime = XmlUtils.getFromXml(context, MarketingListDao.class.getSimpleName()+"_tips", "0");

		long iLastTime = Long.parseLong(lastTime);

		return (System.currentTimeMillis() - iLastTime) / 1000;
	}

	/**
	 * Same calculation as getLastRunDiffTime_tips, but read from the _reg_tips key.
	 */
	public static long getLastRunDiffTime_reg_tips(Context context) {
		String lastTime = XmlUtils.getFromXml(context, MarketingListDao.class.getSimpleName()+"_reg_tips", "0");

		long iLastTime = Long.parseLong(lastTime);

		return (System.currentTimeMillis() - iLastTime) / 1000;
	}

}
