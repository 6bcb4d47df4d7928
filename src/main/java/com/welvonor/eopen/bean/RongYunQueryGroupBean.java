/*
 * Holds the details of one group as String fields plus a list of RongYunQueryGroupMemberBean
 * entries, each with a plain getter and setter and no logic between them. It implements
 * Serializable, so Java serialization of an instance succeeds only if the member list's elements
 * are serializable too.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 查询群Bean
 */
public class RongYunQueryGroupBean implements Serializable {
    public String getOwner_nick() {
        return owner_nick;
    }

    public void setOwner_nick(String owner_nick) {
        this.owner_nick = owner_nick;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public void setOwner_name(String owner_name) {
        this.owner_name = owner_name;
    }

    public String getMy_id() {
        return my_id;
    }

    public void setMy_id(String my_id) {
        this.my_id = my_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getCreate_id() {
        return create_id;
    }

    public void setCreate_id(String create_id) {
        this.create_id = create_id;
    }

    public String getGroup_logo() {
        return group_logo;
    }

    public void setGroup_logo(String group_logo) {
        this.group_logo = group_logo;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getIs_insert() {
        return is_insert;
    }

    public void setIs_insert(String is_insert) {
        this.is_insert = is_insert;
    }

    public String getUser_num() {
        return user_num;
    }

    public void setUser_num(String user_num) {
        this.user_num = user_num;
    }

    /**
     * Returns the held list itself, which is empty on a new bean. setUser_list keeps the caller's
     * list by reference, so later edits on either side are shared.
     */
    public List<RongYunQueryGroupMemberBean> getUser_list() {
        return user_list;
    }

    public void setUser_list(List<RongYunQueryGroupMemberBean> user_list) {
        this.user_list = user_list;
    }

    /**
     * owner_nick and owner_name are independent, so either can be null while the other is set.
     */
    private String owner_nick;
    private String owner_name;
    /**
     * my_id and create_id are stored apart and never compared here.
     */
    private String my_id;
    private String group_id;
    private String group_name;
    private String create_id;
    private String group_logo;
    private String notice;
    private String create_date;
    private String is_insert;
    /**
     * user_num is not updated when user_list changes, so the count and the list size can differ.
     */
    private String user_num;
    private List<RongYunQueryGroupMemberBean> user_list = new ArrayList<>();

}
