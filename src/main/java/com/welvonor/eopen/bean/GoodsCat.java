/*
 * Serializable category record with three public String fields and no accessors.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class GoodsCat implements Serializable {
	private static final long serialVersionUID = 1391252858477862390L;
	
	public String id;
	public String name;
	public String image;
}
