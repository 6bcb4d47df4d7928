/*
 * Holds one team member's profile and figures as String properties, such as nickname, names,
 * avatar, mobile, join date, level name, prices, rebate and invite count, plus one boolean
 * selection flag. Getters return fields unchanged and setters overwrite them, so unset text fields
 * read as null while selected starts false. Prices and counts are text, so sorting or summing them
 * needs parsing first.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

/**
 * 团队信息
 */
public class GroupMemberBean implements Serializable{
    private String partner_nick;//":"打开的撒谎"  	昵称
    private String agent_level_name;//":"合作人",  	等级名称
    /**
     * Kept as text, so computing a margin needs parsing: "100" minus "80" gives 20 after
     * BigDecimal subtraction, while string comparison ranks "100" below "80".
     */
    private String cost_price;
    private String sale_price;

    public String getCost_price() {
        return cost_price;
    }

    public void setCost_price(String cost_price) {
        this.cost_price = cost_price;
    }

    public String getSale_price() {
        return sale_price;
    }

    public void setSale_price(String sale_price) {
        this.sale_price = sale_price;
    }

    public String getPartner_nick() {
        return partner_nick;
    }

    public void setPartner_nick(String partner_nick) {
        this.partner_nick = partner_nick;
    }

    public String getAgent_level_name() {
        return agent_level_name;
    }

    public void setAgent_level_name(String agent_level_name) {
        this.agent_level_name = agent_level_name;
    }

    /**
     * A primitive, so it starts false, is never null and is carried through Java serialization
     * with the other fields.
     */
    private boolean selected = false;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private String join;//":" 2014-04-12"  	加入时间
    private String partner_id;//":34,
    private String partner_name;//":"sdfd",	姓名
    private String partner_logo;//":"fdsaf",  	头像
    private String partner_mobile;//	手机号码

    /**
     * As text, "9".compareTo("11") is positive, so numeric ordering of rebates or counts needs
     * Integer.parseInt or BigDecimal first.
     */
    private String partner_rebate;//":11        返利金额 被用来做查询条件
    private String partner_num;//":11      邀请数量/被邀请的下级数量 被用来做查询条件

    public String getJoin() {
        return join;
    }

    public void setJoin(String join) {
        this.join = join;
    }

    public String getPartner_id() {
        return partner_id;
    }

    public void setPartner_id(String partner_id) {
        this.partner_id = partner_id;
    }

    public String getPartner_name() {
        return partner_name;
    }

    public void setPartner_name(String partner_name) {
        this.partner_name = partner_name;
    }

    public String getPartner_logo() {
        return partner_logo;
    }

    public void setPartner_logo(String partner_logo) {
        this.partner_logo = partner_logo;
    }

    public String getPartner_mobile() {
        return partner_mobile;
    }

    public void setPartner_mobile(String partner_mobile) {
        this.partner_mobile = partner_mobile;
    }

    public String getPartner_rebate() {
        return partner_rebate;
    }

    public void setPartner_rebate(String partner_rebate) {
        this.partner_rebate = partner_rebate;
    }

    public String getPartner_num() {
        return partner_num;
    }

    public void setPartner_num(String partner_num) {
        this.partner_num = partner_num;
    }

    private String real_name;//":"real_name"  	真实姓名

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    /**
     * Stored apart from sale_price; nothing here keeps the two in step.
     */
    private String selling_prices;
    public String getSelling_prices() {
        return selling_prices;
    }

    public void setSelling_prices(String selling_prices) {
        this.selling_prices = selling_prices;
    }


}
