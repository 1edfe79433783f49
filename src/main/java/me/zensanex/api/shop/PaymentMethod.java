/*
 * Represents a payment option parsed from JSON, with an optional Form plus its action URL and auth
 * token. The copy constructor, which clone uses, builds a separate instance holding a cloned Form.
 * toJSONObject emits the choice as a single postName-to-code pair, and convertToMixpanelProperties
 * writes the post name into an analytics payload.
 */
package me.zensanex.api.shop;

import java.io.Serializable;

import me.zensanex.api.forms.Form;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representing payment method
 *
 */
public class PaymentMethod implements Serializable {

    private static final long serialVersionUID = 0L;

    private String code;
    private String id;
    private String postName;
    private String label;
    private Form form;
    private String authToken;
    private String actionUrl;

    public PaymentMethod() {

    }


    public PaymentMethod(JSONObject jsonObject) {
        this.id = jsonObject.optString("id");
        this.postName = jsonObject.optString("post_name");
        this.label = jsonObject.optString("label");
        this.code = jsonObject.optString("code");
        // Form, action URL and auth token are set only when a "form" key exists; otherwise all
        // three stay null.
        if (jsonObject.has("form")) {
            JSONObject formJsonObject = jsonObject.optJSONObject("form");
            form = new Form(formJsonObject);
            actionUrl = formJsonObject.optString("action");
            authToken = formJsonObject.optString("auth");
        }
    }

    public PaymentMethod(PaymentMethod paymentMethod) {
        this.id = paymentMethod.getId();
        this.postName = paymentMethod.getName();
        this.label = paymentMethod.getLabel();
        this.code = paymentMethod.getCode();
        final Form paymentForm = paymentMethod.getForm();
        // Auth token and action URL are copied only alongside a form, so values set through the
        // setters on an instance without a form do not reach the copy.
        if (paymentForm != null) {
            this.form = paymentForm.clone();
            this.authToken = paymentMethod.getAuthToken();
            this.actionUrl = paymentMethod.getActionUrl();
        }
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return postName;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public Form getForm() {
        return form;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public JSONObject toJSONObject() {
        final JSONObject jsonObject = new JSONObject();
        try {
            // The post name becomes the key and the code its value, e.g. post name
            // "payment[method]" with code "card" gives {"payment[method]":"card"}; any
            // JSONException is swallowed and the object is returned as is.
            jsonObject.put(postName, code);
        } catch (final JSONException e) {
        }
        return jsonObject;
    }

    @Override
    public PaymentMethod clone() {
        return new PaymentMethod(this);
    }

    public void convertToMixpanelProperties(final JSONObject json) {
        final JSONObject payload = json == null ? new JSONObject() : json;

        try {
            payload.put("Payment Method Name", postName);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

}
