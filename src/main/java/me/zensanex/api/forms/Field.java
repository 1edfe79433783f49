/*
 * Models one form input read from JSON: name, label, type, required and secure flags, visibility,
 * a string value and a list of validators. The value is never read from the JSON; it starts null
 * and is set later through setValue. validate applies the required check and the validators and
 * keeps the first failure's message for getErrorText, which Form.validate collects.
 */
package me.zensanex.api.forms;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Field implements Serializable {
    public enum FIELD_TYPE {
        TEXT, SELECT, CHECKBOX, DATE_PICKER, UNKNOWN;

        /**
         * Funcion que devuelve el FIELD_TYPE a partir del String
         */
        public static FIELD_TYPE fromString(String string) {
            FIELD_TYPE returnValue;
            // Null, blank and unmatched strings all give UNKNOWN; matching ignores case and
            // surrounding spaces, so " select " gives SELECT.
            if (string == null || string.trim().isEmpty()) {
                return FIELD_TYPE.UNKNOWN;
            }
            try {
                returnValue = FIELD_TYPE.valueOf(string.trim().toUpperCase());
            } catch (IllegalArgumentException e) {
                returnValue = FIELD_TYPE.UNKNOWN;
            }
            return returnValue;
        }
    }

    private static final long serialVersionUID = 0;
    private boolean isRequired;
    private FIELD_TYPE type = FIELD_TYPE.UNKNOWN;
    private String name;
    private String label;
    private String value;
    private boolean isVisible = true;
    private boolean secure;
    /**
     * Order matters, because validate stops at the first validator that rejects.
     */
    private List<Validator> validators = new ArrayList<Validator>();
    private String errorText;

    public Field() {
    }

    /**
     * Copies the required flag, type, name, label, value and visibility of the given field.
     */
    public Field (Field field){
        this.isRequired = field.isRequired();
        this.type = field.getType();
        this.name = field.getName();
        this.label = field.getLabel();
        this.value = field.getValue();
        this.isVisible = field.isVisible;
    }

    public Field(JSONObject jsonObject) {
        // Missing keys give false or an empty string, and a missing type gives UNKNOWN.
        isRequired = jsonObject.optBoolean("required");
        type = FIELD_TYPE.fromString(jsonObject.optString("type"));
        name = jsonObject.optString("name");
        label = jsonObject.optString("label");
        secure = jsonObject.optBoolean("secure");
        if (jsonObject.has("validators")) {
            JSONArray validatorJsonArray = jsonObject.optJSONArray("validators");
            for (int i = 0; i < validatorJsonArray.length(); i++) {
                validators.add(new Validator(validatorJsonArray.optJSONObject(i)));
            }
        }
    }

    public boolean isRequired() {
        return isRequired;
    }

    public String getName() {
        return name;
    }

    public FIELD_TYPE getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLabel(String value) {
        label = value;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    /**
     * Non-required fields always pass. A required field with an empty value fails at the first
     * validator and takes its error text, or fails with an empty error text when there are none.
     * Otherwise validators run in order and the first one that rejects supplies the error text.
     */
    public boolean validate(){
        boolean retValue = true;
        // Reset on every call so an old message does not outlive a passing check.
        errorText = "";
        if (isRequired){
            if (value == null || value.isEmpty()){
                retValue = false;
            }
            for (int i = 0; i < validators.size() && isRequired; i++){
                retValue = validators.get(i).isValid(value) && retValue;
                if (!retValue){
                    errorText =  validators.get(i).getErrorText();
                    break;
                }
            }
        }
        return retValue;
    }

    public String getErrorText(){
        return errorText;
    }

    public boolean isSecure() { return secure; 	}

    @Override
    public Field clone(){
        return new Field(this);
    }
}
