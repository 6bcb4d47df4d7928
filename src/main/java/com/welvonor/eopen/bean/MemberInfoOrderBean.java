/*
 * Declares a serializable type that has no fields or methods of its own.
 */
package com.welvonor.eopen.bean;

import java.io.Serializable;

public class MemberInfoOrderBean implements Serializable {
}
