/*
 * Holds an ordered list of fields parsed from a JSON form description and offers lookup,
 * validation, clearing, copying and conversion back to JSON. The JSON constructor picks the field
 * class from each entry's type, so select-like entries become SelectField. validate stores the
 * first failing field's message in errorText, and toJSONObject writes only visible fields.
 * processSelectFieldChange is the hook select fields call when their choice changes; here it does
 * nothing, and subclasses override it to react.
 */
package me.zensanex.api.forms;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Form implements Serializable {
    private static final long serialVersionUID = 0;
    protected List<Field> fields = new ArrayList<Field>();
    /**
     * Set by validate from the first failing field; a later validate where all pass leaves it
     * unchanged.
     */
    protected String errorText;

    public Form() {
    }

    /**
     * Each non-null field is copied through its own clone, so subclasses keep their type; null
     * entries are dropped.
     */
    public Form(Form form) {
        List<Field> formFields = form.getFields();
        for (Field field : formFields) {
            if (field != null) {
                fields.add(field.clone());
            }
        }
    }

    public Form(JSONObject jsonObject) {
        // The field array is looked up under field, then fieldset, then fields; the first key
        // holding an array wins.
        JSONArray jsonArray = jsonObject.optJSONArray("field");
        if (jsonArray == null){
            jsonArray = jsonObject.optJSONArray("fieldset");
        }
        if (jsonArray == null){
            jsonArray = jsonObject.optJSONArray("fields");
        }
        if (jsonArray != null) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject json = jsonArray.optJSONObject(i);
                Field.FIELD_TYPE type = Field.FIELD_TYPE.fromString(json.optString("type"));
                // SELECT and CHECKBOX entries become SelectField; TEXT, DATE_PICKER and UNKNOWN
                // become plain Field.
                switch (type) {
                    case SELECT:
                        fields.add(new SelectField(json));
                        break;
                    case TEXT:
                        fields.add(new Field(json));
                        break;
                    case UNKNOWN:
                        fields.add(new Field(json));
                        break;
                    case CHECKBOX:
                        fields.add(new SelectField(json));
                        break;
                    case DATE_PICKER:
                        fields.add(new Field(json));
                }
            }
        }
    }

    public List<Field> getFields() {
        return fields;
    }

    /**
     * Returns the first failing field in list order, or null when all pass; fields after a failure
     * are not checked.
     */
    public Field validate() {
        Field errorField = null;
        for (Field field : fields) {
            if (field != null) {
                if (!field.validate()) {
                    errorField = field;
                    errorText = field.getErrorText();
                    break;
                }
            }
        }
        return errorField;
    }

    /**
     * Only string values are cleared; select choices and visibility stay as they are.
     */
    public void clearForm() {
        for (Field field : fields) {
            if (field != null && field.getValue() != null) {
                field.setValue(null);
            }
        }
    }

    public void processSelectFieldChange(Field field, SelectFieldValue selectFieldValue){

    }

    /**
     * Writes name to value for visible fields. A SELECT writes the chosen option's value rather
     * than its label and is left out with no choice; every other type, CHECKBOX included, writes
     * its string value. A JSONException abandons the whole object and returns null.
     */
    public JSONObject toJSONObject() {
        JSONObject result = new JSONObject();
        for (Field field : fields) {
            if (field != null && field.isVisible()) {
                try {
                    Field.FIELD_TYPE type = field.getType();
                    switch (type){
                        case SELECT:
                            SelectField selectField = (SelectField)field;
                            SelectFieldValue selected = selectField.getSelectedValue();
                            if (selected != null){
                                result.put(field.getName(), selected.getValue());
                            }
                            break;
                        default:{
                            result.put(field.getName(), field.getValue());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = null;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the first field with that name, or null for a null name or no match;
     * getFieldWithLabel works the same way on labels.
     */
    public Field getFieldWithName(String name){
        if (name != null){
            for (Field field : fields){
                if (field != null && name.equals(field.getName())) {
                    return field;
                }
            }
        }
        return null;
    }

    public Field getFieldWithLabel(String label){
        if (label != null){
            for (Field field : fields){
                if (field != null && label.equals(field.getLabel())) {
                    return field;
                }
            }
        }
        return null;
    }

    public String getErrorText(){
        return errorText;
    }

    @Override
    public Form clone() {
        return new Form(this);
    }
}
