/*
 * Builds a shop form screen at run time from the subclass's Form, giving each usable field a row
 * that shows its label and value and keeps the Form in step with what the user types or selects.
 * onCreateView inflates the layout, adds one row per field, calls postInit, then puts a custom
 * action bar whose back button pops the fragment and whose save button calls processForm. Each row
 * is tagged with its Field, which the shared click listener and updateFieldViews read back. Select
 * rows open a SelectorDialogFragment, and its result comes back through onSelectionComplete, which
 * refreshes every row from the Form.
 */
package me.zensanex.activity.shop;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.api.forms.Field;
import me.zensanex.api.forms.Form;
import me.zensanex.api.forms.SelectField;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.Utils;

import org.json.JSONObject;

public abstract class FormFragment
    extends BaseFragment
    implements SelectorDialogFragment.SelectionCompleteListener
{
    /**
     * When non-null, its keys are matched against field names to prefill TEXT and SELECT fields
     * while the rows are built, and the rows are refreshed again once the activity exists.
     */
    JSONObject savedDataJson;

    /**
     * Subclasses supply the Form, the string resource for the title, the work done after the
     * layout is built and the handling of the save button.
     */
    public abstract void processForm();
    public abstract Form getForm();
    abstract int getActionBarTitle();
    public abstract void postInit();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action bar is set up only after the view and its rows exist, since initView also
        // runs the subclass's postInit.
        initView(inflater, container, savedInstanceState);
        prepareActionBar(inflater);

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // updateFieldViews reads getView(), which is only set after onCreateView has returned, so
        // the refresh for saved data is done here rather than in constructLayout.
        if (savedDataJson != null) {
            updateFieldViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The home tab bar is hidden while this form is shown and restored in onPause, and only
        // when the host is a HomeActivity.
        Activity activity = getActivity();
        if (activity != null && activity instanceof HomeActivity)
            ((HomeActivity) activity).hideTabHost();
    }

    @Override
    public void onPause() {
        super.onPause();

        Activity activity = getActivity();
        if (activity != null && activity instanceof HomeActivity)
            ((HomeActivity) activity).showTabHost();
    }

    /**
     * Initialize FormFragment UI.
     * Once the UI is initialized, call postInit
     */
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.shop_checkout_address_form_layout, container, false);
        constructLayout();

        // postInit runs after every row has been added, so a subclass can rely on the Form and the
        // rows being in place.
        postInit();
    }

    /**
     * Construct the layout dynamically according
     * to the form used.
     *
     * Using tags in fields views, we set listeners on the layouts themselves
     * to trigger actions when a field is clicked
     */
    protected void constructLayout() {
        Field field;
        int layoutResId = 0;

        final ViewGroup container = (ViewGroup) fragmentView.findViewById(R.id.addressFormLayout);
        container.setBackgroundColor(getResources().getColor(R.color.shop_background));

        LinearLayout fieldsContainer = (LinearLayout) container.findViewById(R.id.fieldsContainer);

        // Null fields are skipped; TEXT fields get the editable row layout and every other type
        // except UNKNOWN gets the static layout.
        for (Field field1 : getForm().getFields()) {
            if (field1 == null) continue;

            switch (field1.getType()) {
                case TEXT:
                    layoutResId = R.layout.shop_form_editable_field_layout;
                    break;

                case UNKNOWN:
                    // Inside a switch in a loop, continue moves to the next field, so UNKNOWN
                    // fields get no row.
                    continue;

                default:
                    layoutResId = R.layout.shop_form_static_field_layout;
                    break;
            }

            field = field1;

            ViewGroup fieldView = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(layoutResId, fieldsContainer, false);
            TextView label = (TextView) fieldView.findViewById(R.id.label);
            label.setTypeface(Fonts.helveticaNeueMedium);
            label.setText(field.getLabel());

            TextView value = (TextView) fieldView.findViewById(R.id.value);
            value.setTypeface(Fonts.helveticaNeueMedium);
            value.setText(field.getValue());

            // Saved data overrides the value from the Form; for example a saved entry named after
            // a TEXT field replaces both the displayed text and the Field value.
            if (savedDataJson != null && savedDataJson.has(field.getName())) {
                switch (field.getType()) {
                    case TEXT:
                        value.setText(savedDataJson.optString(field.getName()));
                        // The value must also be written to the Field here, because the text
                        // watcher that normally syncs it is only attached further down.
                        field.setValue(savedDataJson.optString(field.getName()));
                        break;

                    case SELECT:
                        SelectField select = (SelectField) field;
                        // For SELECT only the Field is updated; the displayed text is set from the
                        // Field later, when updateFieldViews runs.
                        select.setSelectedValue(savedDataJson.optString(field.getName()));
                        break;

                    case UNKNOWN:
                        continue;

                    // A CHECKBOX field with a saved entry is skipped at this point, so no row is
                    // added for it.
                    case CHECKBOX:
                        //TODO: Implement this
                        continue;
                }
            }

            // The TEXT row's value view is tagged and watched so each edit goes into the Field;
            // CHECKBOX and UNKNOWN fields leave the loop here without a row.
            switch (field.getType()) {
                case TEXT:
                    value.setTag(field);
                    value.addTextChangedListener(new EditableFieldTextWatcher(field));
                    break;

                case UNKNOWN:
                    continue;

                case CHECKBOX:
                    //TODO: Implement this
                    continue;
            }

            // The Field tag on the row is what the click listener and updateFieldViews use to find
            // the field again.
            fieldView.setVisibility(field.isVisible() ? View.VISIBLE : View.GONE);
            fieldView.setOnClickListener(fieldClickListener);
            fieldView.setTag(field);

            fieldsContainer.addView(fieldView);
        }
    }

    @Override
    public void onSelectionComplete(SelectField field) {
        // The chosen position is copied onto the Form's own field, found by name, and then every
        // row is refreshed from the Form.
        SelectField selectField = (SelectField) getForm().getFieldWithName(field.getName());
        selectField.setSelectedValue(field.getSelectedValuePosition());
        updateFieldViews();
    }

    /**
     * Iterate over all form field views in
     * order to assign the correct data to each
     * of them and toggle their visibility.
     */
    protected void updateFieldViews() {
        // Rows are visited in order; each tagged row gets its text and visibility reset from its
        // Field, so a change to one field can show or hide others.
        LinearLayout container = (LinearLayout) getView().findViewById(R.id.fieldsContainer);
        int childCount = container.getChildCount();

        for (int i = 0 ; i < childCount ; i++) {
            View child = container.getChildAt(i);
            Object tag = child.getTag();

            if (tag == null) continue;

            TextView value = (TextView) child.findViewById(R.id.value);
            // For TEXT rows, setText also fires the text watcher, which writes the same string
            // back into the Field.
            value.setText(((Field) tag).getValue());

            child.setVisibility(((Field) tag).isVisible() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Method called by other classes to verify the form is valid.
     * If the form is not valid, an error message is displayed
     * in a dialog and this method returns false, otherwise it
     * returns true.
     *
     * @return Whether or not the form is valid
     */
    public boolean isValid() {
        // validate returns the first field that fails, or null when all pass.
        Field faultyField = getForm().validate();

        if (faultyField != null) {
            // The field's label fills the placeholder in the required-field string, so a failing
            // field labelled City yields that string with City inserted.
            String message = String.format(getResources().getString(R.string.field_is_required), faultyField.getLabel());
            showSimpleAlertDialog(message);
            return false;
        }

        return true;
    }

    public void prepareActionBar(LayoutInflater inflater)
    {
        ActionBar actionBar = getActivity().getActionBar();

        // Without an action bar nothing is set up, so the back and save buttons are not shown.
        if (actionBar != null)
        {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(null);
            actionBar.setDisplayShowTitleEnabled(false);

            // The custom view replaces the home icon and the title, and it gets a diagonal
            // gradient built from the app's two theme colours.
            View view = inflater.inflate(R.layout.shop_address_form_action_bar_layout, null);
            view.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));

            ImageView menuButton = (ImageView) view.findViewById(R.id.backButton);

            menuButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The keyboard is hidden before the fragment is popped so it does not stay
                    // open over the previous screen.
                    Utils.hideKeyboard(FormFragment.this.getActivity());
                    FormFragment.this.popFragment();
                }
            });

            View saveButton = view.findViewById(R.id.saveButton);

            saveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FormFragment.this.processForm();
                }
            });

            TextView title = (TextView) view.findViewById(R.id.titleView);
            title.setTypeface(Fonts.helveticaNeueLight);

            // The title is set only when the application has a hub; otherwise the text from the
            // layout is kept.
            if (ApplicationLoader.getInstance().getHub() != null)
            {
                int titleResId = getActionBarTitle();
                title.setText(titleResId);
            }

            actionBar.setCustomView(view);
        }
    }

    /**
     * Custom listener adapter to handle value changes
     * for editable fields
     *
     */
    protected class EditableFieldTextWatcher implements TextWatcher {
        /**
         * Each watcher is bound to one Field and writes the full current text into it on every
         * change, so validate and processForm see what is on screen.
         */
        private Field field;

        public EditableFieldTextWatcher(Field field) {
            this.field = field;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            field.setValue(s.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * Custom click listener used to act
     * according to the field's type
     */
    private View.OnClickListener fieldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Field set on the row in constructLayout, so every row using this
            // listener carries one.
            Field field = (Field) v.getTag();

            switch (field.getType()) {
                case TEXT:
                    View value = v.findViewById(R.id.value);
                    // Clicking anywhere on a TEXT row moves focus to its edit box.
                    value.requestFocus();
                    break;

                case SELECT:
                    // The dialog gets this fragment as its listener, so the user's choice comes
                    // back through onSelectionComplete.
                    SelectorDialogFragment dialog = SelectorDialogFragment.newInstance((SelectField) v.getTag(),
                                                                                       FormFragment.this);
                    dialog.show(getFragmentManager(), SelectorDialogFragment.TAG);
                    break;

                case CHECKBOX:
                    break;
            }
        }
    };
}
