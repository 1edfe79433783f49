/*
 * Answers Places text and nearby searches from the data file's "places". Text search keeps places
 * whose name and address contain every query word. Nearby search keeps places within the radius
 * (default 1000 m) of the given location.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Part of the stand-in server: the Google Places web service the app calls:
 * text search and nearby search over the data file's "places" (name, formatted_address, lat, lng).
 */
public class PlacesApi {

    private final Store store;

    PlacesApi(StandInServer server) {
        this.store = server.store;
        server.route("GET", "maps/api/place/textsearch/json", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                // The Places service ranks text-search results by relevance and does not require
                // every word to match. Here each word must appear as a substring, and results keep
                // the data file's order.
                String[] words = String.valueOf(call.param("query")).toLowerCase(Locale.US).trim().split("[\\s,]+");
                JSONArray results = new JSONArray();
                JSONArray places = store.data.getJSONArray("places");
                for (int i = 0; i < places.length(); i++) {
                    JSONObject place = places.getJSONObject(i);
                    String text = (place.optString("name") + " " + place.optString("formatted_address")).toLowerCase(Locale.US);
                    boolean all = true;
                    for (String word : words) {
                        all &= text.contains(word);
                    }
                    if (all) {
                        results.put(result(place, false));
                    }
                }
                return answer(results);
            }
        });
        server.route("GET", "maps/api/place/nearbysearch/json", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                String[] location = String.valueOf(call.param("location")).split(",");
                if (location.length != 2) {
                    return new JSONObject().put("results", new JSONArray()).put("status", "INVALID_REQUEST");
                }
                double lat = Double.parseDouble(location[0]);
                double lng = Double.parseDouble(location[1]);
                double radius = call.intParam("radius", 1000);
                JSONArray results = new JSONArray();
                JSONArray places = store.data.getJSONArray("places");
                for (int i = 0; i < places.length(); i++) {
                    JSONObject place = places.getJSONObject(i);
                    if (meters(lat, lng, place.getDouble("lat"), place.getDouble("lng")) <= radius) {
                        results.put(result(place, true));
                    }
                }
                return answer(results);
            }
        });
    }

    private static JSONObject answer(JSONArray results) throws Exception {
        return new JSONObject().put("results", results).put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS");
    }

    /** A place as Places answers it: nearby search names the address "vicinity", text search "formatted_address". */
    private static JSONObject result(JSONObject place, boolean nearby) throws Exception {
        return new JSONObject().put("name", place.optString("name"))
                .put(nearby ? "vicinity" : "formatted_address", place.optString("formatted_address"))
                .put("geometry", new JSONObject().put("location", new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng"))));
    }

    /** Distance on the earth's surface (haversine). */
    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
