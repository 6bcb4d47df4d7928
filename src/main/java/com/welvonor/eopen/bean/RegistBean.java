/*
 * Carries four registration inputs as Strings, each with a plain getter and setter and no
 * validation, so empty or malformed values pass through unchanged.
 */
package com.welvonor.eopen.bean;

/**
 * 注册信息Bean
 *
 */
public class RegistBean {

    private String agent_member_id;
    private String login_name;
    /**
     * check_code is kept as given; nothing here compares it with another value or clears it after
     * use.
     */
    private String check_code;
    private String channels_id;


    public String getAgent_member_id() {
        return agent_member_id;
    }

    public void setAgent_member_id(String agent_member_id) {
        this.agent_member_id = agent_member_id;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public String getCheck_code() {
        return check_code;
    }

    public void setCheck_code(String check_code) {
        this.check_code = check_code;
    }

    public String getChannels_id() {
        return channels_id;
    }

    public void setChannels_id(String channels_id) {
        this.channels_id = channels_id;
    }

}
