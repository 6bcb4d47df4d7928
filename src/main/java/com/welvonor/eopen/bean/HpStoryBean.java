/*
 * Holds one story post with its id, owner, message, location and time, picture and tag lists,
 * favorite and comment counts and repost details. Accessors pass fields through unchanged, and
 * list setters keep the caller's reference. A serialized instance carries its PicBean and TagBean
 * elements, which must be serializable for that to work.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;
import java.util.List;

public class HpStoryBean implements Serializable {
	private String add_time;
	/**
	 * Comment_total and favorite_total are text counts with no link to any list here, so they must
	 * be parsed before arithmetic.
	 */
	private String comment_total;
	private String favorite_total;
	private String id;
	/**
	 * The favorite flag is text and is independent of favorite_total.
	 */
	private String is_favorite;
	private String location;
	private String message;
	private String owner_id;
	/**
	 * Pic may be null or empty, and nothing here substitutes an empty list.
	 */
	private List<PicBean> pic;
	/**
	 * The reprint fields stay null unless set and are not checked against owner_id.
	 */
	private String reprint_name;
	private String reprint_owner_id;
	private List<TagBean> tag;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getComment_total() {
		return comment_total;
	}

	public void setComment_total(String comment_total) {
		this.comment_total = comment_total;
	}

	public String getFavorite_total() {
		return favorite_total;
	}

	public void setFavorite_total(String favorite_total) {
		this.favorite_total = favorite_total;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIs_favorite() {
		return is_favorite;
	}

	public void setIs_favorite(String is_favorite) {
		this.is_favorite = is_favorite;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getOwner_id() {
		return owner_id;
	}

	public void setOwner_id(String owner_id) {
		this.owner_id = owner_id;
	}

	public List<PicBean> getPic() {
		return pic;
	}

	public void setPic(List<PicBean> pic) {
		this.pic = pic;
	}

	public String getReprint_name() {
		return reprint_name;
	}

	public void setReprint_name(String reprint_name) {
		this.reprint_name = reprint_name;
	}

	public String getReprint_owner_id() {
		return reprint_owner_id;
	}

	public void setReprint_owner_id(String reprint_owner_id) {
		this.reprint_owner_id = reprint_owner_id;
	}

	public List<TagBean> getTag() {
		return tag;
	}

	public void setTag(List<TagBean> tag) {
		this.tag = tag;
	}
}
