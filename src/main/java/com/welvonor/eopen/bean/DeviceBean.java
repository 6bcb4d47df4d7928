/*
 * Groups three lists of image path strings; the constructor creates each one empty, so a fresh
 * instance never returns null from its getters.
 */
package com.welvonor.eopen.bean;

import java.util.ArrayList;
import java.util.List;

public class DeviceBean {
	private List<String> bepic;
	private List<String> choosepic;
	private List<String> takepic;

	public DeviceBean(){
        bepic = new ArrayList<>();
        choosepic = new ArrayList<>();
        takepic = new ArrayList<>();
    }


    public List<String> getBepic() {
        return bepic;
    }

    /**
     * Each setter stores the caller's list itself, not a copy, so later changes to that list show
     * through the getter, and passing null makes the getter return null.
     */
    public void setBepic(List<String> bepic) {
        this.bepic = bepic;
    }

    public List<String> getChoosepic() {
        return choosepic;
    }

    public void setChoosepic(List<String> choosepic) {
        this.choosepic = choosepic;
    }

    public List<String> getTakepic() {
        return takepic;
    }

    public void setTakepic(List<String> takepic) {
        this.takepic = takepic;
    }

}
