/*
 * Replaces the stored per-goods rules: analyseData parses the JSON array, empties the GoodsRule
 * table and inserts one row per element holding goodsNo and the element's full JSON.
 */
package com.torvero.yst.dao.goods;

import android.content.Context;

import com.torvero.yst.dao.Yst_BaseDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个商品的营销规则(营销数据里的goodsRule，数组)，按商品编号保存在本地表，新数据替换旧的
 */
public class GoodsRuleDao extends Yst_BaseDao {
	public static final String TABLE_NAME = "GoodsRule";
	public static final String FIELDS = "goodsNo, rule";

	private static GoodsRuleDao instance;

	private GoodsRuleDao(Context context) {
		super(context, TABLE_NAME, FIELDS);
	}

	public static synchronized GoodsRuleDao getInstance(Context context) {
		if (instance == null) {
			instance = new GoodsRuleDao(context);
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
		JSONArray rules = new JSONArray(data);
		// A malformed array throws before this delete, so the old rules are kept.
		execSQL("delete from " + TABLE_NAME);
		for (int i = 0; i < rules.length(); i++) {
			JSONObject rule = rules.getJSONObject(i);
			// A missing goodsNo is stored as "".
			insertFieldValue(FIELDS, new Object[] { rule.optString("goodsNo"), rule.toString() });
		}
	}
}
