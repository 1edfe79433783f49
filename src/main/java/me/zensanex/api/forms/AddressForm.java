/*
 * Specializes a form for postal addresses. It tags the form as billing or shipping, links every
 * select field back to the form, and switches between a free-text region and a region select
 * whenever the country changes. SelectField.setValue calls processSelectFieldChange, which fills
 * region_id from the chosen country's own list of values. asString formats the visible parts as a
 * multi-line address, and convertToMixpanelProperties copies chosen fields into a JSON object
 * under readable property names.
 */
package me.zensanex.api.forms;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressForm extends Form {
    public enum ADDRESS_TYPE {
        BILLING_ADDRESS, SHIPPING_ADDRESS
    }

    private ADDRESS_TYPE addressType;

    public AddressForm(JSONObject jsonObject, ADDRESS_TYPE type) {
        super(jsonObject);
        addressType = type;
        // Must run after super has built the fields, because it walks them.
        prepare();
    }

    public AddressForm(AddressForm form){
        super(form);
        addressType = form.getAddressType();
        // The cloned select fields carry no form link, so they are bound to this copy; changes on
        // the copy then update the copy's region fields, not the original's.
        for (Field field : fields) {
            if (field != null && field.getType() == Field.FIELD_TYPE.SELECT) {
                ((SelectField) field).setForm(this);
            }
        }
    }

    @Override
    public void processSelectFieldChange(Field field, SelectFieldValue selected){
        // Only a change of country_id affects other fields; other selects are ignored.
        if (("country_id").equals(field.getName())){
            if (selected != null && !selected.getValues().isEmpty()){
                Field regionField = getFieldWithName("region");
                regionField.setVisible(false);
                SelectField selectField = (SelectField) getFieldWithName("region_id");
                selectField.setVisible(true);
                // setValues replaces the region options and clears any earlier region choice.
                selectField.setValues(selected.getValues());
            } else{
                // With no country, or a country without its own regions, the free-text region is
                // shown instead.
                Field regionField = getFieldWithName("region");
                regionField.setVisible(true);
                Field selectField = getFieldWithName("region_id");
                selectField.setVisible(false);
            }
        }
    }

    /**
     * Builds street, street2, then city, region and postcode on one line, then the country label;
     * e.g. street "1 Main St", city "Springfield", visible region "IL", postcode "62701" and
     * country label "US" give "1 Main St", a line break, "Springfield IL 62701 ", a line break,
     * "US".
     */
    public String asString(){
        String retValue = "";
        Field street = getFieldWithName("street");
        if (street != null && street.getValue() != null){
            retValue += street.getValue() + "\n";
        }
        Field street2 = getFieldWithName("street2");
        if (street2 != null && street2.getValue() != null){
            retValue += street2.getValue() + "\n";
        }
        Field city = getFieldWithName("city");
        if (city != null && city.getValue() != null){
            retValue += city.getValue() + " ";
        }
        // The typed region is used while it is visible; otherwise, even when no region field
        // exists, the label of the chosen region_id option is used if that select is visible.
        Field region = getFieldWithName("region");
        if (region != null && region.isVisible()){
            if (region.getValue() != null){
                retValue += region.getValue() + " ";
            }
        } else{
            Field regionId = getFieldWithName("region_id");
            if (regionId != null && regionId.isVisible()){
                SelectFieldValue selected = ((SelectField)regionId).getSelectedValue();
                if (selected != null && selected.getLabel() != null){
                    retValue += selected.getLabel() + " ";
                }
            }
        }
        Field postcode = getFieldWithName("postcode");
        if (postcode != null && postcode.getValue() != null){
            retValue += postcode.getValue() + "\n";
        } else{
            // The line break is written even without a postcode, so the country label still starts
            // a new line.
            retValue += "\n";
        }
        Field country = getFieldWithName("country_id");
        if (country != null && country.isVisible()){
            SelectFieldValue selected = ((SelectField)country).getSelectedValue();
            if (selected != null && selected.getLabel() != null){
                retValue += selected.getLabel();
            }
        }
        return retValue;
    }

    public ADDRESS_TYPE getAddressType() {
        return addressType;
    }

    /**
     * The region select starts hidden until a country with regions is chosen.
     */
    private void prepare() {
        for (Field field : fields) {
            if (field != null && field.getType() == Field.FIELD_TYPE.SELECT) {
                ((SelectField) field).setForm(this);
            }
        }
        Field boroughSelect = getFieldWithName("region_id");
        if (boroughSelect != null) {
            boroughSelect.setVisible(false);
        }
    }

    /**
     * Missing fields give an empty string. State prefers region_id's value, which
     * SelectField.setValue sets to the chosen option's label, and falls back to the typed region.
     * A field that exists with a null value leaves its key out, since org.json's put removes a key
     * given null.
     */
    public void convertToMixpanelProperties(JSONObject obj) {
        if (obj == null) {
            obj = new JSONObject();
        }
        try {
        	// Custom Mixpanel people properties
			obj.put("First Name", getFieldWithName("firstname") != null ? getFieldWithName("firstname").getValue() : "");
			obj.put("Last Name", getFieldWithName("lastname") != null ? getFieldWithName("lastname").getValue() : "");
			obj.put("Address Line 1", getFieldWithName("street") != null ? getFieldWithName("street").getValue() : "");
			obj.put("City", getFieldWithName("city") != null ? getFieldWithName("city").getValue() : "");
			if (getFieldWithName("region_id") != null && getFieldWithName("region_id").getValue() != null) {
				obj.put("State", getFieldWithName("region_id").getValue());
			} else {
				obj.put("State", getFieldWithName("region") != null ? getFieldWithName("region").getValue() : "");
			}
			obj.put("Country", getFieldWithName("country_id") != null ? getFieldWithName("country_id").getValue() : "");
			obj.put("Zip Code", getFieldWithName("postcode") != null ? getFieldWithName("postcode").getValue() : "");
			obj.put("Telephone", getFieldWithName("telephone") != null ? getFieldWithName("telephone").getValue() : "");
			obj.put("Email", getFieldWithName("email") != null ? getFieldWithName("email").getValue() : "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
}
