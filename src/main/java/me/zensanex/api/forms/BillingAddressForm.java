/*
 * Billing variant of the address form that also records whether the same address serves for
 * shipping, and sends that choice with the form data.
 */
package me.zensanex.api.forms;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingAddressForm extends AddressForm {
    /**
     * True for forms built from JSON; copies take the source's setting.
     */
    private boolean useBillingAddressForShipping = true;

    public BillingAddressForm(BillingAddressForm billingAddressForm){
        super(billingAddressForm);
        useBillingAddressForShipping = billingAddressForm.shouldUseBillingAddressForShipping();
    }
    public BillingAddressForm(JSONObject jsonObject) {
        super(jsonObject, ADDRESS_TYPE.BILLING_ADDRESS);
    }

    public boolean shouldUseBillingAddressForShipping() {
        return useBillingAddressForShipping;
    }

    public void setUseBillingAddressForShipping(boolean useBillingAddressForShipping) {
        this.useBillingAddressForShipping = useBillingAddressForShipping;
    }

    /**
     * Adds use_for_shipping as 1 or 0 to the visible field values written by Form.
     */
    @Override
    public JSONObject toJSONObject() {
        JSONObject retValue = super.toJSONObject();
        try {
            retValue.put("use_for_shipping", useBillingAddressForShipping ? 1 : 0);
        } catch (JSONException ignored) {
        }
        return retValue;
    }

    @Override
    public BillingAddressForm clone(){
        return new BillingAddressForm(this);
    }
}
