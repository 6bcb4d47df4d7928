/*
 * Holds one group-buy offer as text fields only: timing, product, price and share data, plus
 * several counts and limits. Each field has a plain getter and setter that converts nothing, so a
 * caller that compares times or adds counts must parse the strings first.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class GrouponBean implements Serializable {
	/**
	 * Add_time, start_time and end_time are independent text. Nothing checks that start_time comes
	 * before end_time.
	 */
	private String add_time;
	private String broadcast;
	/**
	 * Buying_limit and time_limit are stored as given, with no range checks. A null means the
	 * value was never set.
	 */
	private String buying_limit;
	private String end_time;
	private String id;
	/**
	 * Join_num, sales_num, pep_num, succtuan_num and tuan_num are separate counts in text form. No
	 * relation between them is enforced, so a joined count may exceed any target count here.
	 */
	private String join_num;
	private String level_name;
	/**
	 * The mobile number is kept as plain text with no format check.
	 */
	private String mobile;
	private String name;
	private String pep_num;
	/**
	 * Pic and thumbpic are separate image fields, and neither is filled from the other.
	 */
	private String pic;
	/**
	 * Price, rebate and ticheng are amounts as text, so arithmetic on them needs parsing, for
	 * example new BigDecimal(price).
	 */
	private String price;
	private String product_id;
	private String product_name;
	private String rebate;
	private String sales_num;
	/**
	 * The three share fields are set independently, and any of them may be null.
	 */
	private String sharecontent;
	private String sharetitle;
	private String shareurl;
	private String start_time;
	/**
	 * The status is free text, and no fixed set of values is checked here.
	 */
	private String status;
	private String succtuan_num;
	private String thumbpic;
	private String ticheng;
	private String time_limit;
	private String tuan_num;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getBroadcast() {
		return broadcast;
	}

	public void setBroadcast(String broadcast) {
		this.broadcast = broadcast;
	}

	public String getBuying_limit() {
		return buying_limit;
	}

	public void setBuying_limit(String buying_limit) {
		this.buying_limit = buying_limit;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getJoin_num() {
		return join_num;
	}

	public void setJoin_num(String join_num) {
		this.join_num = join_num;
	}

	public String getLevel_name() {
		return level_name;
	}

	public void setLevel_name(String level_name) {
		this.level_name = level_name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPep_num() {
		return pep_num;
	}

	public void setPep_num(String pep_num) {
		this.pep_num = pep_num;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getRebate() {
		return rebate;
	}

	public void setRebate(String rebate) {
		this.rebate = rebate;
	}

	public String getSales_num() {
		return sales_num;
	}

	public void setSales_num(String sales_num) {
		this.sales_num = sales_num;
	}

	public String getSharecontent() {
		return sharecontent;
	}

	public void setSharecontent(String sharecontent) {
		this.sharecontent = sharecontent;
	}

	public String getSharetitle() {
		return sharetitle;
	}

	public void setSharetitle(String sharetitle) {
		this.sharetitle = sharetitle;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSucctuan_num() {
		return succtuan_num;
	}

	public void setSucctuan_num(String succtuan_num) {
		this.succtuan_num = succtuan_num;
	}

	public String getThumbpic() {
		return thumbpic;
	}

	public void setThumbpic(String thumbpic) {
		this.thumbpic = thumbpic;
	}

	public String getTicheng() {
		return ticheng;
	}

	public void setTicheng(String ticheng) {
		this.ticheng = ticheng;
	}

	public String getTime_limit() {
		return time_limit;
	}

	public void setTime_limit(String time_limit) {
		this.time_limit = time_limit;
	}

	public String getTuan_num() {
		return tuan_num;
	}

	public void setTuan_num(String tuan_num) {
		this.tuan_num = tuan_num;
	}
}
