/*
 * Groups message summaries into one serializable object. Five categories, money, notice, order,
 * product and school, share the nested Item shape. The suppliers field is a Suppliers wrapper that
 * holds a total string and a list of Supplier entries. The nested classes are static, so each can
 * be created and filled without an outer MsgBean instance. Counts and times are all kept as
 * strings, so callers must parse them before any arithmetic or comparison.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;
import java.util.List;

public class MsgBean implements Serializable {
	/**
	 * The five Item fields are independent, and each stays null until its own setter is called.
	 */
	private Item money;
	private Item notice;
	private Item order;
	private Item product;
	private Item school;
	/**
	 * Unlike the other five members this is a list wrapper rather than an Item, so reading its
	 * entries takes getSuppliers().getData().
	 */
	private Suppliers suppliers;

	public Item getMoney() {
		return money;
	}

	public void setMoney(Item money) {
		this.money = money;
	}

	public Item getNotice() {
		return notice;
	}

	public void setNotice(Item notice) {
		this.notice = notice;
	}

	public Item getOrder() {
		return order;
	}

	public void setOrder(Item order) {
		this.order = order;
	}

	public Item getProduct() {
		return product;
	}

	public void setProduct(Item product) {
		this.product = product;
	}

	public Item getSchool() {
		return school;
	}

	public void setSchool(Item school) {
		this.school = school;
	}

	public Suppliers getSuppliers() {
		return suppliers;
	}

	public void setSuppliers(Suppliers suppliers) {
		this.suppliers = suppliers;
	}

	/**
	 * Shared shape for one message category. Its num and time fields are strings, so a count such
	 * as 3 is stored as the text "3".
	 */
	public static class Item implements Serializable {
		private String content;
		private String num;
		private String time;
		private String title;
		private String type;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getNum() {
			return num;
		}

		public void setNum(String num) {
			this.num = num;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}

	/**
	 * Pairs a total string with a list of suppliers. The total is set separately, so nothing keeps
	 * it equal to data.size().
	 */
	public static class Suppliers implements Serializable {
		private String total;
		private List<Supplier> data;

		public String getTotal() {
			return total;
		}

		public void setTotal(String total) {
			this.total = total;
		}

		public List<Supplier> getData() {
			return data;
		}

		/**
		 * Stores the caller's list reference without copying it, so later changes to that list
		 * show through getData.
		 */
		public void setData(List<Supplier> data) {
			this.data = data;
		}
	}

	/**
	 * One supplier entry. Its create_date and num are plain strings, and no format is enforced
	 * here.
	 */
	public static class Supplier implements Serializable {
		private String supplier_name;
		private String title;
		private String create_date;
		private String num;
		private String supplier_logo;
		private String owner_id;

		public String getSupplier_name() {
			return supplier_name;
		}

		public void setSupplier_name(String supplier_name) {
			this.supplier_name = supplier_name;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getCreate_date() {
			return create_date;
		}

		public void setCreate_date(String create_date) {
			this.create_date = create_date;
		}

		public String getNum() {
			return num;
		}

		public void setNum(String num) {
			this.num = num;
		}

		public String getSupplier_logo() {
			return supplier_logo;
		}

		public void setSupplier_logo(String supplier_logo) {
			this.supplier_logo = supplier_logo;
		}

		public String getOwner_id() {
			return owner_id;
		}

		public void setOwner_id(String owner_id) {
			this.owner_id = owner_id;
		}
	}
}
