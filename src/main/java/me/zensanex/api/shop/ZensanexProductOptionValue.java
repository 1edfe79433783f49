/*
 * Parses one selectable product option value from JSON, including an optional nested "relation"
 * whose "values" array is parsed recursively into further option values tied to the option code in
 * "to". Equality and hashing use only the code, so values with the same code count as equal in
 * sets and maps regardless of price or label.
 */
package me.zensanex.api.shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZensanexProductOptionValue implements Serializable {

    private String price;
    private String code;
    private String formattedPrice;
    private String label;
    private String relatedValuesCode;

    /**
     * Null unless a "relation" object with a "values" array was present; hasRelatedValues also
     * treats an empty array as having none.
     */
    List<ZensanexProductOptionValue> relatedValues;

    public ZensanexProductOptionValue(JSONObject obj) {
        price = obj.optString("price");
        code = obj.optString("code");
        formattedPrice = obj.optString("formatted_price");
        label = obj.optString("label");

        if (obj.has("relation")) {
            JSONObject relations = obj.optJSONObject("relation");
            if (relations != null) {
                JSONArray relatedValuesArray = relations.optJSONArray("values");
                if (relatedValuesArray != null) {
                    // relatedValuesCode is set only together with the list, so it stays null when
                    // "values" is absent even if "to" is given.
                    relatedValuesCode = relations.optString("to");
                    relatedValues = new ArrayList<>();
                    for (int i = 0; i < relatedValuesArray.length(); i++) {
                        // Each element becomes a full option value and can carry its own relation,
                        // so nesting goes as deep as the JSON does.
                        relatedValues.add(new ZensanexProductOptionValue(relatedValuesArray.optJSONObject(i)));
                    }
                }
            }
        }
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean hasRelatedValues() {
        return relatedValues != null && relatedValues.size() > 0;
    }

    public List<ZensanexProductOptionValue> getRelatedValues() {
        return relatedValues;
    }

    public String getRelatedValuesCode() {
        return relatedValuesCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ZensanexProductOptionValue that = (ZensanexProductOptionValue) o;

        return code.equals(that.code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }
}
