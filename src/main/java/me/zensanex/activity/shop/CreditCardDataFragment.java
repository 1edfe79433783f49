/*
 * Lets the user pay for a checkout with coins or a credit card, shows the card fields of the
 * PaymentMethod's form, and saves the choice. onCreate reads the arguments that a newInstance
 * factory stored. initView builds the checkboxes and field views in constructLayout, then sets
 * their starting states in postInit. The two checkbox listeners keep payWithCoins in step with the
 * boxes. That flag decides whether isValid validates the form and whether savePaymentMethod asks
 * Stripe for a card token first. On success the save callback hands the choice to a target
 * CheckoutMainFragment and pops this fragment.
 */
package me.zensanex.activity.shop;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.exception.AuthenticationException;

import me.zensanex.R;
import me.zensanex.activity.tutorial.TutorialAction;
import me.zensanex.activity.tutorial.TutorialDialogFragment;
import me.zensanex.api.forms.AddressForm;
import me.zensanex.api.forms.Field;
import me.zensanex.api.forms.Form;
import me.zensanex.api.forms.SelectField;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.shop.ZensanexProduct;
import me.zensanex.api.shop.OrderInfo;
import me.zensanex.api.shop.PaymentMethod;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.Utils;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.IThreadCallback;

public class CreditCardDataFragment extends NewFormFragment {
    public static final String TAG = CreditCardDataFragment.class.getSimpleName();

    /**
     * Supplies the form that is shown and saved here. Every newInstance variant stores it under
     * "PaymentMethod", and getForm, onResume and savePaymentMethod use it without a null check.
     */
    private PaymentMethod paymentMethod;
    /**
     * Read for its shipping fee, and only the three- and four-argument factories supply it. A fee
     * above zero forces the card path in postInit and in savePaymentMethod.
     */
    private OrderInfo orderInfo;
    /**
     * The current choice, where true means coins. postInit and the checkbox listeners keep it in
     * step with the boxes. isValid skips form validation when it is true, and the save callback
     * hands it to the target fragment.
     */
    private boolean payWithCoins;
    /**
     * Null when the one-argument factory is used. In that case no coins checkbox is created and
     * the selection group is hidden.
     */
    private ZensanexProduct product;

    /**
     * Null unless the product offers coins, so postInit tests it before use.
     */
    CheckBox payWithCoinsButton;
    CheckBox payWithCC;
    /**
     * Holds the card field views and is shown or hidden as a whole when the payment choice
     * changes.
     */
    LinearLayout fieldsContainer;

