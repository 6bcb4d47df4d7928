// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.poi.PoiResult (the map service can't be
// had here): the places a search found in the stand-in place data (standin.Places).
package com.baidu.mapapi.search.poi;

import java.util.List;

import com.baidu.mapapi.search.core.PoiInfo;

public class PoiResult {
    private final List<PoiInfo> allPoi;

    public PoiResult(List<PoiInfo> allPoi) {
        this.allPoi = allPoi;
    }

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
