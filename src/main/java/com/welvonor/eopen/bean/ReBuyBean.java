package com.welvonor.eopen.bean;

import java.io.Serializable;

public class ReBuyBean implements Serializable {
}
