/*
 * Describes one picture with an id, img, img_thumb and path_thumb strings, plus int position and
 * widthOffset values that default to 0 until set.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class PicBean implements Serializable {
	/**
	 * position and widthOffset are primitives, so an unset bean reports 0 rather than null. A
	 * picture at index 0 therefore looks the same as an unset one.
	 */
	private int position;
	private String id;
	private String img;
	/**
	 * img_thumb and path_thumb are kept separately, and nothing here derives either from img.
	 */
	private String img_thumb;
	private String path_thumb;
	private int widthOffset;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getImg_thumb() {
		return img_thumb;
	}

	public void setImg_thumb(String img_thumb) {
		this.img_thumb = img_thumb;
	}

	public String getPath_thumb() {
		return path_thumb;
	}

	public void setPath_thumb(String path_thumb) {
		this.path_thumb = path_thumb;
	}

	public int getWidthOffset() {
		return widthOffset;
	}

	public void setWidthOffset(int widthOffset) {
		this.widthOffset = widthOffset;
	}
}
