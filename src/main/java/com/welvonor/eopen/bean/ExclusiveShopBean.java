/*
 * Holds one shop's display data, such as name, logo, description, background, contact details and
 * link, along with supplier, merchant, owner, referee and agent-level values, all as Strings. Each
 * getter returns its field as stored and each setter overwrites it without checks, so unset values
 * read as null. The class is Serializable with no declared serialVersionUID, so the runtime
 * derives one from the class structure, and any added or removed field makes earlier serialized
 * copies unreadable.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class ExclusiveShopBean implements Serializable {


    /**
     * contactinfo_type and contactinfo are set independently; nothing here checks that the stored
     * type matches the stored value.
     */
    private String contactinfo_type;
    private String contactinfo;
    private String shop_logo;
    private String shop_desc;
    private String shop_name;
    private String shop_background;
    /**
     * The accessors getMerhcant_type and setMerhcant_type use this exact spelling, so name-based
     * lookups must match it letter for letter.
     */
    private String merhcant_type;
    private String url;
    /**
     * Ids and names are stored separately, here and for merchant_id and merchant_name, so changing
     * one of a pair does not update the other.
     */
    private String supplier_id;
    private String supplier_name;
    private String parent_name;
    private String agent_level;
    private String merchant_name;

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSupplier_id() {
        return supplier_id;
    }

    public void setSupplier_id(String supplier_id) {
        this.supplier_id = supplier_id;
    }

    public String getSupplier_name() {
        return supplier_name;
    }

    public void setSupplier_name(String supplier_name) {
        this.supplier_name = supplier_name;
    }

    public String getParent_name() {
        return parent_name;
    }

    public void setParent_name(String parent_name) {
        this.parent_name = parent_name;
    }

    public String getAgent_level() {
        return agent_level;
    }

    public void setAgent_level(String agent_level) {
        this.agent_level = agent_level;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
    }

    public String getShop_background() {
        return shop_background;
    }

    public void setShop_background(String shop_background) {
        this.shop_background = shop_background;
    }

    public String getShop_desc() {
        return shop_desc;
    }

    public void setShop_desc(String shop_desc) {
        this.shop_desc = shop_desc;
    }

    public String getShop_logo() {
        return shop_logo;
    }

    public void setShop_logo(String shop_logo) {
        this.shop_logo = shop_logo;
    }

    public String getContactinfo_type() {
        return contactinfo_type;
    }

    public void setContactinfo_type(String contactinfo_type) {
        this.contactinfo_type = contactinfo_type;
    }

    public String getContactinfo() {
        return contactinfo;
    }

    public void setContactinfo(String contactinfo) {
        this.contactinfo = contactinfo;
    }

    private String merchant_id;

    public String getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    public String getMerhcant_type() {
        return merhcant_type;
    }

    public void setMerhcant_type(String merhcant_type) {
        this.merhcant_type = merhcant_type;
    }

    /**
     * Java allows these accessors to appear before the owner_id field declared below; the order of
     * members in the source has no effect on them.
     */
    public String getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }

    private String owner_id;
    private String referee_name;

    public String getReferee_name() {
        return referee_name;
    }

    public void setReferee_name(String referee_name) {
        this.referee_name = referee_name;
    }
}
