/*
 * Carries the fields of one refund or return record as String properties, plus a single list of
 * picture strings, each with a getter and setter. Ids, amounts, counts and dates are all kept as
 * text, so a caller reading return_money, express_fee or num must parse them and deal with null or
 * malformed values itself. Every String field starts null, while product_pic starts as an empty
 * list. setProduct_pic is the only method that does more than assign: it empties the list it
 * replaces.
 */
package com.welvonor.eopen.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 售后单详情Bean
 *
 */
public class RefundsDetailBean {
    private String reason_name;//退货原因
    private String reason_remark;//退货备注
    private String logistics_company_name;//退货快递公司名称
    private String style_value;//商品规格
    private String consignee;//联系人
    private String mobile;//电话
    private String order_num;//订单编号

    public String getReturn_status_name() {
        return return_status_name;
    }

    public void setReturn_status_name(String return_status_name) {
        this.return_status_name = return_status_name;
    }

    public String getReturn_mode_name() {
        return return_mode_name;
    }

    public void setReturn_mode_name(String return_mode_name) {
        this.return_mode_name = return_mode_name;
    }

    /**
     * return_status_name is held apart from return_status, which carries the same Chinese label.
     * Neither setter touches the other field, so code that changes a status must set both to keep
     * them in step.
     */
    private String return_status_name;//售后单状态
    /**
     * Likewise, return_mode_name is never derived from return_mode.
     */
    private String return_mode_name;//退款方式

    public String getOrder_return_id() {
        return order_return_id;
    }

    public void setOrder_return_id(String order_return_id) {
        this.order_return_id = order_return_id;
    }

    /**
     * order_return_id, order_id, order_sn, return_sn and order_num each have their own field and
     * setter, and none is computed from another, so setting one leaves the rest null until they
     * are set too.
     */
    private String order_return_id;//售后订单Id
    private String order_id;
    private String order_sn;
    private String return_sn;
    private String order_product_id;
    private String supplier_id;
    private String merchant_id;

    public String getReason_name() {
        return reason_name;
    }

    public void setReason_name(String reason_name) {
        this.reason_name = reason_name;
    }

    public String getReason_remark() {
        return reason_remark;
    }

    public void setReason_remark(String reason_remark) {
        this.reason_remark = reason_remark;
    }

    public String getLogistics_company_name() {
        return logistics_company_name;
    }

    public void setLogistics_company_name(String logistics_company_name) {
        this.logistics_company_name = logistics_company_name;
    }

    public String getStyle_value() {
        return style_value;
    }

    public void setStyle_value(String style_value) {
        this.style_value = style_value;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getReturn_sn() {
        return return_sn;
    }

    public void setReturn_sn(String return_sn) {
        this.return_sn = return_sn;
    }

    public String getOrder_product_id() {
        return order_product_id;
    }

    public void setOrder_product_id(String order_product_id) {
        this.order_product_id = order_product_id;
    }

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

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getReturn_mode() {
        return return_mode;
    }

    public void setReturn_mode(String return_mode) {
        this.return_mode = return_mode;
    }

    public String getReturn_status() {
        return return_status;
    }

    public void setReturn_status(String return_status) {
        this.return_status = return_status;
    }

    public String getReturn_money() {
        return return_money;
    }

    public void setReturn_money(String return_money) {
        this.return_money = return_money;
    }

    public String getExpress_fee() {
        return express_fee;
    }

    public void setExpress_fee(String express_fee) {
        this.express_fee = express_fee;
    }

    public String getReason_id() {
        return reason_id;
    }

    public void setReason_id(String reason_id) {
        this.reason_id = reason_id;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getReason_msg() {
        return reason_msg;
    }

    public void setReason_msg(String reason_msg) {
        this.reason_msg = reason_msg;
    }

    /**
     * Returns the held list itself, not a copy, so adding to the result changes this bean. It is
     * an empty list on a new bean and null only after setProduct_pic(null).
     */
    public List<String> getProduct_pic() {
        return product_pic;
    }

    /**
     * The list held so far, unless null or the same list, is cleared in place before the argument is stored. Any list obtained
     * earlier from getProduct_pic is emptied too. A null argument is stored as given.
     */
    public void setProduct_pic(List<String> product_pic) {
        // The identity test stops setProduct_pic(getProduct_pic()) from emptying the very list it
        // is about to keep, and the null test skips clearing after an earlier
        // setProduct_pic(null).
        if (this.product_pic != null && this.product_pic != product_pic) {
            this.product_pic.clear();
        }
        // The caller's list is kept by reference, so edits the caller makes to it afterwards show
        // through getProduct_pic. For example, list A with two entries, once stored, drops to size
        // 0 when setProduct_pic(B) is called.
        this.product_pic = product_pic;
    }

    public String getReturn_type() {
        return return_type;
    }

    public void setReturn_type(String return_type) {
        this.return_type = return_type;
    }

    public String getReturn_card() {
        return return_card;
    }

    public void setReturn_card(String return_card) {
        this.return_card = return_card;
    }

    public String getLogistics_company_id() {
        return logistics_company_id;
    }

    public void setLogistics_company_id(String logistics_company_id) {
        this.logistics_company_id = logistics_company_id;
    }

    public String getDelivery_sn() {
        return delivery_sn;
    }

    public void setDelivery_sn(String delivery_sn) {
        this.delivery_sn = delivery_sn;
    }

    public String getInvolve_status() {
        return involve_status;
    }

    public void setInvolve_status(String involve_status) {
        this.involve_status = involve_status;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getUpdate_date() {
        return update_date;
    }

    public void setUpdate_date(String update_date) {
        this.update_date = update_date;
    }

    public String getOperate_id() {
        return operate_id;
    }

    public void setOperate_id(String operate_id) {
        this.operate_id = operate_id;
    }

    private String user_id;//消费者Id
    private String return_mode;//退货类型
    private String return_status;//售后单状态
    /**
     * return_money and express_fee are text. A value such as "12.50" must be parsed by the caller,
     * and nothing here checks its format or sign.
     */
    private String return_money;//退款价格
    private String express_fee;//运费
    /**
     * reason_id and reason_name are set separately, so the id and the name text can disagree;
     * nothing here looks one up from the other.
     */
    private String reason_id;//退货原因Id
    /**
     * num is a count kept as a String, with no check that it is numeric or positive.
     */
    private String num;//退款商品数

    public String getOperate_name() {
        return operate_name;
    }

    public void setOperate_name(String operate_name) {
        this.operate_name = operate_name;
    }

    private String reason_msg;//退货说明
    /**
     * Starting with an empty list lets a fresh bean's getProduct_pic be iterated without a null
     * check.
     */
    private List<String> product_pic = new ArrayList<>();//定向商品图片集合
    private String return_type;//1:有商品或物流， 0:没有商品或物流
    private String return_card;//退货快递单号

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    private String product_id;//定向商品Id
    private String product_name;//商品名称
    private String sku_info;//sku商品规格

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    /**
     * pic is a single String, separate from the product_pic list; setting one leaves the other as
     * it was.
     */
    private String pic;
    private String operate_name;//售后操作人

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getSku_info() {
        return sku_info;
    }

    public void setSku_info(String sku_info) {
        this.sku_info = sku_info;
    }

    private String logistics_company_id;//退货快递公司Id
    private String delivery_sn;
    private String involve_status;
    /**
     * Dates are stored in whatever text form the setter receives; nothing here parses create_date
     * or orders it against update_date.
     */
    private String create_date;//下单日期
    private String update_date;
    /**
     * operate_id and operate_name are independent fields with no link kept between them.
     */
    private String operate_id;
}
