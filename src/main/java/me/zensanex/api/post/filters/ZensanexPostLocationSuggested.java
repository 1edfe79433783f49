/*
 * Location suggestion parsed from the seven JSON keys named by the constants below. It can be
 * written back with the same keys through toJSONObject or shown as display text through toString.
 */
package me.zensanex.api.post.filters;

import org.json.JSONException;
import org.json.JSONObject;

public class ZensanexPostLocationSuggested {

    protected String cityName, countryName;
    protected String subdivisionIsoCode, subdivisionName;
    protected String countryIsoCode;
    protected String type;
    protected String searchValue;

    private static final String CITY_NAME = "city_name";
    private static final String COUNTRY_NAME = "country_name";
    private static final String SUBDIVISION_ISO_CODE = "subdivision_iso_code";
    private static final String SUBDIVISION_NAME = "subdivision_name";
    private static final String COUNTRY_ISO_CODE = "country_iso_code";
    private static final String TYPE = "type";
    private static final String SEARCH_VALUE = "search_value";

    public ZensanexPostLocationSuggested(JSONObject value) {
        // optString yields "" for a missing key, so the fields are never null after this
        // constructor.
        this.cityName = value.optString(CITY_NAME);
        this.countryName = value.optString(COUNTRY_NAME);
        this.subdivisionIsoCode = value.optString(SUBDIVISION_ISO_CODE);
        this.subdivisionName = value.optString(SUBDIVISION_NAME);
        this.countryIsoCode = value.optString(COUNTRY_ISO_CODE);
        this.type = value.optString(TYPE);
        this.searchValue = value.optString(SEARCH_VALUE);
    }

    public String getCityName() {
        return cityName;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getSubdivisionIsoCode() {
        return subdivisionIsoCode;
    }

    public String getSubdivisionName() {
        return subdivisionName;
    }

    public String getCountryIsoCode() {
        return countryIsoCode;
    }

    public String getType() {
        return type;
    }

    public String getSearchValue() {
        return searchValue;
    }

    /**
     * Uses the same keys the constructor reads, so passing this output back into the constructor
     * gives equal field values. A JSONException is ignored.
     */
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(CITY_NAME, cityName);
            obj.put(COUNTRY_NAME, countryName);
            obj.put(SUBDIVISION_ISO_CODE, subdivisionIsoCode);
            obj.put(SUBDIVISION_NAME, subdivisionName);
            obj.put(COUNTRY_ISO_CODE, countryIsoCode);
            obj.put(TYPE, type);
            obj.put(SEARCH_VALUE, searchValue);
        } catch(JSONException ignored) {}

        return obj;
    }

    /**
     * Joins city, subdivision and country. Any part that is null, empty or the literal text "null" is
     * skipped, e.g. "Austin", "Texas", "United States" gives "Austin, Texas, United States".
     */
    public String toString() {

        StringBuffer buffer = new StringBuffer();

        // The separator is added only when something is already in the buffer, so an empty city
        // with "Texas" and "United States" gives "Texas, United States" with no leading comma.
        if(cityName != null && !cityName.isEmpty() && !cityName.equals("null")) {
            buffer.append(cityName);
        }

        if(subdivisionName != null && !subdivisionName.isEmpty() && !subdivisionName.equals("null")) {
            if(buffer.length() > 0) {
                buffer.append(", ");
            }
            buffer.append(subdivisionName);
        }

        if(countryName != null && !countryName.isEmpty() && !countryName.equals("null")) {
            if(buffer.length() > 0) {
                buffer.append(", ");
            }
            buffer.append(countryName);
        }

        return buffer.toString();
    }
}
