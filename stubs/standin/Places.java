// Stand-in for the device's position and for a map service's place data (the Baidu map and AMap
// location services can't be had here). The position is a setting: system properties eopen.lat
// and eopen.lng (default 31.2317, 121.4751, People's Square, Shanghai). The places come from a
// small data file: system property eopen.places, default stubs/places.json (relative to the
// working directory, the project folder in builds and tests): a JSON array of
// {name, address, city, lat, lng}.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Places {

    public static class Place {
        public final String name;
        public final String address;
        public final String city;
        public final double lat;
        public final double lng;

        Place(String name, String address, String city, double lat, double lng) {
            this.name = name;
            this.address = address;
            this.city = city;
            this.lat = lat;
            this.lng = lng;
        }
    }

    /** The device's latitude; NumberFormatException when the setting is no number. */
    public static double latitude() {
        return Double.parseDouble(System.getProperty("eopen.lat", "31.2317"));
    }

    /** The device's longitude; NumberFormatException when the setting is no number. */
    public static double longitude() {
        return Double.parseDouble(System.getProperty("eopen.lng", "121.4751"));
    }

    /** Every place of the data file. */
    public static List<Place> all() throws IOException {
        File file = new File(System.getProperty("eopen.places", "stubs/places.json"));
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        List<Place> places = new ArrayList<Place>();
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                places.add(new Place(o.getString("name"), o.getString("address"), o.getString("city"),
                        o.getDouble("lat"), o.getDouble("lng")));
            }
        } catch (JSONException e) {
            throw new IOException(file + ": " + e.getMessage(), e);
        }
        return places;
    }

    /** Distance in metres between two points. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The places within radius metres of the point, nearest first. */
    public static List<Place> near(final double lat, final double lng, double radius) throws IOException {
        List<Place> found = new ArrayList<Place>();
        for (Place place : all()) {
            if (distance(lat, lng, place.lat, place.lng) <= radius) {
                found.add(place);
            }
        }
        Collections.sort(found, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(distance(lat, lng, a.lat, a.lng), distance(lat, lng, b.lat, b.lng));
            }
        });
        return found;
    }

    /** The place nearest the point, or null when there are none. */
    public static Place nearest(double lat, double lng) throws IOException {
        List<Place> sorted = near(lat, lng, Double.MAX_VALUE);
        return sorted.isEmpty() ? null : sorted.get(0);
    }

    /** Up to max places of the city (any city when empty) whose name or address holds keyword. */
    public static List<Place> search(String city, String keyword, int max) throws IOException {
        List<Place> found = new ArrayList<Place>();
        for (Place place : all()) {
            if (found.size() >= max) {
                break;
            }
            boolean inCity = city == null || city.length() == 0 || place.city.equals(city);
            if (inCity && (place.name.contains(keyword) || place.address.contains(keyword))) {
                found.add(place);
            }
        }
        return found;
    }
}
