/*
 * Looks up places through the Google Places web service, either by free text or by a
 * latitude/longitude point, and delivers the parsed results to an IThreadCallback. Both methods
 * build the same kind of handler: the callback is wrapped in a ZensanexResponseHandler, and an
 * anonymous ZensanexJsonHttpResponseHandler turns each element of the JSON "results" array into a
 * Place. They differ only in the endpoint and query string, and both send through the shared
 * ZensanexProductionApi client. Results arrive asynchronously, after the method has already
 * returned its RequestHandle.
 */
package me.zensanex.core.thread;

import android.net.Uri;

import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.api.ZensanexJsonHttpResponseHandler;
import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.google.Place;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponse;
import me.zensanex.core.utils.IThreadCallback;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleGeoService {

    /**
     * Appended unchanged as the key parameter of both Places URLs, so changing it affects text and
     * nearby searches alike.
     */
    public static final String googlePlacesKeyDev = "YOUR_GOOGLE_PLACES_API_KEY";

    public static RequestHandle getPlacesByText(String text, IThreadCallback callback)
    {
        final ZensanexResponse zensanexResponse = new ZensanexResponseHandler(callback);
        ZensanexJsonHttpResponseHandler jsonHttpResponseHandler = new ZensanexJsonHttpResponseHandler(zensanexResponse) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                // Only status 200 counts as success; any other status that reaches onSuccess is
                // reported through onFail with an error built from parseErrorString(null), so the
                // caller never gets an empty list for a non-200 reply.
                if (statusCode == 200) {
                    JSONArray jsa = jsonObject.optJSONArray("results");

                    List<Place> places = new ArrayList<>();

                    // One Place per array element, kept in server order; an empty results array
                    // still ends in onSuccess with an empty list.
                    for(int i = 0; i < jsa.length(); i++){
                        places.add(new Place(jsa.optJSONObject(i)));
                    }

                    zensanexResponse.onSuccess(places);
                } else {
                    zensanexResponse.onFail(ZensanexErrors.parseErrorString(null));
                }
            }
        };

        StringBuilder url = new StringBuilder();

        url.append("https://maps.googleapis.com/maps/api/place/textsearch/json?");
        // Uri.encode percent-escapes the search text, so "coffee shop" is sent as
        // query=coffee%20shop and characters like & cannot break the query string.
        url.append("query="+Uri.encode(text));
        url.append("&sensor=false");
        url.append("&key="+googlePlacesKeyDev);

        // The request is asynchronous; the returned handle is how a caller can cancel it before
        // the Place list reaches the callback.
        return ZensanexProductionApi.getClient().get(null, url.toString(), jsonHttpResponseHandler);
    }


    public static RequestHandle getPlacesByCoordinates(double latitude, double longitude, IThreadCallback callback)
    {
        final ZensanexResponse zensanexResponse = new ZensanexResponseHandler(callback);
        // Same parsing and status rule as the text search handler, so both searches report results
        // and errors in the same way.
        ZensanexJsonHttpResponseHandler jsonHttpResponseHandler = new ZensanexJsonHttpResponseHandler(zensanexResponse) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (statusCode == 200) {
                    JSONArray jsa = jsonObject.optJSONArray("results");

                    List<Place> places = new ArrayList<>();

                    for(int i = 0; i < jsa.length(); i++){
                        places.add(new Place(jsa.optJSONObject(i)));
                    }

                    zensanexResponse.onSuccess(places);
                } else {
                    zensanexResponse.onFail(ZensanexErrors.parseErrorString(null));
                }
            }
        };

        StringBuilder url = new StringBuilder();

        /*
        for near coordinates search
        */
        url.append("https://maps.googleapis.com/maps/api/place/nearbysearch/json?");
        // The coordinates use Java's default double text, so 48.85 and 2.35 become
        // location=48.85,2.35; the radius is fixed at 100 metres.
        url.append("location="+latitude+","+longitude);
        url.append("&radius=100" +
                "&sensor=false");
        url.append("&key="+googlePlacesKeyDev);

        return ZensanexProductionApi.getClient().get(null, url.toString(), jsonHttpResponseHandler);
    }
}