    /**
     * On success, the choice is handed to the target CheckoutMainFragment before this fragment is
     * popped. On failure, result is expected to be a ZensanexErrors.
     */
    private IThreadCallback savePaymentMethodsCallback = new IThreadCallback() {
        @Override
        public void onFinish(Object result, ZensanexResponseType message) {
            // savePaymentMethod shows the progress dialog before any request, so it is hidden here
            // on both outcomes.
            hideProgressDialog();
            if(message == ZensanexResponseType.SUCCESS) {
                Fragment fragment = getTargetFragment();
                // When the target is not a CheckoutMainFragment the choice is not passed back, but
                // the fragment is still popped.
                if(fragment instanceof CheckoutMainFragment) {
                    ((CheckoutMainFragment) fragment).setPayWithCoin(payWithCoins);
                    ((CheckoutMainFragment) fragment).setProcessedData(paymentMethod);
                }
                popFragment();
            } else {
                ZensanexErrors errors = (ZensanexErrors) result;
                showSimpleAlertDialog(errors);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener onPayWithCoinsSelectorListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked ) {
            // Checking coins is refused when the coin price exceeds the profile balance. For a
            // price of 50 and a balance of 30, 50 > 30, so the box is unchecked again and the
            // not-enough-coins tutorial popup opens with an empty close handler.
            if(isChecked) {
                // Check if user've enough coins
                if(product.isCoinsAvailable() && product.getCoinsPrice() > ProfileController.sharedInstance().getProfile().getCoins()) {
                    // setChecked(false) fires this listener again with isChecked false, and that
                    // happens before payWithCoins is cleared on the next line.
                    payWithCoinsButton.setChecked(false);
                    payWithCoins = false;
                    TutorialDialogFragment.newInstance(TutorialAction.PopupNotEnoughCoins.getAction(),
                            new TutorialDialogFragment.OnCloseListener() {
                                @Override
                                public void onClose() {}
                            }).show(getFragmentManager(), TutorialDialogFragment.TAG);
                } else {
                    // While the card box is usable, picking coins hides the card fields and
                    // enables save, since isValid skips validation for coins. Any card-listener
                    // call caused by unchecking the card box sees coins checked and changes
                    // nothing.
                    if(payWithCC != null && payWithCC.isEnabled()) {
                        fieldsContainer.setVisibility(View.GONE);
                        saveButton.setEnabled(true);
                        payWithCC.setChecked(false);
                    }
                    payWithCoins = true;
                }
            } else {
                // Unchecking coins reveals the card fields. Save is enabled only when validate()
                // returns null, meaning no field fails.
                if(payWithCC != null && payWithCC.isEnabled()) {
                    fieldsContainer.setVisibility(View.VISIBLE);
                    saveButton.setEnabled(getForm().validate() == null);
                }
                // Return to pay with coins if user have checked no method
                if(payWithCC != null && !payWithCC.isChecked()) {
                    // Re-checking fires this listener again with isChecked true, so the coin
                    // balance check runs once more.
                    payWithCoinsButton.setChecked(true);
                    fieldsContainer.setVisibility(View.GONE);
                    saveButton.setEnabled(true);
                    payWithCoins = true;
                } else {
                    payWithCoins = false;
                }
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener onPayWithCreditCardSelectorListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked) {
                // Card and coins exclude each other. Unchecking coins runs its listener, which
                // finds the card box checked and sets payWithCoins to false.
                if(payWithCoinsButton != null && payWithCoinsButton.isChecked())
                    payWithCoinsButton.setChecked(false);
                fieldsContainer.setVisibility(View.VISIBLE);
                saveButton.setEnabled(getForm().validate() != null ? false : true);
                payWithCoins = false;
            } else {
                // Return to pay with coins if user have checked no method
                if(!payWithCoinsButton.isChecked()) {
                    // Unchecking the card box while coins is also unchecked re-checks it. That
                    // fires this listener again with isChecked true, so one method stays selected.
                    payWithCC.setChecked(true);
                    payWithCoins = false;
                }
            }
        }
    };

    /**
     * Creates form fragment, which have purpose to update payment methods data
     */
    public static CreditCardDataFragment newInstance(PaymentMethod paymentMethod) {
        // With only a payment method, product and orderInfo stay null and pay_with_coins reads
        // false. Only the card choice is available, and savePaymentMethod never reaches its
        // orderInfo test.
        CreditCardDataFragment fragment = new CreditCardDataFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("PaymentMethod", paymentMethod);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Creates form fragment, which have purpose to update payment methods data
     */
    public static CreditCardDataFragment newInstance(PaymentMethod paymentMethod, OrderInfo currentOrderInfo, ZensanexProduct product) {
        // No pay_with_coins key is stored, so onCreate reads false. Coins start unselected unless
        // postInit forces them for a product that has no money price.
        CreditCardDataFragment fragment = new CreditCardDataFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("PaymentMethod", paymentMethod);
        bundle.putSerializable("orderInfo", currentOrderInfo);
        bundle.putSerializable("product", product);
        fragment.setArguments(bundle);

        return fragment;
    }
    /**
     * Creates form fragment, which have purpose to update payment methods data
     */
    public static CreditCardDataFragment newInstance(PaymentMethod paymentMethod, OrderInfo currentOrderInfo, ZensanexProduct product, boolean isPayWithCoins) {
        CreditCardDataFragment fragment = new CreditCardDataFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("PaymentMethod", paymentMethod);
        bundle.putSerializable("orderInfo", currentOrderInfo);
        bundle.putSerializable("product", product);
        // The earlier coins choice is restored as a checked box in postInit.
        bundle.putBoolean("pay_with_coins", isPayWithCoins);
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    protected int getActionBarTitle() {
        return R.string.choose_payment_method_hint;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getBoolean returns false for a missing key. With no arguments at all, the four fields
        // keep their defaults.
        if(bundle != null) {
            paymentMethod = (PaymentMethod) bundle.getSerializable("PaymentMethod");
            payWithCoins = bundle.getBoolean("pay_with_coins");
            orderInfo = (OrderInfo) bundle.getSerializable("orderInfo");
            product = (ZensanexProduct) bundle.getSerializable("product");
        }
        setActionBarOverlay(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ZensanexUserProfile userProfile = ProfileController.sharedInstance().getProfile();
        // Auto-Fill name on credit card in case if it is not present
        if(!userProfile.getFullName().isEmpty()) {
            // Runs on every resume but writes the profile name only into a cc_owner field whose
            // value is null or empty, so a name the user entered is kept. The change is made on
            // the Form model.
            Field field = paymentMethod.getForm().getFieldWithName("payment[cc_owner]");
            if(field != null && (field.getValue() == null || field.getValue().isEmpty()))
                field.setValue(userProfile.getFullName());
        }
    }

    @Override
    public Form getForm() {
        // Every validate() call in this class runs against this same form object.
        return paymentMethod.getForm();
    }

    @Override
    public void processForm() {
        // When isValid fails, nothing is saved and no message is shown here.
        if(isValid()) {
            savePaymentMethod();
        }
    }

    @Override
    public void postInit() {
        // Both boxes exist only when the product offers coins. Starting states are set before the
        // listeners are attached at the end of this block, so these setChecked calls do not run
        // the listeners.
        if(payWithCoinsButton != null && payWithCC != null) {
            // Select payment method depends on old selections
            if(payWithCoins) {
                payWithCoinsButton.setChecked(true);
                saveButton.setEnabled(true);
            }
            // The card box starts checked exactly when the stored card data passes validation, and
            // in that case the fields are shown.
            payWithCC.setChecked( getForm().validate() == null );
            if(getForm().validate() == null)
                fieldsContainer.setVisibility(View.VISIBLE);
            // Make sure to choose a paid payment method when shipping fee must be paid
            if(orderInfo.getShipping() != null && orderInfo.getShipping().getValue() > 0) {
                // A shipping fee above zero checks and disables the card box. payWithCoins is not
                // changed here, but savePaymentMethod repeats the shipping test and takes the card
                // path anyway.
                payWithCC.setChecked(true);
                payWithCC.setEnabled(false);
                fieldsContainer.setVisibility(View.VISIBLE);
            }
            // Force coins payment if product has no money price
            if(product.getCoinsPrice() > 0 && Utils.isEmpty(product.getSinglePrice())) {
                // Example: a coinsPrice of 120 with an empty single price checks and disables the
                // coins box and sets payWithCoins to true.
                payWithCoinsButton.setChecked(true);
                payWithCoinsButton.setEnabled(false);
                payWithCoins = true;
            }
            // Add listeners to payment checkboxes
            payWithCC.setOnCheckedChangeListener(onPayWithCreditCardSelectorListener);
            payWithCoinsButton.setOnCheckedChangeListener(onPayWithCoinsSelectorListener);
        }
        // Runs even when no coins box exists, as with the one-argument factory.
        updateFieldVisibility(fieldsContainer);
    }

    private void savePaymentMethod() {
        // The save callback, the Stripe error handler, the key exception handler and the
        // invalid-card branch each hide this dialog.
        showProgressDialog();
        final String hubId = ApplicationLoader.getInstance().getHub().getId();
        // Clears the hidden flag on every field, including card[exp_month], which constructLayout
        // marks invisible. The invalid-card branch below marks it invisible again.
        for(final Field field : paymentMethod.getForm().getFields()) {
            if(field.isVisible() == false)
                field.setVisible(true);
        }
        // Save payment method if payment is made via Zensanex coins
        if (payWithCoins && (orderInfo.getShipping() == null || orderInfo.getShipping().getValue() == 0)) {
            // Coins are saved this way only when no shipping fee is due. No method or token is
            // sent, and the form is cleared once this call returns.
            ZensanexThreadManager.savePaymentMethod(hubId, payWithCoins, null, null, savePaymentMethodsCallback);
            paymentMethod.getForm().clearForm();
        }
        else {
            // The card path is taken for card payment and for any order with a shipping fee above
            // zero. The expiry fields must be SelectFields whose selected values parse as
            // integers, otherwise parseInt throws NumberFormatException.
            String ccNumber = paymentMethod.getForm().getFieldWithName("card[number]").getValue();
            String _ccMonth = ((SelectField)paymentMethod.getForm().getFieldWithName("card[exp_month]")).getSelectedValue().getValue();
            Integer ccMonth = Integer.parseInt(_ccMonth);
            String _ccYear = ((SelectField)paymentMethod.getForm().getFieldWithName("card[exp_year]")).getSelectedValue().getValue();
            Integer ccYear = Integer.parseInt(_ccYear);
            String cvc = paymentMethod.getForm().getFieldWithName("card[cvc]").getValue();
            // validateCard checks the number, expiry and CVC locally, so bad input is rejected
            // before any network request.
            Card card = new Card(ccNumber, ccMonth, ccYear, cvc);
            // Save payment method if credit card data is valid
            if (card.validateCard()) {
                try {
                    // The Stripe client takes paymentMethod.getAuthToken() as its key. A rejected
                    // key throws AuthenticationException, which is handled below.
                    Stripe stripe = new Stripe(paymentMethod.getAuthToken());
                    // createToken reports back through this callback. Only the token id, not the
                    // Card, is passed to savePaymentMethod along with paymentMethod.
                    stripe.createToken(card, new TokenCallback() {
                        public void onSuccess(Token token) {
                            ZensanexThreadManager.savePaymentMethod(hubId, payWithCoins, paymentMethod, token.getId(), savePaymentMethodsCallback);
                        }
                        public void onError(Exception error) {
                            hideProgressDialog();
                            showAlertDialog("Error occured during Stripe request");
                        }
                    });
                } catch (AuthenticationException e) {
                    // The exception is logged locally and to Crashlytics before the same alert
                    // that the Stripe error path shows.
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    hideProgressDialog();
                    showAlertDialog("Error occured during Stripe request");
                }
            } else {
                hideProgressDialog();
                // Restores the hidden flag that the loop at the top of this method cleared,
                // matching the month view that is never shown.
                paymentMethod.getForm().getFieldWithName("card[exp_month]").setVisible(false); // DIRTY HACK
                showAlertDialog("Credit card information is invalid. Please, check input");
            }
        }
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // The layout root must be a ScrollView, since it is cast to one. constructLayout runs
        // first because postInit uses the checkboxes, fieldsContainer and saveButton it creates.
        fragmentView = inflater.inflate(R.layout.shop_checkout_payment_form, container, false);
        formScrollView = (android.widget.ScrollView) fragmentView;
        constructLayout();
        postInit();
    }

    @Override
    protected void constructLayout() {
        // Prepare margin parameters and display data
        fieldsContainer = (LinearLayout) fragmentView.findViewById(R.id.paymentFieldsContainer);
        // This one params object is given to both checkbox frames and to every field view. Margin
        // changes made later in the field loop therefore apply to all of them.
        LinearLayout.LayoutParams checkBoxGroupLayout = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        checkBoxGroupLayout.topMargin = ScreenUtils.dp(10);
        checkBoxGroupLayout.leftMargin = ScreenUtils.dp(8);
        checkBoxGroupLayout.rightMargin = ScreenUtils.dp(8);
        checkBoxGroupLayout.weight = 1.0f;

        // Java binds && tighter than ||, so the test below hides this group when product is null,
        // when coins are not offered, or when the single price is null and no shipping fee is due.
        // Example: coins offered, single price null and shipping 5 gives false, so the group shows
        // and the card fields start hidden. The same product with shipping 0 gives true and hides
        // the group. orderInfo is read only when that last case is tested.
        LinearLayout selectPaymentGroup = (LinearLayout) fragmentView.findViewById(R.id.paymentSelection);
        LinearLayout.LayoutParams groupParams = (LinearLayout.LayoutParams) selectPaymentGroup.getLayoutParams();
        groupParams.bottomMargin = 0;
        groupParams.topMargin = ScreenUtils.dp(10);
        groupParams.leftMargin = ScreenUtils.dp(5);
        groupParams.rightMargin = ScreenUtils.dp(5);

        // Hide payment method selection, if credit card only payment is available
        if(product == null || !product.isCoinsAvailable() || product.getSinglePrice() == null
                && !(orderInfo.getShipping() != null && orderInfo.getShipping().getValue() > 0)) {
            // Hide selection group from user
            selectPaymentGroup.setVisibility(View.GONE);

            // Extend payment fields window
            ViewGroup.MarginLayoutParams fieldsContainerParams = new ViewGroup.MarginLayoutParams
                    (ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            // Replaces the container's params with full-width, wrap-content ones that carry zero
            // margins.
            fieldsContainer.setLayoutParams(new LinearLayout.LayoutParams(fieldsContainerParams));
        } else {
            // Card fields start hidden here; postInit or the card listener shows them.
            fieldsContainer.setVisibility(View.GONE);
        }

        if(product != null && product.isCoinsAvailable()) {
            // Create and setup pay with coins checkbox
            payWithCoinsButton = new CheckBox(getActivity());
            // The two generated checkboxes get the fixed ids 1 and 2.
            payWithCoinsButton.setId(1);
            payWithCoinsButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            payWithCoinsButton.setTypeface(Fonts.helveticaNeueBold);
            payWithCoinsButton.setButtonDrawable(Colors.getCheckboxRoundDrawable());
            // Left padding is 35 dp when AppUtil.hasJellyBeanMR_1() is false and 10 dp otherwise;
            // the card box uses the same rule.
            if (!AppUtil.hasJellyBeanMR_1())
                payWithCoinsButton.setPadding(ScreenUtils.dp(35), 0, 0, 0);
            else
                payWithCoinsButton.setPadding(ScreenUtils.dp(10), 0, 0, 0);
            // Setup pay with coins label and color
            String labelStringTemplate = String.format(getResources().getString(R.string.pay_with_coins_format),
                    product.getCoinsPrice());
            Spannable labelStringSpan = new SpannableString(labelStringTemplate);
            Drawable d = getResources().getDrawable(R.drawable.coin_drawable_new);
            // An ImageSpan drawable needs bounds to be drawn, so its intrinsic size is used.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            // Replaces the single character at index 9 of the formatted label with the coin image.
            // The text built from R.string.pay_with_coins_format must therefore be at least ten
            // characters long, or setSpan throws.
            labelStringSpan.setSpan(span, 9, 10, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            payWithCoinsButton.setText(labelStringSpan, TextView.BufferType.SPANNABLE);
            payWithCoinsButton.setTextColor(getResources().getColor(R.color.shop_titles));

            // Wrap coins checkbox in a padded frame
            FrameLayout container = new FrameLayout(getActivity());
            container.setPadding(ScreenUtils.dp(10), ScreenUtils.dp(10), ScreenUtils.dp(10), ScreenUtils.dp(10));
            container.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkout_form_selector_drawable));
            container.setLayoutParams(checkBoxGroupLayout);
            container.addView(payWithCoinsButton);
            selectPaymentGroup.addView(container);
        }

        // Define credit card checkbox
        payWithCC = new CheckBox(getActivity());
        payWithCC.setId(2);
        payWithCC.setButtonDrawable(Colors.getCheckboxRoundDrawable());
        if (!AppUtil.hasJellyBeanMR_1())
            payWithCC.setPadding(ScreenUtils.dp(35), 0, 0, 0);
        else
            payWithCC.setPadding(ScreenUtils.dp(10), 0, 0, 0);
        payWithCC.setTypeface(Fonts.helveticaNeueBold);
        payWithCC.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        payWithCC.setText(getResources().getString(R.string.pay_with_credit_card));
        payWithCC.setTextColor(getResources().getColor(R.color.shop_titles));

        // Wrap credit card checkbox in a padded frame
        FrameLayout container2 = new FrameLayout(getActivity());
        container2.setPadding(ScreenUtils.dp(10), ScreenUtils.dp(10), ScreenUtils.dp(10), ScreenUtils.dp(10));
        container2.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkout_form_selector_drawable));
        container2.setLayoutParams(checkBoxGroupLayout);
        container2.addView(payWithCC);
        selectPaymentGroup.addView(container2);

        // Build form
        LinearLayout cardNumberContainer = null;
        for(Field field : getForm().getFields()) {
            if(field != null) {
                // Pick field layout by field type
                int formLayout = 0;
                // UNKNOWN fields are skipped entirely. TEXT fields get the editable layout and all
                // other types get the static one.
                switch (field.getType()) {
                    case UNKNOWN: continue;
                    case TEXT: formLayout = R.layout.shop_form_editable_field_new_layout; break;
                    default: formLayout = R.layout.shop_form_static_field_new_layout; break;
                }
                // Inflated without a parent, so its layout params come from the shared params set
                // just below.
                TextView fieldView = (TextView) LayoutInflater.from(getActivity()).inflate(formLayout, null);
                fieldView.setTypeface(Fonts.helveticaNeueLight);
                // These margins are raw pixels, not dp-scaled, and through the shared params they
                // also change the checkbox frames' margins.
                checkBoxGroupLayout.bottomMargin = 10;
                checkBoxGroupLayout.topMargin = 10;
                fieldView.setLayoutParams(checkBoxGroupLayout);
                fieldView.setHint(field.getLabel());
                if(field.getValue() != null && !field.getValue().isEmpty())
                    fieldView.setText(field.getValue());

                // Assign field icons
                switch (field.getName()) {
                    case "card[number]":
                        fieldView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkout_card_icon, 0, 0, 0);
                        fieldView.setInputType(InputType.TYPE_CLASS_NUMBER);
                        break;
                    case "card[exp_month]":
                        fieldView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkout_calendar_icon, 0, 0, 0);
                        // The month view is never shown; its value appears inside the year view
                        // instead.
                        fieldView.setVisibility(View.GONE);
                        field.setVisible(false);
                        break;
                    case "card[exp_year]": {
                        fieldView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkout_calendar_icon, 0, 0, 0);
                        // Combine two fields
                        String month = getForm().getFieldWithName("card[exp_month]").getValue();
                        String year = getForm().getFieldWithName("card[exp_year]").getValue();
                        // When both values exist, the year view shows the month up to its first
                        // space, then a slash, then characters 2 and 3 of the year. For example,
                        // month "7 b" and year "1234" show "7/34". A year shorter than four
                        // characters makes substring throw. Without both values, the month/year
                        // hint is shown.
                        if (month != null && !month.isEmpty() && year != null && !year.isEmpty()) {
                            month = month.split(" ")[0];
                            year = year.substring(2, 4);
                            fieldView.setText(month + "/" + year);
                        } else
                            fieldView.setHint(getString(R.string.month_year_hint));

                        // Create cardNumber container
                        cardNumberContainer = new LinearLayout(getActivity());
                        // The year view and, if it comes later, the CVC view share one horizontal
                        // row. The row is tagged with the year field and added to fieldsContainer
                        // right away.
                        cardNumberContainer.setOrientation(LinearLayout.HORIZONTAL);
                        cardNumberContainer.addView(fieldView);
                        cardNumberContainer.setTag(field);
                        fieldsContainer.addView(cardNumberContainer);

                        break;
                    }
                    case "card[cvc]":
                        fieldView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkout_cvc_icon, 0, 0, 0);
                        // The CVC joins that row, and gets numeric input, only when the year field
                        // came earlier in the form. Otherwise it is added on its own at the end of
                        // the loop.
                        if(cardNumberContainer != null) {
                            fieldView.setInputType(InputType.TYPE_CLASS_NUMBER);
                            cardNumberContainer.addView(fieldView);
                        }
                        break;
                }

                // Set all values
                if(savedDataJson != null && savedDataJson.has(field.getName())) {
                    // Values from savedDataJson override the form's own: a SELECT gets its
                    // selected value set, and a TEXT field gets both view and model set. A
                    // continue inside this switch moves on to the next field, so CHECKBOX and
                    // UNKNOWN fields are dropped without a view being added.
                    switch (field.getType()) {
                        case SELECT:
                            SelectField selectField = (SelectField) field;
                            selectField.setSelectedValue(savedDataJson.optString(field.getName()));
                            break;
                        case CHECKBOX:
                            continue;
                        case UNKNOWN:
                            continue;
                        case TEXT:
                            fieldView.setText(savedDataJson.optString(field.getName()));
                            field.setValue(savedDataJson.optString(field.getName()));
                            break;
                        default:
                            break;
                    }
                }

                // Create fields outer structure and setup listeners
                switch (field.getType()) {
                    // CHECKBOX fields are never added to the layout.
                    case CHECKBOX:
                        continue;
                    case UNKNOWN:
                        continue;
                    case SELECT:
                        fieldView.setTag(field);
                        break;
                    case TEXT:
                        fieldView.setTag(field);
                        fieldView.addTextChangedListener(new EditableFieldTextWatcher(field));
                        break;
                    default:
                        break;
                }
                fieldView.setOnClickListener(fieldClickListener);
                // Set again here so that views of types other than SELECT and TEXT also carry
                // their Field.
                fieldView.setTag(field);
                // The year and CVC views may already sit in the row and have a parent. Adding a
                // view that has a parent throws IllegalStateException.
                if(fieldView.getParent() == null)
                    fieldsContainer.addView(fieldView);
            }
        }

        saveButton = (Button) fragmentView.findViewById(R.id.saveCCButton);
        LinearLayout.LayoutParams saveButtonLayout = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        saveButtonLayout.setMargins(ScreenUtils.dp(13), ScreenUtils.dp(10), ScreenUtils.dp(13), ScreenUtils.dp(10));
        saveButton.setLayoutParams(saveButtonLayout);
        saveButton.setBackgroundDrawable(Colors.getShopFormButtonDrawable());
        // Starts disabled; postInit and the checkbox listeners enable it.
        saveButton.setEnabled(false);
        // The label depends on the form type: billing or shipping for an AddressForm, payment
        // method otherwise.
        if(getForm() instanceof AddressForm) {
            if(((AddressForm) getForm()).getAddressType().equals(AddressForm.ADDRESS_TYPE.BILLING_ADDRESS))
                saveButton.setText(getString(R.string.save_billing_address));
            else
                saveButton.setText(R.string.save_shipping_address);
        } else {
            saveButton.setText(R.string.save_payment_method);
        }
        // The first matching state set wins, so disabled text and default text are both white.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_enabled }, // disabled
                new int[] {}, // default
        };
        int[] colors = new int[] {
                Color.WHITE,
                Color.WHITE,
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);
        saveButton.setTypeface(Fonts.helveticaNeueBold);
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        saveButton.setTextColor(colorStateList);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processForm();
            }
        });
    }

    @Override
    public boolean isValid() {
        // Coins need no form check. For cards the form must have no failing field, which
        // validate() reports by returning null.
        if(!payWithCoins) {
            Field field = getForm().validate();
            if (field != null)
                return false;
        }

        return true;
    }
}
