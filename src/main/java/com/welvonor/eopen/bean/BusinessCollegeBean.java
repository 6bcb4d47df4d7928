/*
 * Carries one content record as strings: text, title, links, dates, type codes and order
 * references. It also has two nested holders: Act_info, with a start time, an end time and two
 * values named fill and subtract, and Pt_info, with an end time and a picture path. Every accessor
 * reads or replaces one field with no conversion, so dates and counts stay as strings and any
 * parsing falls to the caller. Fields that are never set stay null, including the nested objects
 * and the list.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;
import java.util.List;

public class BusinessCollegeBean implements Serializable {
	/**
	 * Null unless set, so a chained call such as getAct_info().getFill() throws
	 * NullPointerException on a bean where it was never set.
	 */
	private Act_info act_info;
	private String content;
	private String content_id;
	private String create_date;
	private String img;
	/**
	 * The list is stored and returned by reference. order_info_num below is a separate string and
	 * is not derived from this list's size, so the two stay in step only if whoever sets them
	 * keeps them so.
	 */
	private List<String> order_info;
	private String order_info_num;
	private String order_pic;
	private String order_sn;
	private String order_type;
	private String owner_id;
	/**
	 * Follows the same null rule as act_info, and Java serialization writes it along with the
	 * bean.
	 */
	private Pt_info pt_info;
	private String related_id;
	private String showabstract;
	private String sub_type;
	private String title;
	private String url;
	private String user_type;

	public Act_info getAct_info() {
		return act_info;
	}

	public void setAct_info(Act_info act_info) {
		this.act_info = act_info;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent_id() {
		return content_id;
	}

	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public List<String> getOrder_info() {
		return order_info;
	}

	public void setOrder_info(List<String> order_info) {
		this.order_info = order_info;
	}

	public String getOrder_info_num() {
		return order_info_num;
	}

	public void setOrder_info_num(String order_info_num) {
		this.order_info_num = order_info_num;
	}

	public String getOrder_pic() {
		return order_pic;
	}

	public void setOrder_pic(String order_pic) {
		this.order_pic = order_pic;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getOrder_type() {
		return order_type;
	}

	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}

	public String getOwner_id() {
		return owner_id;
	}

	public void setOwner_id(String owner_id) {
		this.owner_id = owner_id;
	}

	public Pt_info getPt_info() {
		return pt_info;
	}

	public void setPt_info(Pt_info pt_info) {
		this.pt_info = pt_info;
	}

	public String getRelated_id() {
		return related_id;
	}

	public void setRelated_id(String related_id) {
		this.related_id = related_id;
	}

	public String getShowabstract() {
		return showabstract;
	}

	public void setShowabstract(String showabstract) {
		this.showabstract = showabstract;
	}

	public String getSub_type() {
		return sub_type;
	}

	public void setSub_type(String sub_type) {
		this.sub_type = sub_type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	/**
	 * Times and amounts here are all strings, so comparing or subtracting them needs parsing
	 * first, and no format is fixed here.
	 */
	public static class Act_info implements Serializable {
		private String start_time;
		private String end_time;
		private String fill;
		private String subtract;

		public String getStart_time() {
			return start_time;
		}

		public void setStart_time(String start_time) {
			this.start_time = start_time;
		}

		public String getEnd_time() {
			return end_time;
		}

		public void setEnd_time(String end_time) {
			this.end_time = end_time;
		}

		public String getFill() {
			return fill;
		}

		public void setFill(String fill) {
			this.fill = fill;
		}

		public String getSubtract() {
			return subtract;
		}

		public void setSubtract(String subtract) {
			this.subtract = subtract;
		}
	}

	/**
	 * Holds only two strings. It shares the end_time field name with Act_info, but the two are
	 * separate values.
	 */
	public static class Pt_info implements Serializable {
		private String end_time;
		private String pic_path;

		public String getEnd_time() {
			return end_time;
		}

		public void setEnd_time(String end_time) {
			this.end_time = end_time;
		}

		public String getPic_path() {
			return pic_path;
		}

		public void setPic_path(String pic_path) {
			this.pic_path = pic_path;
		}
	}
}
