// Stand-in for the AMap SDK's com.amap.api.location.AMapLocation (the location service can't be had
// here): a fix of the device's position, which the stand-in takes from the settings of
// standin.Places (eopen.lat, eopen.lng).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(String provider) {
        super(provider);
    }
}
