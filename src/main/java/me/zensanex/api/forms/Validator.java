/*
 * Checks a field value against either a minimum age or a regular expression, both read from JSON
 * with the error text that Field.validate reports.
 */
package me.zensanex.api.forms;

import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Validator {
    private String regexp;
    private String errorText;
    private int minAge;
    public Validator(JSONObject jsonObject){
        if (jsonObject.has("regex")) {
            regexp = jsonObject.optString("regex");
        }
        if (jsonObject.has("min_age")) {
            minAge = jsonObject.optInt("min_age");
        }
        if (jsonObject.has("error_text")) {
            errorText = jsonObject.optString("error_text");
        }
    }

    /**
     * With min_age above zero the value is a birth date in epoch milliseconds, and age counts
     * whole 365-day years; e.g. min_age 18 and a birth 6,500 days ago give 6500 / 365 = 17.8,
     * truncated to 17, so it fails. A missing or non-numeric value fails. Otherwise the regex must
     * be present and match the whole value, so a validator with neither rule rejects everything.
     */
    public boolean isValid(String stringToValidate){
        boolean retValue = true;
        if (minAge > 0) {
            try {
                Date now = new Date();
                long diff = now.getTime() - Long.valueOf(stringToValidate);
                long age = diff / (1000L * 60 * 60 * 24 * 365);
                retValue = !(age < minAge);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                retValue = false;
            } catch (NullPointerException e) {
                e.printStackTrace();
                retValue = false;
            }
        } else {
            if (regexp == null || stringToValidate == null || !Pattern.matches(regexp, stringToValidate)) {
                retValue = false;
            }
        }
        return retValue;
    }

    public String getErrorText(){
        return errorText;
    }
}
