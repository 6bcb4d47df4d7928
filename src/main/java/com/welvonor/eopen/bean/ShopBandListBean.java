/*
 * Holds two lists of ShopBandBean entries, up and all, each replaced through a setter that first
 * empties the old list.
 */
package com.welvonor.eopen.bean;

import java.util.ArrayList;

public class ShopBandListBean {
    public ArrayList<ShopBandBean> getUp() {
        return up;
    }

    public void setUp(ArrayList<ShopBandBean> up) {
        // Emptying in place means a list taken earlier from getUp ends up with size 0 after this
        // call.
        if (this.up.size() != 0) {
            this.up.clear();
        }
        this.up = up;
    }

    private ArrayList<ShopBandBean> up = new ArrayList<>();
    private ArrayList<ShopBandBean> all = new ArrayList<>();

    public ArrayList<ShopBandBean> getAll() {
        return all;
    }

    public void setAll(ArrayList<ShopBandBean> all) {
        if (this.all.size() != 0) {
            this.all.clear();
        }
        this.all = all;
    }
}
