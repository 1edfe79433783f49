/*
 * Checked is the string value "1"; any other value, null included, reads as unchecked.
 */
package me.zensanex.api.forms;

public class CheckboxField extends Field {
    public boolean isChecked() {
        return "1".equals(getValue());
    }

    public void setChecked(boolean isChecked) {
        setValue(isChecked ? "1" : "0");
    }
}
