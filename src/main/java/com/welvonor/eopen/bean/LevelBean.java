/*
 * Holds one discount template entry, with its id, name, description and member level, as plain
 * String properties whose getters and setters read and overwrite the fields directly, so unset
 * values stay null.
 */
package com.welvonor.eopen.bean;

public class LevelBean {
    private String discount_tpl_id;//":1,     折扣模板id
    private String tpl_name;//":"模板名称",     折扣模板名称
    private String tpl_info;//":" 模板说明",    折扣模板说明
    /**
     * Parse before ranking: as text, "-1" does sort before "0", but "10" also sorts before "2".
     */
    private String level;//":2        会员等级 -1顶级，0，2级
    public String getDiscount_tpl_id() {
        return discount_tpl_id;
    }

    public void setDiscount_tpl_id(String discount_tpl_id) {
        this.discount_tpl_id = discount_tpl_id;
    }

    public String getTpl_name() {
        return tpl_name;
    }

    public void setTpl_name(String tpl_name) {
        this.tpl_name = tpl_name;
    }

    public String getTpl_info() {
        return tpl_info;
    }

    public void setTpl_info(String tpl_info) {
        this.tpl_info = tpl_info;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }


}
