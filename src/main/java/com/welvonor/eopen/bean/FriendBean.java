/*
 * Represents one feed post with its author fields, text and location, nested comment, favorite,
 * picture, product and tag lists, share data and repost details. Every accessor stores or returns
 * the field as is. List setters keep the caller's reference, so the bean and the caller share one
 * list. Counts and flags arrive as text, apart from the isMoreLook boolean and the position int,
 * which are never set from any other field.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;
import java.util.List;

public class FriendBean implements Serializable {
	/**
	 * The time is kept as text, so ordering posts by it compares strings unless the caller parses
	 * it.
	 */
	private String add_time;
	/**
	 * The comment list and comment_total are independent. Setting one never changes the other, so
	 * a total of 10 can sit beside a list of 3 entries.
	 */
	private List<ReplyBean> comment_list;
	private String comment_total;
	/**
	 * Favorite_list and favorite_total are set separately in the same way, and nothing checks that
	 * the count matches the list size.
	 */
	private List<FavoriteBean> favorite_list;
	private String favorite_total;
	private String id;
	/**
	 * The boolean starts false until set. The getter is named getIsMoreLook.
	 */
	private boolean isMoreLook;
	private String is_favorite;
	private String is_follow;
	private String location;
	private String message;
	/**
	 * Author fields are plain text with no check that they match owner_id.
	 */
	private String nick;
	private String owner_id;
	private String photo;
	/**
	 * Serializing this bean with non-null lists works only if the element objects, including
	 * share_info, are serializable too.
	 */
	private List<PicBean> pic;
	/**
	 * Position defaults to 0, and nothing here keeps it in any range or ties it to a list index.
	 */
	private int position;
	/**
	 * Like the other list fields, the setter stores the given list itself, so changes made through
	 * the getter show up in every holder of that list.
	 */
	private List<GoodsBean> product_list;
	/**
	 * The three reprint fields are independent of the main author fields. They stay null unless
	 * set.
	 */
	private String reprint_name;
	private String reprint_owner_id;
	private String reprint_photo;
	/**
	 * Share_info is an object reference; it is null until setShare_info is called.
	 */
	private Share_info share_info;
	/**
	 * Share_total is text and is not derived from share_info.
	 */
	private String share_total;
	private List<TagBean> tag;
	private String url;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public List<ReplyBean> getComment_list() {
		return comment_list;
	}

	public void setComment_list(List<ReplyBean> comment_list) {
		this.comment_list = comment_list;
	}

	public String getComment_total() {
		return comment_total;
	}

	public void setComment_total(String comment_total) {
		this.comment_total = comment_total;
	}

	public List<FavoriteBean> getFavorite_list() {
		return favorite_list;
	}

	public void setFavorite_list(List<FavoriteBean> favorite_list) {
		this.favorite_list = favorite_list;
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

	/**
	 * This getter uses the get prefix even though the field name already starts with is.
	 */
	public boolean getIsMoreLook() {
		return isMoreLook;
	}

	public void setIsMoreLook(boolean isMoreLook) {
		this.isMoreLook = isMoreLook;
	}

	public String getIs_favorite() {
		return is_favorite;
	}

	public void setIs_favorite(String is_favorite) {
		this.is_favorite = is_favorite;
	}

	public String getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(String is_follow) {
		this.is_follow = is_follow;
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

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getOwner_id() {
		return owner_id;
	}

	public void setOwner_id(String owner_id) {
		this.owner_id = owner_id;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public List<PicBean> getPic() {
		return pic;
	}

	public void setPic(List<PicBean> pic) {
		this.pic = pic;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public List<GoodsBean> getProduct_list() {
		return product_list;
	}

	public void setProduct_list(List<GoodsBean> product_list) {
		this.product_list = product_list;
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

	public String getReprint_photo() {
		return reprint_photo;
	}

	public void setReprint_photo(String reprint_photo) {
		this.reprint_photo = reprint_photo;
	}

	public Share_info getShare_info() {
		return share_info;
	}

	public void setShare_info(Share_info share_info) {
		this.share_info = share_info;
	}

	public String getShare_total() {
		return share_total;
	}

	public void setShare_total(String share_total) {
		this.share_total = share_total;
	}

	public List<TagBean> getTag() {
		return tag;
	}

	public void setTag(List<TagBean> tag) {
		this.tag = tag;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
