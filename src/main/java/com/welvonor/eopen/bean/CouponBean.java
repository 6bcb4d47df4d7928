/*
 * Carries one coupon record as plain properties, each with a getter that returns the field as
 * stored and a setter that overwrites it, with no checks or conversion. Besides the activity text,
 * dates and share links, it holds counts, money figures, redemption details, agent and level data,
 * and one nested Share_info object. Every number, date and flag is kept as a String, so any
 * comparison or arithmetic must parse it first and cope with null, the value of every field never
 * set. Only is_selected is a primitive, starting false.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class structure; adding or
 * removing a field changes it, and copies serialized before the change can no longer be read.
 */
public class CouponBean implements Serializable{
    /**
     * The only nested object in the bean; it stays null until setShare_info is called, and Java
     * serialization of the bean fails with NotSerializableException if the assigned Share_info is
     * not Serializable.
     */
    private Share_info share_info;

    private String card_code;
    public String getCard_code() {
        return card_code;
    }
    public void setCard_code(String card_code) {
        this.card_code = card_code;
    }

    public Share_info getShare_info() {
        return share_info;
    }

    public void setShare_info(Share_info share_info) {
        this.share_info = share_info;
    }

    private String coupon_shop_url;
    public String getCoupon_shop_url() {
        return coupon_shop_url;
    }

    public void setCoupon_shop_url(String coupon_shop_url) {
        this.coupon_shop_url = coupon_shop_url;
    }
    private String supplier_id;
    private String merchant_id;//":"merchant_id",代理商id

    public String getSupplier_id() {
        return supplier_id;
    }

    public void setSupplier_id(String supplier_id) {
        this.supplier_id = supplier_id;
    }

    public String getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    private String supplier_name;//":"supplier_name", 供货商
    private String use_long_text;//":"use_long_text",      卡券使用说明文字
    public String getSupplier_name() {
        return supplier_name;
    }

    public void setSupplier_name(String supplier_name) {
        this.supplier_name = supplier_name;
    }

    public String getUse_long_text() {
        return use_long_text;
    }

    public void setUse_long_text(String use_long_text) {
        this.use_long_text = use_long_text;
    }

    /**
     * Held as text even though sample values are numeric, so ids must be compared with equals, and
     * "1" and "01" count as different.
     */
    private String act_id;//1,
    private String activity_name;//":"活动名称","      活动名称
    /**
     * Dates stay as text, so compareTo orders two of them correctly only when both use the same
     * zero-padded form: "2016-01-01" sorts before "2017-01-01", but a leading space, as in the
     * sample, changes the outcome.
     */
    private String start_time;//":" 2016-01-01","      开始时间
    private String end_time;//":" 2017-01-01","      结束时间
    /**
     * Parse fill and subtract, for example with new BigDecimal, before comparing or subtracting;
     * as strings "100".compareTo("20") is negative, so text order would rank 100 below 20.
     */
    private String fill;//":"满x","        满多少
    private String subtract;//":"抵y"        可抵值
    private String status;//2,
    private String use_text;//":"cash_text"     卡券描述
    /**
     * Arrives as text such as "823"; call Integer.parseInt before arithmetic and check for null
     * first, since Integer.parseInt(null) throws NumberFormatException.
     */
    private String expired;//":823        有效期剩余天数 单位:天
    private String img_url;//":"http://......",      图片路径
    private String share_url;//":" http://.....", 分享路径
    private String share_title;//":" 标题",      分享标题
    private String share_desc;//":" 分享内容"      分享内容


    public String getAct_id() {
        return act_id;
    }

    public void setAct_id(String act_id) {
        this.act_id = act_id;
    }



    public String getActivity_name() {
        return activity_name;
    }

    public void setActivity_name(String activity_name) {
        this.activity_name = activity_name;
    }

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUse_text() {
        return use_text;
    }

    public void setUse_text(String use_text) {
        this.use_text = use_text;
    }

    public String getExpired() {
        return expired;
    }

