/*
 * Holds one product record as a mutable, Serializable set of values. Nearly every attribute is a
 * String, including prices, stock counts, ratios and yes/no flags, so any arithmetic or comparison
 * needs parsing by the caller. Per-variant entries live in the stocks list of SkuBean objects, and
 * images live in the thumb_pic, pic and productpic_list lists alongside single picture strings. No
 * method computes or checks anything: each getter returns the field as stored, and all but three
 * setters assign their argument directly. The stocks, thumb_pic and pic setters instead empty the
 * previous list before swapping in the new reference.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopGoodsBean implements Serializable{
	
	private String id;
	private String title;
	private String product_type;
	/**
	 * Prices are kept as text exactly as set; nothing here parses them, so "12.50", an empty
	 * string and null are all accepted alike.
	 */
	private String selling_price;
	private String market_price;
	private String supplier_id;
	private String owner_id;
	private String status;
	private String add_time;
	/**
	 * Starts as an empty list rather than null, so getStocks can be iterated on a fresh instance
	 * without a null check; only setStocks can later replace it, possibly with null.
	 */
	private List<SkuBean> stocks = new ArrayList<>();
	/**
	 * Like stocks, thumb_pic and pic start empty and are swapped out by their setters rather than
	 * refilled in place.
	 */
	private List<String> thumb_pic = new ArrayList<>();
	private List<String> pic = new ArrayList<>();
	/**
	 * Unlike the three lists above, productpic_list starts as null and its setter clears nothing,
	 * so callers must check for null before using it.
	 */
	private ArrayList<String> productpic_list;
	private String detail;
	private String detail_url;
	private String shareUrl;
	private String stock;
	private String is_add;
	private String category;
	private String cat_name;
	private String has_invoice;
	private String is_freightfree;
	private String is_fx;
	private String is_love;
	private String proportion;
	private String proportion_default;
	private String agent_level;
	private String spic;
	private String stocks_num;
	private String product_pic;
	
	/**
	 * Quantities such as usable_qty, stock and stocks_num are also Strings, so a count of zero is
	 * held as text like "0", not as a number.
	 */
	private String usable_qty;
	/**
	 * Nothing checks that proportion_start and proportion_to form an ordered pair; each is stored
	 * as given.
	 */
	private String proportion_start;
	private String proportion_to;
	
	private String recommend_level;
	
	private String name;
	private String is_delete;
	
	private String supplier_name;
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIs_love() {
		return is_love;
	}

	public void setIs_love(String is_love) {
		this.is_love = is_love;
	}

	
	private String bpic;
	private boolean handpick = false;//是否是精选商品
	/**
	 * Held as a String, so if it is compared as text rather than parsed, "10" sorts before "9".
	 */
	private String sort_order;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	

	public String getSort_order() {
		return sort_order;
	}


	public void setSort_order(String sort_order) {
		this.sort_order = sort_order;
	}


	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}


	private String pic_url;
	
	/**
	 * Returns the stored ArrayList itself, not a copy, so changes made by the caller show up in
	 * this bean.
	 */
	public ArrayList<String> getProductpic_list() {
		return productpic_list;
	}

	public void setProductpic_list(ArrayList<String> productpic_list) {
		this.productpic_list = productpic_list;
	}


	public String getUsable_qty() {
		return usable_qty;
	}

	public void setUsable_qty(String usable_qty) {
		this.usable_qty = usable_qty;
	}


	public String getBpic() {
		return bpic;
	}

	public void setBpic(String bpic) {
		this.bpic = bpic;
	}

	public String getSelf_story() {
		return self_story;
	}

	public void setSelf_story(String self_story) {
		this.self_story = self_story;
	}

	private String self_story;
	
	
	
	public boolean isHandpick() {
		return handpick;
	}

	public void setHandpick(boolean handpick) {
		this.handpick = handpick;
	}

	public String getMax_agent_price() {
		return max_agent_price;
	}

	public void setMax_agent_price(String max_agent_price) {
		this.max_agent_price = max_agent_price;
	}

	public String getMin_agent_price() {
		return min_agent_price;
	}

	public void setMin_agent_price(String min_agent_price) {
		this.min_agent_price = min_agent_price;
	}

	/**
	 * The agent, selling and profit bounds come in min/max pairs, but no code relates them; a min
	 * larger than its max is stored unchanged.
	 */
	private String max_agent_price;
	private String min_agent_price;
	
	public String getSelling_price() {
		return selling_price;
	}

	public void setSelling_price(String selling_price) {
		this.selling_price = selling_price;
	}

	public String getMarket_price() {
		return market_price;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	public String getProportion() {
		return proportion;
	}

	public void setProportion(String proportion) {
		this.proportion = proportion;
	}

	public String getProportion_start() {
		return proportion_start;
	}

	public void setProportion_start(String proportion_start) {
		this.proportion_start = proportion_start;
	}

	public String getProportion_to() {
		return proportion_to;
	}

	public void setProportion_to(String proportion_to) {
		this.proportion_to = proportion_to;
	}

	public String getProduct_pic() {
		return product_pic;
	}

	public void setProduct_pic(String product_pic) {
		this.product_pic = product_pic;
	}


	private String price_ctrl;
	
	public String getPrice_ctrl() {
		return price_ctrl;
	}

	public void setPrice_ctrl(String price_ctrl) {
		this.price_ctrl = price_ctrl;
	}

	public String getDetail_url() {
		return detail_url;
	}

	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}


	private String min_profit;
	private String min_selling_price;
	private String max_selling_price;
	private String max_profit;
	private String is_sale;
	private String product_id;
	private String merchant_id;
	private String brand_id;
	private String cat_id;


	public String getSupplier_name() {
		return supplier_name;
	}

	public void setSupplier_name(String supplier_name) {
		this.supplier_name = supplier_name;
	}


	//限购数
	private String limit_num;
	private String sp_discount_tpl_product_id;
	
	public String getSp_discount_tpl_product_id() {
		return sp_discount_tpl_product_id;
	}

	public void setSp_discount_tpl_product_id(String sp_discount_tpl_product_id) {
		this.sp_discount_tpl_product_id = sp_discount_tpl_product_id;
	}

	public String getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public String getCat_id() {
		return cat_id;
	}

	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}


	public String getCat_name() {
		return cat_name;
	}

	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}


	public String getProportion_default() {
		return proportion_default;
	}

	public void setProportion_default(String proportion_default) {
		this.proportion_default = proportion_default;
	}


	public String getIs_sale() {
		return is_sale;
	}

	public void setIs_sale(String is_sale) {
		this.is_sale = is_sale;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getMerchant_id() {
		return merchant_id;
	}

	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}


	/**
	 * Primitive boolean defaulting to false, so unlike the String flags such as is_sale it can
	 * never be null.
	 */
	private boolean select = false;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	private String cid;
	private String goods_code;
	
	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public String getGoods_code() {
		return goods_code;
	}

	public void setGoods_code(String goods_code) {
		this.goods_code = goods_code;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getHighest_price() {
		return highest_price;
	}

	public void setHighest_price(String highest_price) {
		this.highest_price = highest_price;
	}

	public String getLowest_price() {
		return lowest_price;
	}

	public void setLowest_price(String lowest_price) {
		this.lowest_price = lowest_price;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDelivery_region() {
		return delivery_region;
	}

	public void setDelivery_region(String delivery_region) {
		this.delivery_region = delivery_region;
	}


	
	public String getProduct_type() {
		return product_type;
	}

	public void setProduct_type(String product_type) {
		this.product_type = product_type;
	}

	public String getIs_delete() {
		return is_delete;
	}

	public void setIs_delete(String is_delete) {
		this.is_delete = is_delete;
	}


	private String price;
	private String highest_price;
	private String lowest_price;
	private String delivery_region;

	public String getAgent_level() {
		return agent_level;
	}

	public void setAgent_level(String agent_level) {
		this.agent_level = agent_level;
	}

	public String getIs_fx() {
		return is_fx;
	}

	public void setIs_fx(String is_fx) {
		this.is_fx = is_fx;
	}

	public String getMax_selling_price() {
		return max_selling_price;
	}

	public void setMax_selling_price(String max_selling_price) {
		this.max_selling_price = max_selling_price;
	}

	public String getMin_selling_price() {
		return min_selling_price;
	}

	public void setMin_selling_price(String min_selling_price) {
		this.min_selling_price = min_selling_price;
	}

	public String getMax_profit() {
		return max_profit;
	}

	public void setMax_profit(String max_profit) {
		this.max_profit = max_profit;
	}

	public String getMin_profit() {
		return min_profit;
	}

	public void setMin_profit(String min_profit) {
		this.min_profit = min_profit;
	}


	
	public String getStocks_num() {
		return stocks_num;
	}

	public void setStocks_num(String stocks_num) {
		this.stocks_num = stocks_num;
	}


	private String brand_name;
	private String merchant_name;
	
	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}

	public String getSpic() {
		return spic;
	}

	public void setSpic(String spic) {
		this.spic = spic;
	}

	public String getIs_add() {
		return is_add;
	}

	public void setIs_add(String is_add) {
		this.is_add = is_add;
	}

	/**
	 * Returns the live list, so adding to it changes this bean's variants directly; a list
	 * obtained here is emptied by a later setStocks call.
	 */
	public List<SkuBean> getStocks() {
		return stocks;
	}

	/**
	 * Clears the current list before storing the new reference, so anyone still holding the old
	 * list sees it empty. A null argument is stored as is, and the next call to this setter then
	 * throws NullPointerException at clear().
	 */
	public void setStocks(List<SkuBean> stocks) {
		this.stocks.clear();
		this.stocks = stocks;
	}

	public List<String> getThumb_pic() {
		return thumb_pic;
	}

	/**
	 * Same clear-then-replace pattern as setStocks: an earlier getThumb_pic result is emptied, and
	 * the argument list becomes the field without copying.
	 */
	public void setThumb_pic(List<String> thumb_pic) {
		this.thumb_pic.clear();
		this.thumb_pic = thumb_pic;
	}

	public List<String> getPic() {
		return pic;
	}

	/**
	 * Same as setThumb_pic for the main picture list; a null argument is kept and makes the next
	 * call fail at clear().
	 */
	public void setPic(List<String> pic) {
		this.pic.clear();
		this.pic = pic;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	
	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}


	public String getSupplier_id() {
		return supplier_id;
	}

	public void setSupplier_id(String supplier_id) {
		this.supplier_id = supplier_id;
	}

	public String getOwner_id() {
		return owner_id;
	}

	public void setOwner_id(String owner_id) {
		this.owner_id = owner_id;
	}


	public String getIs_freightfree() {
		return is_freightfree;
	}

	public void setIs_freightfree(String is_freightfree) {
		this.is_freightfree = is_freightfree;
	}


	public String getHas_invoice() {
		return has_invoice;
	}

	public void setHas_invoice(String has_invoice) {
		this.has_invoice = has_invoice;
	}

	public String getRecommend_level() {
		return recommend_level;
	}

	public void setRecommend_level(String recommend_level) {
		this.recommend_level = recommend_level;
	}

	public String getVip_price() {
		return vip_price;
	}

	public void setVip_price(String vip_price) {
		this.vip_price = vip_price;
	}


	private String vip_price;


	/**
	 * Stored and returned by reference, with no copying in either direction.
	 */
	private Share_info share_info;

	public Share_info getShare_info() {
		return share_info;
	}

	public void setShare_info(Share_info share_info) {
		this.share_info = share_info;
	}


	/**
	 * Returned as stored text; nothing here checks any quantity against this limit.
	 */
	public String getLimit_num() {
		return limit_num;
	}

	public void setLimit_num(String limit_num) {
		this.limit_num = limit_num;
	}
	
}
