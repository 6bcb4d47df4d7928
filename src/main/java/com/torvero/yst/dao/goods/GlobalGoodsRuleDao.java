/*
 * Stores the global goods rule object from marketing data. analyseData writes every top-level key
 * to xml under the prefix, with each value as text. exec does nothing, so callers pass the JSON
 * straight to analyseData.
 */
package com.torvero.yst.dao.goods;

import android.content.Context;

import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.utils.XmlUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局的商品营销规则(营销数据里的globalGoodsRule)，各项保存在xml，键为"globalGoodsRule_"+项名
 */
public class GlobalGoodsRuleDao extends Yst_BaseDao {
	public static final String PREFIX = "globalGoodsRule_";

	private static GlobalGoodsRuleDao instance;

	private GlobalGoodsRuleDao(Context context) {
		super(context, null, null);
	}

	public static synchronized GlobalGoodsRuleDao getInstance(Context context) {
		if (instance == null) {
			instance = new GlobalGoodsRuleDao(context);
		} else {
			instance.context = context;
		}
		return instance;
	}

	@Override
	public void exec() throws Exception {
	}

	@Override
	public void analyseData(String data) throws JSONException {
		JSONObject json = new JSONObject(data);
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// For example, {"discount":5} saves "5" under "globalGoodsRule_discount"; keys missing
			// from a newer rule keep their old saved values.
			XmlUtils.saveToXml(context, PREFIX + key, json.optString(key));
		}
	}
}
