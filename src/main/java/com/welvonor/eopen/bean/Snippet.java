/*
 * main has an empty body, so running this class exits at once.
 */
package com.welvonor.eopen.bean;

public class Snippet {
public static void main(String args[]){
	}
}
