/*
 * Carries the fields of one product listed under a brand, mostly as String properties with a
 * getter and setter each, plus three lists: thumb_pic and pic of strings, and stocks of SkuBean
 * entries. Prices, ranges, counts, flags and times are all text, so any comparison or sum needs
 * the caller to parse them, and no method checks that a min value stays below its max. The
 * no-argument constructor leaves every String null; the other fills only brand_id and brand_name.
 * The list fields start empty, and their setters swap the reference without touching the old list.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看品牌商品bean
 */
public class ShopBandBean implements Serializable {

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getOuter_id() {
        return outer_id;
    }

    public void setOuter_id(String outer_id) {
        this.outer_id = outer_id;
    }

    public String getGoods_code() {
        return goods_code;
    }

    public void setGoods_code(String goods_code) {
        this.goods_code = goods_code;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrand_id() { return brand_id; }

    public void setBrand_id(String brand_id) { this.brand_id = brand_id; }

    public String getIs_love() {
        return is_love;
    }

    public void setIs_love(String is_love) {
        this.is_love = is_love;
    }


    /**
     * cid and cat_id are separate fields; nothing here keeps them equal or derives one from the
     * other.
     */
    private String cid;
    /**
     * outer_id and goods_code are independent codes, stored as given.
     */
    private String outer_id;
    private String goods_code;
    /**
     * price and every other price field below are independent strings; setting one never
     * recalculates another.
     */
    private String price;
    private String weight;
    private String intro;
    /**
     * Status and flag fields such as status, is_love, is_add, is_sale, is_fx and is_delete are
     * Strings that may be null, so compare them as constant.equals(getter()) to avoid a
     * NullPointerException.
     */
    private String status;
    private String name;
    /**
     * Filled by the two-argument constructor together with brand_name; the no-argument constructor
     * leaves both null.
     */
    private String brand_id;
    private String is_love;

    public String getEname_index() {
        return ename_index;
    }

    public void setEname_index(String ename_index) {
        this.ename_index = ename_index;
    }

    private String ename_index;

    /**
     * max_agent_price and min_agent_price are stored separately and never compared, so a range
     * such as "30" to "20" is kept exactly as given.
     */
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

    private String max_agent_price;//最高代理价
    private String min_agent_price;//最低代理价

    public String getSp_product_id() {
        return sp_product_id;
    }

    public void setSp_product_id(String sp_product_id) {
        this.sp_product_id = sp_product_id;
    }

    /**
     * sp_product_id and product_id are separate fields; neither setter touches the other.
     */
    private String sp_product_id;// 商品id
    private String selling_price;//折扣价
    private String market_price;//单位分
    /**
     * proportion, proportion_start, proportion_to and proportion_default are four independent
     * strings; no code here combines them into a result.
     */
    private String proportion;//移动公式参数
    private String proportion_start;//左括号
    private String proportion_to;//右括号
    /**
     * A single String, unlike the pic and thumb_pic lists below.
     */
    private String product_pic;//分享图片

    public String getProduct_pic() {
        return product_pic;
    }

    public void setProduct_pic(String product_pic) {
        this.product_pic = product_pic;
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
     * merchant_name and is_add share one declaration but are independent fields, both null until
     * set.
     */
    private String merchant_name, is_add;
    private String spic;//商品图片

    /**
     * Only brand_id and brand_name are filled: after new ShopBandBean("7", "A"), getName() returns
     * null and getStocks() returns an empty list.
     */
    public ShopBandBean(String brand_id, String brand_name) {
        this.brand_id = brand_id;
        this.brand_name = brand_name;
    }

    /**
     * Leaves all String fields null and the three lists empty.
     */
    public ShopBandBean() {
    }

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

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    private String price_ctrl;//是否控制价格 1:不控制 2:控制
    /**
     * detail_url and shareUrl are independent strings; neither is built from the other or from any
     * id here.
     */
    private String detail_url;//详情HTML的URL地址
    private String shareUrl;//分享链接
    private String stock;//商品库存
    private String sp_discount_tpl_product_id;//折扣模板商品id
    private String brand_name;//品牌名称
    public String getSp_discount_tpl_product_id() {
        return sp_discount_tpl_product_id;
    }

    public void setSp_discount_tpl_product_id(String sp_discount_tpl_product_id) {
        this.sp_discount_tpl_product_id = sp_discount_tpl_product_id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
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

    private String cat_id;//商品分类id

    private String cat_name;//商品分类名称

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

    /**
     * max_profit and min_profit are text bounds with no numeric or ordering check.
     */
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

    private String max_profit;
    private String min_profit;

    private String proportion_default;//参考比例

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

    private String is_sale;

    public String getPro_num() {
        return pro_num;
    }

    public void setPro_num(String pro_num) {
        this.pro_num = pro_num;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    /**
     * pro_num and num share one declaration but are set and read separately.
     */
    private String pro_num, num;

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

    public String getStocks_num() {
        return stocks_num;
    }

    public void setStocks_num(String stocks_num) {
        this.stocks_num = stocks_num;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    private String product_id;
    private String merchant_id;
    /**
     * max_selling_price and min_selling_price are held apart from selling_price; none is derived
     * from the others.
     */
    private String max_selling_price;//平台折扣价最高价
    private String min_selling_price;
    /**
     * stocks_num is a separate String, not computed from stocks.size(), so code that edits the
     * stocks list must update it as well if the two should match.
     */
    private String stocks_num;//sku种类总和
    private String product_type;//商品类型 1:支持快递发货 2:支持现场领取
    private String update_time;
    /**
     * createtime and update_time are text in whatever form the setter receives; nothing here
     * parses or orders them.
     */
    private String createtime;
    private String is_fx;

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

    public String getProportion() {
        return proportion;
    }

    public void setProportion(String proportion) {
        this.proportion = proportion;
    }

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

    public String getIs_delete() {
        return is_delete;
    }

    public void setIs_delete(String is_delete) {
        this.is_delete = is_delete;
    }

    public String getDelivery_region() {
        return delivery_region;
    }

    public void setDelivery_region(String delivery_region) {
        this.delivery_region = delivery_region;
    }


    /**
     * agent_level is text; no check ties it to the agent price range fields.
     */
    private String agent_level;//代理级别
    private String is_delete;//商品是否已回收
    private String delivery_region;//配送地区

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

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }


    /**
     * lowest_price and highest_price are stored apart; nothing checks that the lowest is not above
     * the highest.
     */
    private String lowest_price;
    private String highest_price;
    /**
     * category is kept apart from cat_id and cat_name; no setter updates it from them.
     */
    private String category;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }


    /**
     * Returns the held list itself, so adding to it changes this bean. It is empty on a new bean
     * and null only after setThumb_pic(null).
     */
    public List<String> getThumb_pic() {
        return thumb_pic;
    }

    /**
     * Stores the argument as given, null included; the list held before is left untouched.
     */
    public void setThumb_pic(List<String> thumb_pic) {
        this.thumb_pic = thumb_pic;
    }

    /**
     * Shares the held list the same way getThumb_pic does.
     */
    public List<String> getPic() {
        return pic;
    }

    /**
     * Same as setThumb_pic.
     */
    public void setPic(List<String> pic) {
        this.pic = pic;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * Returns the live list; adding or removing entries here leaves stocks_num unchanged.
     */
    public List<SkuBean> getStocks() {
        return stocks;
    }

    /**
     * Same as setThumb_pic.
     */
    public void setStocks(List<SkuBean> stocks) {
        this.stocks = stocks;
    }

    /**
     * detail is a separate String from detail_url; the class does not fill one from the other.
     */
    private String detail;
    /**
     * The three lists start empty, so their getters return non-null on a fresh bean until a setter
     * stores null.
     */
    private List<String> thumb_pic = new ArrayList<>();//定向商品图片集合
    private List<String> pic = new ArrayList<>();//定向商品图片集合
    private List<SkuBean> stocks = new ArrayList<>();//sku列表

}
