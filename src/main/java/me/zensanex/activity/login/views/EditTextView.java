/*
 * A styled autocomplete text input bound to one form Field. The constructor picks the icon, input
 * type and length limit from the field name, and onTextChanged writes every change back into the
 * field. Email fields post the text before "@" as a username notification, and username fields
 * take it as long as the user has not touched them yet (wasEdit). Location fields query the geo
 * service on each change and list the place names in a dropdown until one is picked. The username
 * observer is registered in the constructor and removed when the view is detached from its window.
 */
package me.zensanex.activity.login.views;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.admin.adapter.LocationAutocompleteAdapter;
import me.zensanex.api.forms.Field;
import me.zensanex.api.google.Place;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.thread.GoogleGeoService;
import me.zensanex.core.utils.IThreadCallback;

public class EditTextView extends AutoCompleteTextView implements NotificationCenter.Observer, View.OnClickListener, View.OnFocusChangeListener {
    /**
     * This notification id is shared: email inputs post on it and username inputs observe it.
     */
    public static int USERNAME_NOTIFICATION = 75643;
    public static int MAX_INPUT_LENGTH = 32;
    /**
     * This becomes true when the field is clicked, gains or loses focus, or starts with text. Once
     * it is true, username suggestions from the email input are ignored.
     */
    boolean wasEdit;

    /**
     * This is set when a location suggestion is picked and blocks further lookups. It is cleared
     * only when the text becomes empty, so typing after a pick starts no new search until the
     * input is emptied.
     */
    private boolean autocompleteSelected = false;

    /**
     * The field stays null until the end of the constructor, which is why onTextChanged checks for
     * null: text changes made during construction must not touch the field.
     */
    protected Field field;

    public EditTextView(Context context, Field field) {
        super(context);
        this.setHint(field.getLabel());
        chooseAndApplyLeftDrawable(field.getName());
        this.setBackgroundResource(R.drawable.rounded_edit_text_background);
        this.setPadding(ScreenUtils.dp(context, 15), 0, ScreenUtils.dp(context, 15), 0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dp(context, 63));
        lp.gravity = Gravity.CENTER;
        lp.setMargins(ScreenUtils.dp(context, 19), ScreenUtils.dp(context, 14), ScreenUtils.dp(context, 19), 0);
        this.setLayoutParams(lp);

        // The email and phone_number branches below set their own input type and replace this one
        // if a secure field carries one of those names.
        if (field.isSecure()) {
            this.setInputType(InputType.TYPE_CLASS_TEXT|
                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        if (field.getName().equals("username")) {
            NotificationCenter.defaultCenter.addObserver(USERNAME_NOTIFICATION, this);
        }

        if (field.getName().equals("email")) {
            this.setInputType(InputType.TYPE_CLASS_TEXT|
                    InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }

        if (field.getName().equals("phone_number")) {
            this.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        this.setTextColor(this.getResources().getColor(R.color.shop_labels_text_color));
        this.setTypeface(Fonts.helveticaNeueLight);
        this.setTextSize(18);

        if (field.getName().equals("username") || field.getName().equals("password")) {
            this.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_INPUT_LENGTH) });
        }

        this.setTag(field.getLabel());
        this.setOnClickListener(this);
        this.setOnFocusChangeListener(this);
        // A rebuilt form shows the kept value, which counts as edited (email suggestions leave it).
        // The field is bound last, so the text changes made here (the input type's, the kept
        // value's) neither empty it nor suggest a username.
        this.setText(field.getValue());
        this.wasEdit = getText().length() > 0;
        this.field = field;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NotificationCenter.defaultCenter.removeObserver(USERNAME_NOTIFICATION, this);
    }

    /**
     * The name must be non-null, since a switch on a null String throws NullPointerException.
     * Names not listed keep resId 0, which sets no left drawable.
     */
    private void chooseAndApplyLeftDrawable(String name) {
        int resId = 0;
        switch (name) {
            case "email":
                resId = R.drawable.ic_signup_form_email;
                break;
            case "password":
                resId = R.drawable.ic_signup_form_password;
                break;
            case "username":
            case "name":
            case "first_name":
            case "bio":
                resId = R.drawable.ic_signup_form_username;
                break;
            case "birthday":
                resId = R.drawable.ic_signup_form_birthday;
                break;
            case "gender":
                resId = R.drawable.ic_signup_form_gender;
                break;
            case "phone_number":
                resId = R.drawable.ic_signup_form_phone;
                break;
            case "location":
                resId = R.drawable.ic_signup_form_address;
                break;
        }

        this.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        this.setCompoundDrawablePadding(ScreenUtils.dp(15));
    }

    @Override
    protected void onTextChanged(final CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Clearing the input re-enables location lookups after an earlier pick.
        if (text.length() == 0) {
            autocompleteSelected = false;
        }

        if (getText() != null) {
            if (field != null) {
                field.setValue(getText().toString());
            }
        }

        if (field != null && field.getName().equals("email")) {
            // Suggest the part of the e-mail before "@" as the username
            Bundle bundle = new Bundle();
            String[] s = text.toString().split("@");
            if (s.length > 0) {
                bundle.putString("username", s[0]);
                NotificationCenter.defaultCenter.postNotification(USERNAME_NOTIFICATION, bundle);
            }
        } else if (field != null && field.getName().equalsIgnoreCase("location")) {
            if (!autocompleteSelected) {
                // A lookup starts for each text change. The callback checks the flag again, so a
                // request that was still running when a suggestion was picked does not reopen the
                // list.
                GoogleGeoService.getPlacesByText(getText().toString(), new IThreadCallback() {
                    @Override
                    public void onFinish(Object result, ZensanexResponseType message) {
                        if (message == ZensanexResponseType.SUCCESS) {
                            if (!autocompleteSelected) {
                                // On SUCCESS the result is taken to be a list of Place, and only
                                // their names are listed.
                                List<Place> places = (List<Place>) result;
                                final List<String> names = new ArrayList<String>();
                                for (Place place : places) {
                                    names.add(place.getName());
                                }

                                ArrayAdapter<String> adapter =
                                        new LocationAutocompleteAdapter(getContext(), names);
                                EditTextView.this.setAdapter(adapter);

                                showDropDown();

                                EditTextView.this.setOnItemClickListener(
                                        new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> adapterView, View view,
                                                                    int i, long l) {
                                                // The flag is set before the field value is written,
                                                // so later text changes do not start new searches.
                                                autocompleteSelected = true;
                                                dismissDropDown();
                                                if (field != null)
                                                    field.setValue(names.get(i));
                                            }
                                        });
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void didReceiveNotification(int id, Bundle args) {
        // Setting the text here passes through onTextChanged, which writes the suggestion into
        // this username field's Field. It does not set wasEdit, so later suggestions keep
        // replacing it until the user interacts with the input.
        if (id == USERNAME_NOTIFICATION && !wasEdit) {
            if (args.containsKey("username")) {
                this.setText(args.getString("username"));
            }
        }
    }

    @Override
    public void onClick(View view) {
        this.wasEdit = true;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Both gaining and losing focus mark the input as edited.
        this.wasEdit = true;
    }

}
