package com.welvonor.eopen.bean;

import java.util.ArrayList;
import java.util.List;

public class DeviceBean {
	private List<String> bepic;
	private List<String> choosepic;
	private List<String> takepic;

	/**
	 * All lists start empty, so the getters never return null unless a setter is given null.
	 */
	public DeviceBean(){
        bepic = new ArrayList<>();
        choosepic = new ArrayList<>();
        takepic = new ArrayList<>();
    }


    public List<String> getBepic() {
        return bepic;
    }

    public void setBepic(List<String> bepic) {
        this.bepic = bepic;
    }

    public List<String> getChoosepic() {
        return choosepic;
    }

    /**
     * Empties the old list first, and any other holder of that list sees it emptied.
     */
    public void setChoosepic(List<String> choosepic) {
        this.choosepic.clear();
        this.choosepic = choosepic;
    }

    /**
     * Every call empties the list first, so earlier contents never survive a get.
     */
    public List<String> getTakepic() {
        takepic.clear();
        return takepic;
    }

    public void setTakepic(List<String> takepic) {
        this.takepic.clear();
        this.takepic = takepic;
    }

}
