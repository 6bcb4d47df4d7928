/*
 * Groups three Android EditText references for one size, price and stock entry.
 */
package com.welvonor.eopen.bean;

import android.widget.EditText;

import java.io.Serializable;

public class MyAddGoodsViewBean implements Serializable{
	public EditText size_ET;
	public EditText price_ET;
	public EditText stock_ET;
}
