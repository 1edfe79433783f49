/*
 * Shipping variant of the address form; it adds only the address type and keeps its own class when
 * copied or cloned.
 */
package me.zensanex.api.forms;

import org.json.JSONObject;

public class ShippingAddressForm extends AddressForm{
    public ShippingAddressForm(JSONObject jsonObject) {
        super(jsonObject, ADDRESS_TYPE.SHIPPING_ADDRESS);
    }

    public ShippingAddressForm(ShippingAddressForm form){
        super(form);
    }

    @Override
    public ShippingAddressForm clone(){
        return new ShippingAddressForm(this);
    }
}
