/*
 * Groups a list of io.rong.imlib Conversation objects under a name and a num string, with two
 * Boolean flags that start as false.
 */
package com.welvonor.eopen.bean;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表分组Bean
 *
 */
public class RongYunGroupBean {
    public List<Conversation> getConversionList() {
        return conversionList;
    }

    public void setConversionList(List<Conversation> conversionList) {
        this.conversionList = conversionList;
    }

    /**
     * iszhan and isArror are boxed Booleans, so a setter can store null, and code that unboxes the
     * getter result, as in if (getIszhan()), then throws a NullPointerException.
     */
    public Boolean getIszhan() {
        return iszhan;
    }

    public void setIszhan(Boolean iszhan) {
        this.iszhan = iszhan;
    }

    public Boolean getIsArror() {
        return isArror;
    }

    public void setIsArror(Boolean isArror) {
        this.isArror = isArror;
    }

    private List<Conversation> conversionList = new ArrayList<>();
    private String name, num;
    private Boolean iszhan = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    private Boolean isArror=false;
}