    public void setExpired(String expired) {
        this.expired = expired;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_desc() {
        return share_desc;
    }

    public void setShare_desc(String share_desc) {
        this.share_desc = share_desc;
    }

    /**
     * All seven counters from here down are text, so any sum must parse each one: "20" + "30" on
     * Strings gives "2030", not 50.
     */
    private String left_num;//50	5	100	20	活动剩余张数
    private String received_num;//领取张数
    private String used_num;//核销张数
    private String buyed_num;//50	memo	买来张数
    /**
     * Parsing amounts with BigDecimal keeps a value such as "100.10" exact, where double
     * arithmetic may not.
     */
    private String money_paid;//100	memo	支付金额
    private String return_num;//0	memo	活动归还未核销张数
    private String money_returned;//0	memo	活动全部返还金额

    public String getLeft_num() {
        return left_num;
    }

    public void setLeft_num(String left_num) {
        this.left_num = left_num;
    }

    public String getReceived_num() {
        return received_num;
    }

    public void setReceived_num(String received_num) {
        this.received_num = received_num;
    }

    public String getUsed_num() {
        return used_num;
    }

    public void setUsed_num(String used_num) {
        this.used_num = used_num;
    }

    public String getBuyed_num() {
        return buyed_num;
    }

    public void setBuyed_num(String buyed_num) {
        this.buyed_num = buyed_num;
    }

    public String getMoney_paid() {
        return money_paid;
    }

    public void setMoney_paid(String money_paid) {
        this.money_paid = money_paid;
    }

    public String getReturn_num() {
        return return_num;
    }

    public void setReturn_num(String return_num) {
        this.return_num = return_num;
    }

    public String getMoney_returned() {
        return money_returned;
    }

    public void setMoney_returned(String money_returned) {
        this.money_returned = money_returned;
    }


    private String id;
    private String name;
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    private String user;//":"user",              核销人员
    private String use_time;//":"use_time",          核销时间
    private String order_code;//":"order_code"        核销订单号

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUse_time() {
        return use_time;
    }

    public void setUse_time(String use_time) {
        this.use_time = use_time;
    }

    public String getOrder_code() {
        return order_code;
    }

    public void setOrder_code(String order_code) {
        this.order_code = order_code;
    }



    /**
     * Kept separately from status; nothing in this class keeps the two in step, so setting one
     * leaves the other unchanged.
     */
    private String status_text;
    public String getStatus_text() {
        return status_text;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }

    private String flag;
    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    private String share_img_url;
    public String getShare_img_url() {
        return share_img_url;
    }

    public void setShare_img_url(String share_img_url) {
        this.share_img_url = share_img_url;
    }

    private String not_found_text;
    public String getNot_found_text() {
        return not_found_text;
    }

    public void setNot_found_text(String not_found_text) {
        this.not_found_text = not_found_text;
    }

    /**
     * A String, not a boolean, so callers must compare text; Boolean.parseBoolean returns false
     * for null and for anything other than "true" in any letter case.
     */
    private String need_search;
    public String getNeed_search() {
        return need_search;
    }

    public void setNeed_search(String need_search) {
        this.need_search = need_search;
    }

    private String agent_level;
    private String agent_level_name;
    /**
     * The one primitive field: it starts false rather than null and changes only through
     * setIs_selected; its getter uses the get prefix, which JavaBeans introspection also accepts
     * for boolean properties.
     */
    private boolean is_selected=false;

    public String getAgent_level() {
        return agent_level;
    }

    public void setAgent_level(String agent_level) {
        this.agent_level = agent_level;
    }

    public String getAgent_level_name() {
        return agent_level_name;
    }

    public void setAgent_level_name(String agent_level_name) {
        this.agent_level_name = agent_level_name;
    }

    public boolean getIs_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }

    /**
     * Text flag like need_search, so it must be tested with string comparison, not as a boolean.
     */
    private String is_self;

    public String getIs_self() {
        return is_self;
    }

    public void setIs_self(String is_self) {
        this.is_self = is_self;
    }

    /**
     * Compare levels only after Integer.parseInt: as text, "10".compareTo("2") is negative, so
     * string order would put level 10 below level 2, while "-1" parses to -1.
     */
    private String level;//":"0 等级 -1顶级，0，2级
    private String level_name;//":"sharing"级别字符串，供前端用

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLevel_name() {
        return level_name;
    }

    public void setLevel_name(String level_name) {
        this.level_name = level_name;
    }



}
