package me.zensanex.api.google;

import org.json.JSONObject;

/**
 * One entry of a Google Places "results" array: name, address and coordinates. A place typed in by
 * the user has only a name.
 */
public class Place {

    private String name;
    private String vicinity;
    private double latitude;
    private double longitude;

    /**
     * Nearby search gives the address as "vicinity", text search as "formatted_address"; whichever
     * is present is kept. Coordinates come from geometry.location.lat/lng and stay 0 when absent.
     */
    public Place(JSONObject jsonObject) {
        name = jsonObject.optString("name");
        vicinity = jsonObject.has("vicinity") ? jsonObject.optString("vicinity") : jsonObject.optString("formatted_address");
        JSONObject geometry = jsonObject.optJSONObject("geometry");
        JSONObject location = geometry != null ? geometry.optJSONObject("location") : null;
        if (location != null) {
            latitude = location.optDouble("lat");
            longitude = location.optDouble("lng");
        }
    }

    /**
     * A free-text location: the text is the name, with no address and no coordinates.
     */
    public Place(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getVicinity() {
        return vicinity;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
