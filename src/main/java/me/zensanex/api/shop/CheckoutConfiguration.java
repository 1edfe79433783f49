/*
 * Reads checkout settings from a configuration JSON object: a secure base URL and whether the
 * PayPal and default checkout methods are active. It also writes them to a Parcel.
 */
package me.zensanex.api.shop;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

@Deprecated
public class CheckoutConfiguration implements Parcelable {
    private String secureBaseUrl = "";
    private boolean isPayPalEnabled;
    private boolean isDefaultCheckoutEnabled;


    public CheckoutConfiguration() {

    }

    /**
     * Each section is optional; a missing one leaves the defaults of an empty URL and disabled
     * flags, and a flag is on only when isActive equals 1.
     */
    public CheckoutConfiguration(JSONObject src) {
        if (src.has("paypalMecl")) {
            JSONObject paypal = src.optJSONObject("paypalMecl");
            isPayPalEnabled = paypal.optInt("isActive") == 1;
        }

        if (src.has("defaultCheckout")) {
            JSONObject dfc = src.optJSONObject("defaultCheckout");
            isDefaultCheckoutEnabled = dfc.optInt("isActive") == 1;
        }

        if (src.has("general")) {
            JSONObject general = src.optJSONObject("general");
            secureBaseUrl = general.optString("secureBaseUrl");
        }
    }

    public String getSecureBaseUrl() {
        return secureBaseUrl;
    }

    public boolean isPayPalEnabled() {
        return isPayPalEnabled;
    }

    public boolean isDefaultCheckoutEnabled() {
        return isDefaultCheckoutEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as the URL, then the default checkout flag, then the PayPal flag, each flag as
        // one byte; any reader must follow that order.
        dest.writeString(secureBaseUrl);
        dest.writeByte((byte) (isDefaultCheckoutEnabled ? 0x01 : 0x00));
        dest.writeByte((byte) (isPayPalEnabled ? 0x01 : 0x00));
    }
}
