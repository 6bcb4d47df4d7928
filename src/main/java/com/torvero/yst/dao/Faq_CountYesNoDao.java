/*
 * Posts a faqCount request to the mobile API for the logged-in user, identified by the set
 * tableType and qid, and keeps the server's "data" value in ret_res. Callers set tableType and qid
 * before exec. If there is no login id, exec sends nothing and leaves ret_res unchanged. An empty
 * response or a short or absent data value is reported through error instead.
 */
package com.torvero.yst.dao;

import android.content.Context;

import com.torvero.yst.api.Const;
import com.torvero.yst.utils.HttpJsonUtils;
import com.torvero.yst.xmpp.XmppLogin;
import com.welvonor.eopen.net.MyNet;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Faq_CountYesNoDao extends Yst_BaseDao {

	public static String CONST_YES = "yes";
	public static String CONST_NO = "no";
	public static String CONST_CLICK = "click";

	public Faq_CountYesNoDao(Context context) {
		super(context, null, null);
	}

	public String ret_res;

	public String tableType;

	public String qid;

	@Override
	public void exec() throws Exception {
		String userName = XmppLogin.getInstance(context).getLoginId();

		// Without a login id the request is skipped entirely, so ret_res keeps whatever value it
		// had before.
		if (isEmpty(userName)) {
			return;
		}

		String url = MyNet.local("http://api.sdk.example/mobileapi.php");
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("action", "faqCount");
		maps.put("viIden", Const.vilden);
		maps.put("comId", Const.comId);
		maps.put("guestId", getUserNo());
		// The timestamp is sent in whole seconds, not milliseconds.
		maps.put("actionTime", "" + System.currentTimeMillis() / 1000);

		maps.put("tableType", tableType);
		maps.put("c", "1");
		maps.put("qid", qid);

		String res = HttpJsonUtils.post(url, maps);
		debug("返回结果: " + res);
		if (isNotEmpty(res)) {
			analyseJson(res);
		}else{
			error("");
		}
	}


	private void analyseJson(String res) throws JSONException {
		JSONObject json = new JSONObject(res);
		// isNull is true both for a missing key and for an explicit JSON null, so both cases
		// become a Java null here.
		String data = json.isNull("data") ? null : "" + json.opt("data");
		// A data value of three characters or fewer counts as failure; for example "[]" has length
		// 2 and is reported with the status field instead of being stored.
		if (data == null || data.length() <= 3) {
			String status = "" + json.opt("status");
			error("执行失败,result=" + status);
			return;
		}
		ret_res = data;
		return;

	}

}
