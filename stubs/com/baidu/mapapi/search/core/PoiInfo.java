// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.core.PoiInfo (the map service can't be
// had here): a place near a point, as BaiduMapUtilByRacer.getPoisByGeoCode finds it in the
// stand-in place data (standin.Places).
package com.baidu.mapapi.search.core;

public class PoiInfo {
    public String name;
    public String address;
}
