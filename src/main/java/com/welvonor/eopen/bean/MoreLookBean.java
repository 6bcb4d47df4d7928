/*
 * Tracks expand state as two Boolean flags and an int topic position, each read and replaced
 * directly.
 */
package com.welvonor.eopen.bean;

public class MoreLookBean {
    /**
     * Boxed Boolean fields start null, so unboxing getIsMore() or getReply_isAll() into a boolean
     * before they are set throws NullPointerException.
     */
    private Boolean isMore;
    private Boolean reply_isAll;
    private int topic_position;

    public int getTopic_position() {
        return topic_position;
    }

    public void setTopic_position(int topic_position) {
        this.topic_position = topic_position;
    }

    public Boolean getReply_isAll() {
        return reply_isAll;
    }

    public void setReply_isAll(Boolean reply_isAll) {
        this.reply_isAll = reply_isAll;
    }

    public Boolean getIsMore() {
        return isMore;
    }

    public void setIsMore(Boolean is_more) {
        this.isMore = is_more;
    }
}
