/*
 * Edits a billing or shipping address form during a shop checkout. newInstance puts the
 * AddressForm, and optionally a product, into the arguments, and onCreate reads them back. Each
 * resume fills empty first name, last name and email fields from the current profile. A "use my
 * location" row detects the device location, previews the address, and copies it into the form
 * when confirmed. processForm validates the form, shows a progress dialog and saves it by address
 * type; the callback hands the result to a CheckoutMainFragment target and pops back, or shows the
 * error. onPause copies the form to savedDataJson.
 */
package me.zensanex.activity.shop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import me.zensanex.R;
import me.zensanex.api.forms.AddressForm;
import me.zensanex.api.forms.Field;
import me.zensanex.api.forms.Form;
import me.zensanex.api.forms.SelectField;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.shop.ZensanexProduct;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.MyLocation;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.Utils;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

public class AddressFormFragment extends NewFormFragment {
    public static final String TAG = AddressFormFragment.class.getSimpleName();
    /**
     * The form being edited. The methods here change its fields in place, so those values are what
     * gets saved and handed to the target fragment.
     */
    private AddressForm addressForm;
    /**
     * Null when the single-argument newInstance was used; a null product keeps the location option
     * available.
     */
    private ZensanexProduct product;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            addressForm = (AddressForm) bundle.getSerializable("AddressForm");
            // The single-argument newInstance never stores "product", so the key is checked before
            // reading it.
            if (bundle.containsKey("product")) {
                product = (ZensanexProduct) bundle.getSerializable("product");
            }
        }
    }

    public static AddressFormFragment newInstance(AddressForm addressForm) {
        AddressFormFragment fragment = new AddressFormFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("AddressForm", addressForm);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static AddressFormFragment newInstance(AddressForm addressForm, ZensanexProduct product) {
        AddressFormFragment fragment = new AddressFormFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("AddressForm", addressForm);
        bundle.putSerializable("product", product);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void postInit() {
        LinearLayout useMyLocation = (LinearLayout) fragmentView.findViewById(R.id.useMyLocationContainer);
        int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        // The location row needs Play services to report SUCCESS and a product that is either
        // absent or neither DOWNLOADABLE nor VIRTUAL.
        if (available == ConnectionResult.SUCCESS && (product == null || (product.getType() != ZensanexProduct.ENTITY_TYPE.DOWNLOADABLE && product.getType() != ZensanexProduct.ENTITY_TYPE.VIRTUAL))) {
            useMyLocation.setOnClickListener(useMyLocationListener);
            ((TextView)useMyLocation.findViewById(R.id.label)).setTypeface(Fonts.helveticaNeueBold);
        }else{
            // Hidden in every other case, and no click listener is attached.
            useMyLocation.setVisibility(View.GONE);
        }
    }

    /**
     * On success, data must be a Boolean telling whether this address can also be used for
     * shipping. On failure, data must be a ZensanexErrors.
     */
    private IThreadCallback saveAddressFormCallback = new IThreadCallback() {
        @Override
        public void onFinish(Object data, ZensanexResponseType type) {
            // The progress dialog opened in processForm is closed first on both success and
            // failure.
            hideProgressDialog();
            if (type == ZensanexResponseType.SUCCESS) {
                Fragment targetFragment = getTargetFragment();
                // instanceof is also false when no target fragment is set, so the form is then
                // only logged and the fragment popped.
                if (targetFragment instanceof CheckoutMainFragment) {
                    ((CheckoutMainFragment) targetFragment).setProcessedData(addressForm);
                    // The Boolean in data goes to the billing or the shipping setter, matching the
                    // type of this form; other types set nothing.
                    switch (addressForm.getAddressType()){
                        case BILLING_ADDRESS:
                            ((CheckoutMainFragment) targetFragment).setBillingAddressAppliableForShipping((Boolean) data);
                            break;
                        case SHIPPING_ADDRESS:
                            ((CheckoutMainFragment) targetFragment).setShippingAddressAppliableForShipping((Boolean) data);
                            break;
                        default:
                            break;
                    }
                }
                Logger.d(TAG, "Update address form:" + addressForm.toJSONObject().toString());
                // The keyboard is hidden before popping so it does not stay open over the previous
                // screen.
                Utils.hideKeyboard(getActivity());
                popFragment();
            } else {
                ZensanexErrors error = (ZensanexErrors) data;
                showSimpleAlertDialog(error);
            }
        }
    };

    /**
     * Profile values are copied only into fields that exist and are null or empty, so values the
     * user typed survive each resume. The visible fields are then refreshed.
     */
    private void setDataFromProfie() {
        ZensanexUserProfile userProfile = ProfileController.sharedInstance().getProfile();
        // An empty first name in the profile is skipped, so it never blanks a field.
        if (!userProfile.getFirstName().isEmpty()) {
            Field firstNameField = addressForm.getFieldWithName("firstname");
            if (firstNameField != null && (firstNameField.getValue() == null || firstNameField.getValue().isEmpty())) {
                firstNameField.setValue(userProfile.getFirstName());
            }
        }
        if (!userProfile.getLastName().isEmpty()) {
            Field lastNameField = addressForm.getFieldWithName("lastname");
            if (lastNameField != null && (lastNameField.getValue() == null || lastNameField.getValue().isEmpty())) {
                lastNameField.setValue(userProfile.getLastName());
            }
        }
        if (!userProfile.getEmail().isEmpty()) {
            Field emailField = addressForm.getFieldWithName("email");
            if (emailField != null && (emailField.getValue() == null || emailField.getValue().isEmpty())) {
                emailField.setValue(userProfile.getEmail());
            }
        }
        // getView() is non-null here because this runs from onResume.
        updateFieldVisibility((LinearLayout) getView().findViewById(R.id.fieldsContainer));
    }

    @Override
    protected int getActionBarTitle() {
        // Any address type other than BILLING_ADDRESS gets the shipping title.
        return addressForm.getAddressType() == AddressForm.ADDRESS_TYPE.BILLING_ADDRESS ? R.string.billing_address2 : R.string.shipping_address2;
    }

    @Override
    public Form getForm() {
        return addressForm;
    }

    @Override
    public void processForm() {
        // When isValid fails, no dialog is shown and nothing is sent.
        if (isValid()) {
            showProgressDialog();
            saveAddressForm();
        }
    }

    private void saveAddressForm() {
        // Addresses are saved under the id of the hub held by ApplicationLoader.
        String hubId = ApplicationLoader.getInstance().getHub().getId();
        // Only the BILLING_ADDRESS and SHIPPING_ADDRESS types start a save request.
        switch (addressForm.getAddressType()) {
            case BILLING_ADDRESS:
                ZensanexThreadManager.saveBillingAddress(hubId, addressForm, saveAddressFormCallback);
                break;
            case SHIPPING_ADDRESS:
                ZensanexThreadManager.saveShippingAddress(hubId, addressForm, saveAddressFormCallback);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs when the user comes back from the location settings screen opened below.
        setDataFromProfie();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(TAG, "Update address form:" + addressForm.toJSONObject().toString());
        // Keeps the current values in savedDataJson, a field inherited from NewFormFragment.
        savedDataJson = addressForm.toJSONObject();
    }

    private View.OnClickListener useMyLocationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LocationManager service = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Location counts as available when either the network provider or the GPS provider is
            // enabled.
            boolean enabled = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || service.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!enabled) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getActivity().getString(R.string.location_service_not_available));
                builder.setMessage(getActivity().getString(R.string.turn_location_service_question));
                builder.setPositiveButton(getString(R.string.home_exit_alert_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Opens the system location settings; the user must tap the row again
                        // after returning.
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(myIntent);
                    }
                });
                builder.setNegativeButton(getString(R.string.home_exit_alert_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                Dialog alert = builder.create();
                // Touching outside the dialog dismisses it.
                alert.setCanceledOnTouchOutside(true);
                alert.show();
            } else {
                final ProgressBar progressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBar);
                final View separator = fragmentView.findViewById(R.id.separator);
                // The progress bar stays until onDetect runs, which hides it and shows the
                // separator.
                progressBar.setVisibility(View.VISIBLE);
                final MyLocation loc = new MyLocation(getActivity());
                loc.setMyLocationListener(new MyLocation.MyLocationListener() {
                    @Override
                    public void onDetect(String locationMethod, double latitude, double longitude) {
                        progressBar.setVisibility(View.GONE);
                        separator.setVisibility(View.VISIBLE);
                        // The preview is built only when locationMethod is non-null; otherwise
                        // only the progress bar and separator change.
                        if (locationMethod != null) {
                            updateFoundLocation(loc);
                        }
                    }
                });
            }
        }
    };

    /**
     * Builds a preview of the detected address without changing the form; the form is filled only
     * when the user taps the button.
     */
    private void updateFoundLocation(final MyLocation loc) {
        View result = fragmentView.findViewById(R.id.result);

        fragmentView.findViewById(R.id.addressLayoutEnter).setBackgroundDrawable(null);
        result.setBackgroundDrawable(null);


        // For example, street "Main St 5", city "Springfield", country "France" and code "FR" give
        // "Main St 5\nSpringfield France, FR".
        StringBuilder address = new StringBuilder();
        Field f = addressForm.getFieldWithName("street");
        // Each part is added only when the form has a field of that name and the location value is
        // non-empty. The country part needs both its name and its code, and the postcode is not
        // previewed.
        if (f != null && loc.getAddressField() != null && !loc.getAddressField().isEmpty()) {
            address.append(loc.getAddressField()).append("\n");
        }

        f = addressForm.getFieldWithName("city");
        if (f != null && loc.getCityNameField() != null && !loc.getCityNameField().isEmpty()) {
            address.append(loc.getCityNameField()).append(" ");
        }

        f = addressForm.getFieldWithName("country_id");
        if (f != null && loc.getCountryNameField() != null && !loc.getCountryNameField().isEmpty() && loc.getCountryCodeField() != null && !loc.getCountryCodeField().isEmpty()) {
            address.append(loc.getCountryNameField()).append(", ").append(loc.getCountryCodeField());
        }

        TextView value = (TextView) result.findViewById(R.id.value);
        value.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        value.setText(address.toString());
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        result.findViewById(R.id.nextButton).setVisibility(View.GONE);
        result.findViewById(R.id.label).setVisibility(View.GONE);
        result.findViewById(R.id.icon).setVisibility(View.GONE);
        result.findViewById(R.id.useFoundLocationButton).setVisibility(View.VISIBLE);

        TextView select = (TextView) result.findViewById(R.id.useFoundLocationButton);
        // Both drawables have a 4 dp radius and use the same ARGB color; the second one passes it
        // through Colors.darkening for its first color.
        Drawable drawable = Colors.getStateDrawable(Colors.getRounRect(ScreenUtils.getDP(getActivity(), 4), Color.argb(255, 74, 144, 226), Color.argb(255, 74, 144, 226), 0), Colors.getRounRect(ScreenUtils.getDP(getActivity(), 4), Colors.darkening(Color.argb(255, 74, 144, 226)), Color.argb(255, 74, 144, 226), 0));
        select.setBackgroundDrawable(drawable);

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loc is captured, so the form receives the same values the preview showed.
                updateForm(loc);
            }
        });
        result.setVisibility(View.VISIBLE);
    }

    /**
     * Copies street, city, country and postcode into the form; unlike the preview, this also
     * includes the postcode.
     */
    private void updateForm(MyLocation loc) {

        Field f = addressForm.getFieldWithName("street");
        if (f != null && loc.getAddressField() != null && !loc.getAddressField().isEmpty()) {
            f.setValue(loc.getAddressField());
        }

        f = addressForm.getFieldWithName("city");
        if (f != null && loc.getCityNameField() != null && !loc.getCityNameField().isEmpty()) {
            f.setValue(loc.getCityNameField());
        }

        // The field named country_id is cast to SelectField, and it is set by country code rather
        // than by country name.
        SelectField country = (SelectField) addressForm.getFieldWithName("country_id");
        if (country != null) {
            // Only null is checked here, unlike the other fields, which also skip empty values.
            if (loc.getCountryCodeField() != null) {
                country.setSelectedValue(loc.getCountryCodeField());
            }
        }

        f = addressForm.getFieldWithName("postcode");
        if (f != null && loc.getPostalCode() != null && !loc.getPostalCode().isEmpty()) {
            f.setValue(loc.getPostalCode());
        }

        // Refreshes the field views so they show the new values.
        updateFieldVisibility((LinearLayout) getView().findViewById(R.id.fieldsContainer));
    }
}
