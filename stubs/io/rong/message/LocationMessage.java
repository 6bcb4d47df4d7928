// Stand-in for RongCloud's io.rong.message.LocationMessage: a place message body of the local chat
// store.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * Keeps only latitude, longitude and place name; the library's location message also carries a map
 * image Uri.
 */
public class LocationMessage extends MessageContent {
    private double lat;
    private double lng;
    private String poi;

    public static LocationMessage obtain(double lat, double lng, String poi) {
        LocationMessage message = new LocationMessage();
        message.lat = lat;
        message.lng = lng;
        message.poi = poi;
        return message;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getPoi() {
        return poi;
    }
}
