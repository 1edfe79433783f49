/*
 * A field whose value is picked from a list of options. Choosing an option stores it, copies its
 * label into the string value, and tells the owning form through processSelectFieldChange, which
 * is how AddressForm switches region inputs. The form link is set by the form and not copied, so a
 * copy notifies nothing until it is bound again.
 */
package me.zensanex.api.forms;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectField extends Field {
    private List<SelectFieldValue> values = new ArrayList<SelectFieldValue>();
    private SelectFieldValue selectedValue;
    private Form form;

    /**
     * Options and selection are copied through their own clone method.
     */
    public SelectField(SelectField selectField){
        super(selectField);
        List<SelectFieldValue> fields = selectField.getValues();
        for (SelectFieldValue fieldValue : fields){
            if (fieldValue != null){
                this.values.add(fieldValue.clone());
            }
        }
        if (selectField.getSelectedValue() != null){
            selectedValue = selectField.getSelectedValue().clone();
        }
    }
    public SelectField(JSONObject jsonObject) {
        super(jsonObject);
        JSONArray jsonArray = jsonObject.optJSONArray("values");
        if (jsonArray != null) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                values.add(new SelectFieldValue(jsonArray.optJSONObject(i)));
            }
        }
    }

    /**
     * The choice is stored before the form is told, so the form's handler already sees it.
     */
    public void setValue(SelectFieldValue value) {
        if (value == null) {
            setValue((String) null);
        } else {
            setValue(value.getLabel());
        }
        selectedValue = value;
        if (form != null){
            form.processSelectFieldChange(this, selectedValue);
        }
    }

    /**
     * Keeps the given list itself, clears the choice and string value, and does not notify the
     * form.
     */
    public void setValues(List<SelectFieldValue> values){
        this.values = values;
        selectedValue = null;
        setValue((String) null);
    }

    public List<SelectFieldValue> getValues() {
        return values;
    }

    /**
     * Uses the list's indexOf, so it gives -1 when the selection is not in the list.
     */
    public int getSelectedValuePosition() {
        return values.indexOf(selectedValue);
    }

    /**
     * A negative position clears the choice; a position at or past the option count throws
     * IndexOutOfBoundsException.
     */
    public void setSelectedValue(int position) {
        if (position >= 0) {
            setValue(values.get(position));
        } else {
            setValue((SelectFieldValue) null);
        }
    }

    /**
     * Matches the option's value, not its label; each match selects it, so with duplicates the
     * last one wins, and no match leaves the choice unchanged.
     */
    public void setSelectedValue(String value) {
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).getValue().equals(value)) {
                setSelectedValue(i);
            }
        }
    }

    public SelectFieldValue findValueWithId(String id){
        if (id != null){
            for (SelectFieldValue value : values){
                if (value != null && id.equals(value.getValue())) {
                    return value;
                }
            }
        }
        return null;
    }

    public SelectFieldValue getSelectedValue() {
        return selectedValue;
    }

    public void setForm(Form form){
        this.form = form;
    }

    @Override
    public boolean validate(){
        boolean retValue = true;
        if (isVisible() && isRequired() && selectedValue == null){
            retValue = false;
        }
        return retValue;
    }

    @Override
    public SelectField clone(){
        return new SelectField(this);
    }
}
