/*
 * Describes one product line in an order as String properties: ids, name, picture, price,
 * quantity, size, colour, stock, logistics, return and refund details. Each getter returns its
 * field as stored and each setter overwrites it, so unset values read as null and nothing is
 * validated. Numeric and flag values such as num, selling_price, proportion and is_agent_price are
 * text, so callers must parse them before arithmetic or tests. The class is Serializable with no
 * declared serialVersionUID, so the runtime computes one from the class structure, and field
 * changes stop earlier serialized copies from being read.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class OrderProduct implements Serializable {

    private String product_id;//":1,

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    /**
     * A second product id, stored apart from product_id; nothing here ties the two together.
     */
    private String sp_product_id;

    public String getSp_product_id() {
        return sp_product_id;
    }

    public void setSp_product_id(String sp_product_id) {
        this.sp_product_id = sp_product_id;
    }

    /**
     * Text, so parse it before use; new BigDecimal("20") works, while an empty string or null
     * throws an exception.
     */
    private String proportion;//":20,佣金比例

    public String getProportion() {
        return proportion;
    }

    public void setProportion(String proportion) {
        this.proportion = proportion;
    }

    private String sku_id;//":"sku_id,      for 计算实际支付的钱
    public String getSku_id() {
        return sku_id;
    }

    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
    }

    /**
     * Text rather than boolean, so callers need "true".equals(value) or Boolean.parseBoolean,
     * which treats null and anything other than "true" in any letter case as false.
     */
    private String is_agent_price;//":true,
    public String getIs_agent_price() {
        return is_agent_price;
    }

    public void setIs_agent_price(String is_agent_price) {
        this.is_agent_price = is_agent_price;
    }


    private String product_name;//":"商品1",
    /**
     * num and stock_num are independent text counts; compare them only after parsing, since for
     * num "2" and stock_num "101", "2".compareTo("101") is positive.
     */
    private String num;//":"1",
    private String pic_path;//":"图片地址",
    private String selling_price;//":"99.00",
    /**
     * size, sku_size and true_size are three separate strings; setting one leaves the others
     * untouched.
     */
    private String size;//":"S"
    private String stock_num;//":"101"
    private String logistics_company;//":"zteky"
    private String logistics_order;//":"zteky"
    private String product_status;//":"0"
    private String logistics_company_name;
    private String back_status;
    private String return_apply_num;
    private String sku_size;
    /**
     * Refund amount as text, kept apart from back_status and return_apply_num, which are not
     * updated along with it.
     */
    private String back_money;
    private String true_size;
    private String color;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTrue_size() {
        return true_size;
    }

    public void setTrue_size(String true_size) {
        this.true_size = true_size;
    }

    public String getBack_money() {
        return back_money;
    }

    public void setBack_money(String back_money) {
        this.back_money = back_money;
    }

    public String getSku_size() {
        return sku_size;
    }

    public void setSku_size(String sku_size) {
        this.sku_size = sku_size;
    }

    public String getReturn_apply_num() {
        return return_apply_num;
    }

    public void setReturn_apply_num(String return_apply_num) {
        this.return_apply_num = return_apply_num;
    }

    public String getBack_status() {
        return back_status;
    }

    public void setBack_status(String back_status) {
        this.back_status = back_status;
    }

    public String getLogistics_company_name() {
        return logistics_company_name;
    }

    public void setLogistics_company_name(String logistics_company_name) {
        this.logistics_company_name = logistics_company_name;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getPic_path() {
        return pic_path;
    }

    public void setPic_path(String pic_path) {
        this.pic_path = pic_path;
    }

    public String getSelling_price() {
        return selling_price;
    }

    public void setSelling_price(String selling_price) {
        this.selling_price = selling_price;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getStock_num() {
        return stock_num;
    }

    public void setStock_num(String stock_num) {
        this.stock_num = stock_num;
    }

    public String getLogistics_company() {
        return logistics_company;
    }

    public void setLogistics_company(String logistics_company) {
        this.logistics_company = logistics_company;
    }

    public String getLogistics_order() {
        return logistics_order;
    }

    public void setLogistics_order(String logistics_order) {
        this.logistics_order = logistics_order;
    }

    public String getProduct_status() {
        return product_status;
    }

    public void setProduct_status(String product_status) {
        this.product_status = product_status;
    }
}
