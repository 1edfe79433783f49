/*
 * Base for the post filters built from server JSON. The constructor reads the common type, id,
 * label and required keys. Each subclass keeps the user's current selection and writes it into a
 * request object under its id through getJSONForRequest. resetToDefaults restores the values first
 * parsed.
 */
package me.zensanex.api.post.filters;

import java.util.Locale;

import org.json.JSONObject;

public abstract class ZensanexPostFilter {
    protected FIELD_TYPE type;
    protected String id;
    protected String label;
    protected boolean isRequired;

    public ZensanexPostFilter() {}

    public ZensanexPostFilter(JSONObject filter) {
        type = FIELD_TYPE.fromString(filter.optString("type"));
        id = filter.optString("id");
        label = filter.optString("label");
        isRequired = filter.optBoolean("required");
    }

    public FIELD_TYPE getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public boolean isRequired() {
        return isRequired;
    }

    /**
     * Adds this filter's selection to post and returns that same object. isForUsersCount lets a
     * subclass force output.
     */
    public abstract JSONObject getJSONForRequest(JSONObject post, boolean isForUsersCount);

    public abstract void resetToDefaults();

    public static enum FIELD_TYPE {
        CHECKBOX("checkbox"),
        RADIO("radio"),
        RANGE("range"),
        UNKNOWN("unknown"),
        TEXTAUTOCOMPLETE("textautocomplete");

        private String type;

        private FIELD_TYPE(String type) {
            this.type = type;
        }

        /**
         * Trims and upper-cases with Locale.ROOT, then matches a constant. Null, blank or
         * unmatched text gives UNKNOWN, so " Range " maps to RANGE and "slider" maps to UNKNOWN.
         */
        public static FIELD_TYPE fromString(String type) {
            FIELD_TYPE fieldType = FIELD_TYPE.UNKNOWN;
            if(type != null && !type.trim().isEmpty()) {
                try {
                    fieldType = FIELD_TYPE.valueOf(type.trim().toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException ignored) {}
            }

            return fieldType;
        }

        /**
         * Returns the lowercase JSON form rather than the constant name.
         */
        public String toString() {
            return type;
        }
    }
}
