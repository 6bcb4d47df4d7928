/*
 * Holds only an empty main method, which does nothing when run.
 */
package com.welvonor.eopen.utils;

public class Snippet {

	public static void main(String[] args) {
	}

}
