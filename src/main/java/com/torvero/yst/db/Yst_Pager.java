/*
 * Builds a paged SELECT statement for one table from a fixed filter, sort order and page size that
 * are set at construction.
 */
package com.torvero.yst.db;

/**
 * 分页查询语句，页码从1开始
 */
public class Yst_Pager {
	private String mTable;
	private String mKeyField;
	private String mWhere;
	private String mOrderBy;
	private int mPageSize;

	public Yst_Pager(String table, String keyField, String where, String orderBy, int pageSize) {
		mTable = table;
		mKeyField = keyField;
		mWhere = where;
		mOrderBy = orderBy;
		mPageSize = pageSize;
	}

	public String getSql(int pageIndex) {
		// Pages start at 1, and any value below 1 is treated as page 1. For example, with a page
		// size of 20, page 3 gives "limit 20 offset 40".
		int page = pageIndex < 1 ? 1 : pageIndex;
		StringBuilder sql = new StringBuilder("Select * from " + mTable);
		if (mWhere != null && mWhere.trim().length() > 0) {
			sql.append(" Where ").append(mWhere);
		}
		// When no order is given, the key field is used, so the rows of each page come in a
		// defined order.
		sql.append(" order by ").append(mOrderBy != null && mOrderBy.length() > 0 ? mOrderBy : mKeyField);
		sql.append(" limit ").append(mPageSize).append(" offset ").append((page - 1) * mPageSize);
		return sql.toString();
	}
}
