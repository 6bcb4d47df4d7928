/*
 * Both methods keep the text before the first space in locals only; a null argument throws
 * NullPointerException, and a string without spaces yields the whole string.
 */
package com.welvonor.eopen.utils;

public class TimeHandler {
	// 取空格前的部分，结果未被使用
	public void Year(String T) {
		StringBuffer sb = new StringBuffer();
		String ss="";
		String str[]=T.split("\\ ");
		for(int i=0;i<1;i++){
			ss+=sb.append(str[i]);
		}
	}
	// 取空格前的部分，结果未被使用
	public void Time(String T){
		StringBuffer sb = new StringBuffer();
		String ss="";
		String str[]=T.split("\\ ");
		for(int i=0;i<1;i++){
			ss+=sb.append(str[i]);
		}
	}
}
