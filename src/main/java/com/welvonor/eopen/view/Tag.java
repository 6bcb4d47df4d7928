package com.welvonor.eopen.view;

/**
 * One tag shown by TagCloudLinkView: an id and its text.
 */
public class Tag {

	private int id;
	private String text;

	public Tag(int id, String text) {
		this.id = id;
		this.text = text;
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}
}
