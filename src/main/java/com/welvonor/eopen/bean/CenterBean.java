package com.welvonor.eopen.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Profile summary with counts and two lists. The counts and is_follow are kept as raw Strings and
 * are never parsed here. Both lists start empty, not null.
 */
public class CenterBean implements Serializable{
	private String portrait;
	private String photo_count;
	private String topic_count;
	private String fans_count;
	private String follow_count;
	private String is_follow;
	private List<PicBean> photo_list=new ArrayList<PicBean>();
	private List<TopicBean> topic_list=new ArrayList<TopicBean>();
	public String getPhoto_count() {
		return photo_count;
	}
	public void setPhoto_count(String photo_count) {
		this.photo_count = photo_count;
	}
	public String getTopic_count() {
		return topic_count;
	}
	public void setTopic_count(String topic_count) {
		this.topic_count = topic_count;
	}
	public String getFans_count() {
		return fans_count;
	}
	public void setFans_count(String fans_count) {
		this.fans_count = fans_count;
	}
	public String getFollow_count() {
		return follow_count;
	}
	public void setFollow_count(String follow_count) {
		this.follow_count = follow_count;
	}
	public String getPortrait() {
		return portrait;
	}
	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}
	
	public String getIs_follow() {
		return is_follow;
	}
	public void setIs_follow(String is_follow) {
		this.is_follow = is_follow;
	}
	public List<PicBean> getPhoto_list() {
		return photo_list;
	}
	/**
	 * Empties the list currently held before swapping in the new one. Anyone still holding the old
	 * list from getPhoto_list sees it go empty. Passing that same list back keeps its entries. A null
	 * argument leaves the field null.
	 */
	public void setPhoto_list(List<PicBean> photo_list) {
		if (this.photo_list != null && this.photo_list != photo_list)
			this.photo_list.clear();
		this.photo_list = photo_list;
	}
	public List<TopicBean> getTopic_list() {
		return topic_list;
	}
	/**
	 * Same rule as setPhoto_list: the old topic list is cleared in place, then the reference is
	 * replaced.
	 */
	public void setTopic_list(List<TopicBean> topic_list) {
		if (this.topic_list != null && this.topic_list != topic_list)
			this.topic_list.clear();
		this.topic_list = topic_list;
	}
	
}
