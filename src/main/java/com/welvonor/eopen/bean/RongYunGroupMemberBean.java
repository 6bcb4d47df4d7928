/*
 * Holds the display fields of one group member as seven Strings, each with a plain getter and
 * setter. All of them start null, and nothing is checked or derived.
 */
package com.welvonor.eopen.bean;

/**
 * 群成员Bean
 */
public class RongYunGroupMemberBean {

    private String auth_name;
    /**
     * time_out is text, so any time arithmetic or comparison needs the caller to parse it, and a
     * null means it was never set.
     */
    private String time_out;
    private String user_nick;
    private String name;
    private String logo;
    /**
     * contactinfo_type and contactinfo are stored independently, so setting one does not clear or
     * check the other.
     */
    private String contactinfo_type;
    private String contactinfo;

    public String getAuth_name() {
        return auth_name;
    }

    public void setAuth_name(String auth_name) {
        this.auth_name = auth_name;
    }

    public String getTime_out() {
        return time_out;
    }

    public void setTime_out(String time_out) {
        this.time_out = time_out;
    }

    public String getUser_nick() {
        return user_nick;
    }

    public void setUser_nick(String user_nick) {
        this.user_nick = user_nick;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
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
}
