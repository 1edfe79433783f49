/*
 * Builds a scrollable data-entry screen from a Form supplied by a subclass, which also provides
 * the action bar title, post-build setup and submit handling. onCreateView inflates the layout,
 * constructLayout turns each Field into a tagged TextView (editable for TEXT, static otherwise)
 * and restores values from savedDataJson, and prepareActionBar installs a custom bar. Typing
 * writes straight into the Field and toggles the save button. Tapping a select field opens a
 * dialog whose choice comes back through onSelectionComplete, which redraws the views with
 * updateFieldVisibility. isValid asks the form for a failing field, finds its view by tag, marks
 * it and scrolls to it.
 */
package me.zensanex.activity.shop;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.api.forms.AddressForm;
import me.zensanex.api.forms.Field;
import me.zensanex.api.forms.Form;
import me.zensanex.api.forms.SelectField;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.Utils;

import org.json.JSONObject;

/**
 * Subclasses implement getForm, getActionBarTitle, postInit and processForm; the selection
 * listener lets select dialogs report their result back to this fragment.
 */
public abstract class NewFormFragment extends BaseFragment implements
SelectorDialogFragment.SelectionCompleteListener {
 
	/**
	 * These tags are compared with Field names; constructLayout picks icons and input types by
	 * them, and the expiry month and year tags are shown together in one view.
	 */
	public static final String EMAIL_TAG = "email";
	public static final String FIRSTNAME_TAG = "firstname";
	public static final String LASTNAME_TAG = "lastname";
	public static final String CARD_NUMBER_TAG = "card[number]";
	public static final String CARD_EXP_MONTH_TAG = "card[exp_month]";
	public static final String CARD_EXP_YEAR_TAG = "card[exp_year]";
	public static final String CARD_CVC_TAG = "card[cvc]";
	public static final String TELEPHONE_TAG = "telephone";
	public static final String STREET_TAG = "street";
	public static final String POSTCODE_TAG = "postcode";
	public static final String REGION_TAG = "region";
	public static final String REGIONID_TAG = "region_id";
	
	/**
	 * This is the root addressFormLayout view cast to ScrollView; isValid scrolls it to the
	 * failing field.
	 */
	ScrollView formScrollView;
	Button saveButton;
	int regionFieldId = 0;
	
	abstract int getActionBarTitle();

	/**
	 * Values here are keyed by field name and read only in constructLayout, so they must be set
	 * before the view is created; they override the field's own value.
	 */
	JSONObject savedDataJson;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run first because it assigns fragmentView, which is returned below.
		initView(inflater, container, savedInstanceState);
		prepareActionBar(inflater);
		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the views exist, so field state such as a restored select value or the
		// combined month/year text is drawn into them.
		LinearLayout container = (LinearLayout) getView().findViewById(
				R.id.fieldsContainer);

		if (container != null) {
			updateFieldVisibility(container);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides the tab host while the form is shown; onPause shows it again, so the two calls
		// stay paired.
		Activity activity = getActivity();
		if (null != activity && activity instanceof HomeActivity)
			((HomeActivity) activity).hideTabHost();
	}
	
	@Override
	public void onPause () {
		super.onPause();
		Activity activity = getActivity();
		if (null != activity && activity instanceof HomeActivity)
			((HomeActivity) activity).showTabHost();
	}

	public void initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without attaching to the container. constructLayout runs before
		// postInit, so subclasses can rely on the built views and saveButton.
		fragmentView = inflater.inflate(
				R.layout.shop_checkout_address_new_form_layout, container, false);
		constructLayout();
		postInit();
	}
	
	protected void constructLayout() {
		ViewGroup linearLayout = (ViewGroup) fragmentView
				.findViewById(R.id.addressFormLayout);
		formScrollView = (ScrollView) linearLayout;
		linearLayout.setBackgroundColor(getResources().getColor(
				R.color.shop_background));
		
		LinearLayout fieldsContainer = (LinearLayout) linearLayout
				.findViewById(R.id.fieldsContainer);
		
		// The current-location widget is always the first child of fieldsContainer, with its
		// result view hidden.
		LinearLayout myLocationContainer = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.use_current_location_widget, null);
		((TextView)myLocationContainer.findViewById(R.id.label)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.location_arrow_new, 0, 0, 0);
		LayoutParams containerParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		containerParams.topMargin = 30;
		containerParams.leftMargin = 8;
		containerParams.rightMargin = 8;
		containerParams.weight = 1;
		myLocationContainer.setLayoutParams(containerParams);
		
		fieldsContainer.addView(myLocationContainer);
		myLocationContainer.findViewById(R.id.result).setVisibility(View.GONE);

		// Holds the horizontal row created when the region field is met; postcode and region_id
		// fields that come after it are placed in the same row. If they come before region, they
		// are added to fieldsContainer on their own by the parent check at the end of the loop.
		LinearLayout addressFieldsContainer = null;
		
		for (Field field : getForm().getFields()) {
			if (field == null)
				continue;
			
			View fieldLayout = null;
			int layoutError;
			// layoutError holds the layout resource to inflate; UNKNOWN fields get no view at all.
			switch (field.getType()) {
			case TEXT:
				layoutError = R.layout.shop_form_editable_field_new_layout;
				break;
			case UNKNOWN:
				continue;
			default:
				layoutError = R.layout.shop_form_static_field_new_layout;
				break;
			}
			fieldLayout = LayoutInflater.from(
					linearLayout.getContext()).inflate(layoutError,
					null);

			// Both field layouts must have a TextView as their root for this cast to work.
			TextView textView = (TextView) fieldLayout;

			textView.setTypeface(Fonts.helveticaNeueLight);

			// each field view gets its own params object
			LayoutParams fieldParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
			fieldParams.setMargins(8, 10, 8, 10);

			fieldLayout.setLayoutParams(fieldParams);

			textView.setHint(field.getLabel());
			// A value is shown only when it is non-empty, so the label hint remains visible
			// otherwise.
			if ((field.getValue()) != null && !(field.getValue().isEmpty())) {
				textView.setText(field.getValue());
			}

			switch (field.getName()) {
			case FIRSTNAME_TAG:
			case LASTNAME_TAG:
			case "payment[cc_owner]":
				textView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.checkout_name_icon, 0, 0, 0);
				break;
			case EMAIL_TAG:
				textView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.checkout_email_icon, 0, 0, 0);
				break;
			case TELEPHONE_TAG:
				textView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.checkout_phone_icon, 0, 0, 0);
				textView.setInputType(InputType.TYPE_CLASS_PHONE);
				break;
			case STREET_TAG:
				textView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.checkout_address_icon, 0, 0, 0);
				break;		
			case POSTCODE_TAG:
				if(addressFieldsContainer != null) {
					addressFieldsContainer.addView(fieldLayout);
				}
				break;
			case REGIONID_TAG:
				if (addressFieldsContainer != null) {
					addressFieldsContainer.addView(fieldLayout);
				}
				break;
			case REGION_TAG:
				addressFieldsContainer = new LinearLayout(getActivity());
				addressFieldsContainer.setOrientation(LinearLayout.HORIZONTAL);
				// Only the region view's visibility is set here; updateFieldVisibility sets it for
				// the other views later.
				fieldLayout.setVisibility(field.isVisible() ? View.VISIBLE : View.GONE);
				addressFieldsContainer.addView(fieldLayout);
				fieldsContainer.addView(addressFieldsContainer);
				break;
			default:
				break;
			}

			// Saved data overrides the form. For a SELECT field only the Field's selection changes
			// here, and the view text is filled in later by updateFieldVisibility. The continue
			// for CHECKBOX and UNKNOWN skips the rest of the loop, so those views are not added
			// below.
			if (null != savedDataJson && savedDataJson.has(field.getName())) {
				switch (field.getType()) {
				case CHECKBOX:
				case UNKNOWN:
					continue;
				case TEXT:
					textView.setText(savedDataJson.optString(field.getName()));
					field.setValue(savedDataJson.optString(field.getName()));
					break;
				case SELECT:
					SelectField selectField = (SelectField) field;
					selectField.setSelectedValue(savedDataJson.optString(field
							.getName()));
					break;
				}
			}

			// The continue here skips the rest of the loop for every CHECKBOX field, even without
			// saved data, so no checkbox view reaches the container.
			switch (field.getType()) {
			case CHECKBOX:
			case UNKNOWN:
				continue;
			case TEXT:
				textView.setTag(field);
				// The watcher keeps the Field value in step with the text, so validation and
				// saving read the Field rather than the view.
				textView.addTextChangedListener(new EditableFieldTextWatcher(
						field));
				break;
			case SELECT:
				fieldLayout.setTag(field);
				break;
			}

			fieldLayout.setOnClickListener(fieldClickListener);
			
			// The Field tag lets fieldClickListener, isValid and updateFieldVisibility map the
			// view back to its Field.
			fieldLayout.setTag(field);

			// Views already placed in the address row have a parent; adding a view that has a
			// parent to another ViewGroup throws, so only unplaced views are added here.
			if((fieldLayout.getParent() == null))
				fieldsContainer.addView(fieldLayout);
		}

		saveButton = new Button(getActivity());
		containerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		containerParams.setMargins(8, 10, 8, 30);

		saveButton.setLayoutParams(containerParams);
		saveButton.setBackgroundDrawable(Colors.getShopFormButtonDrawable());
		// Only the text watcher enables the button, once every visible required field has a value.
		saveButton.setEnabled(false);

		// The button label depends on the form kind: billing or shipping address for an
		// AddressForm, otherwise payment method.
		if(getForm() instanceof AddressForm) {
			if(((AddressForm)getForm()).getAddressType().equals(AddressForm.ADDRESS_TYPE.BILLING_ADDRESS))
				saveButton.setText(getString(R.string.save_billing_address));
			else
				saveButton.setText(R.string.save_shipping_address);
		} else {
			saveButton.setText(R.string.save_payment_method);
		}
		
		// There are two states, disabled and everything else, and both map to white, so the label
		// stays white whether or not the button is enabled.
		int[][] states = new int[][] { 
				new int[] { -android.R.attr.state_enabled },
				new int[] {} };

		int[] colors = new int[] { Color.WHITE, Color.WHITE };
		ColorStateList saveButtonStateList = new ColorStateList(states, colors);
		saveButton.setTypeface(Fonts.helveticaNeueBold);
		saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
		saveButton.setTextColor(saveButtonStateList);

		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				processForm();
			}
		});
		fieldsContainer.addView(saveButton);
	}

	/**
	 * A non-null result from validate is the field to flag. findViewWithTag returns the first view
	 * whose tag equals it; if that view is a LinearLayout, its children are searched for the one
	 * carrying the same tag.
	 */
	public boolean isValid() {
		boolean result = false;
		Field field = getForm().validate();
		if (field != null) {
			String errorText = String.format(getResources().getString(
					R.string.field_is_required), field.getLabel());
 
			TextView requiredField = null;
			View view = fragmentView.findViewWithTag(field);
			if(view instanceof LinearLayout) {
				LinearLayout fieldLayout = (LinearLayout)fragmentView.findViewWithTag(field);
				for(int i = 0; i< fieldLayout.getChildCount(); i++) {
					if(fieldLayout.getChildAt(i).getTag().equals(field)) {
						requiredField = (TextView)fieldLayout.getChildAt(i);
					}	
				}
			} else {
				requiredField = (TextView) fragmentView.findViewWithTag(field);
			}

			if (requiredField != null) {
				// The text is cleared so that the red error hint replaces the content.
				requiredField.setText(null);
				requiredField.setHint(errorText);
				requiredField.setHintTextColor(Color.RED);
				requiredField.requestFocus();

				// getTop is measured from the parent, so for a view inside the address row the
				// row's top is added. For example, a view at 40 in a row at 300 gives 340, minus
				// an action bar height of 56, so the scroll goes to 284 and the field is not
				// hidden under the bar.
				int fieldTop = requiredField.getTop();
				View fieldParent = (View) requiredField.getParent();
				if (fieldParent != null && fieldParent.getId() != R.id.fieldsContainer)
					fieldTop += fieldParent.getTop();
				formScrollView.smoothScrollTo(0, fieldTop
						- ScreenUtils.getActionBarHeight(getActivity()));
			}
		} else
			result = true;
		return result;
	}

	public abstract Form getForm();

	/**
	 * Reads the Field from the clicked view's tag. The expiry-year field opens one picker that
	 * edits both the month and year SelectFields of the form; any other select field opens the
	 * generic selector.
	 */
	protected OnClickListener fieldClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Field field = (Field) v.getTag();

			switch (field.getType()) {
			case SELECT:
				if(field.getName().equalsIgnoreCase(CARD_EXP_YEAR_TAG)) {
					CreditCardExpirationDatePicker dialog = CreditCardExpirationDatePicker
							.newInstance(
									(SelectField) getForm().getFieldWithName(
											CARD_EXP_MONTH_TAG),
											(SelectField) getForm().getFieldWithName(
													CARD_EXP_YEAR_TAG),
									NewFormFragment.this);
					dialog.show(getFragmentManager(),
							CreditCardExpirationDatePicker.TAG);
				} else {
					SelectorDialogFragment dialog = SelectorDialogFragment
							.newInstance((SelectField) v.getTag(),
									NewFormFragment.this);
					dialog.show(getFragmentManager(),
							SelectorDialogFragment.TAG);
				}
				break;
			case TEXT:
				v.findViewById(R.id.value).requestFocus();
				break;
			}
		}
	};

	/**
	 * The dialog's field may not be the form's own object, so the form's field is looked up by
	 * name and given the selected position; the views are then redrawn.
	 */
	@Override
	public void onSelectionComplete(SelectField field) {
		SelectField selectField = (SelectField) getForm().getFieldWithName(
				field.getName());

		selectField.setSelectedValue(field.getSelectedValuePosition());
		LinearLayout container = (LinearLayout) getView().findViewById(
				R.id.fieldsContainer);

		// Falls back to paymentFieldsContainer when the layout has no fieldsContainer.
		if (container == null) {
			container = (LinearLayout) getView().findViewById(
					R.id.paymentFieldsContainer);
		}
		if (null != container)
			updateFieldVisibility(container);
	}

	/**
	 * Goes only one level into nested layouts, and only when the row itself is tagged;
	 * updateFieldVisibility recurses instead.
	 */
	@Deprecated
	protected void updateFieldViews() {
		LinearLayout container = (LinearLayout) getView().findViewById(
				R.id.fieldsContainer);

		int childCount = container.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = container.getChildAt(i);
			Object fieldT = view.getTag();

			if (fieldT != null) {
				if (view instanceof LinearLayout) {
					for (int j = 0; j < ((LinearLayout) view).getChildCount(); j++) {
						View subView = ((LinearLayout) view).getChildAt(j);
						Object subFieldT = subView.getTag();
						if (fieldT.equals(subFieldT)) {
							if (((Field) fieldT).getName().equalsIgnoreCase(CARD_EXP_YEAR_TAG)) {
								String month = getForm().getFieldWithName(CARD_EXP_MONTH_TAG).getValue();
								String year = getForm().getFieldWithName(CARD_EXP_YEAR_TAG).getValue();
								if(month != null && !month.isEmpty() && year != null && !year.isEmpty()) {
									month = month.split(" ")[0];
									year = year.substring(2, 4);
									((TextView) subView.findViewById(R.id.value)).setText(month + "/"+year);
								} else {
									((TextView) subView.findViewById(R.id.value)).setText(getString(R.string.month_year_hint));
								}
								System.out.println();
							} else if (((Field) fieldT).getValue() != null && !((Field) fieldT).getValue().isEmpty()) {
								((TextView) subView.findViewById(R.id.value)).setText(((Field) fieldT).getValue());
							} else {
								((TextView) subView.findViewById(R.id.value)).setHint(((Field) fieldT).getLabel());
							}
							subView.setVisibility(((Field) fieldT).isVisible() ? View.VISIBLE : View.GONE);
						}
					}
				} else {
					
					if (((Field) fieldT).getValue() != null && !((Field) fieldT).getValue().isEmpty()) {
						((TextView) view.findViewById(R.id.value)).setText(((Field) fieldT).getValue());
					} else {
						((TextView) view.findViewById(R.id.value)).setHint(((Field) fieldT).getLabel());
					}
					view.setVisibility(((Field) fieldT).isVisible() ? View.VISIBLE : View.GONE);
				}
			}
		}
	}
	
	/**
	 * Walks the container recursively: each TextView tagged with a Field gets its value as text
	 * (or its label as hint) and its visibility, and untagged rows such as the address row are
	 * searched.
	 */
	protected void updateFieldVisibility(LinearLayout container) {
		int childCount = container.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = container.getChildAt(i);
			Object fieldT = view.getTag();
			if(view instanceof TextView && fieldT instanceof Field) {
				if (((Field) fieldT).getName().equalsIgnoreCase(CARD_EXP_YEAR_TAG)) {
					String month = getForm().getFieldWithName(CARD_EXP_MONTH_TAG).getValue();
					String year = getForm().getFieldWithName(CARD_EXP_YEAR_TAG).getValue();
					if(!Utils.isEmpty(month) && !Utils.isEmpty(year)) {
						// Keeps the first space-separated token of the month and characters 2–3 of
						// the year; for example "05 May" and "2027" give "05/27".
						month = month.split(" ")[0];
						year = year.substring(2, 4);
						((TextView)view).setText(month + "/"+year);
					} else {
						((TextView)view).setHint(getString(R.string.month_year_hint));
					}
				} else if (!Utils.isEmpty(((Field) fieldT).getValue())) {
					((TextView)view).setText(((Field) fieldT).getValue());
				} else {
					((TextView)view).setHint(((Field) fieldT).getLabel());
				}
				view.setVisibility(((Field) fieldT).isVisible() ? View.VISIBLE : View.GONE);
			} else if(view instanceof LinearLayout) {
				updateFieldVisibility((LinearLayout)view);
			}
		}
	}
 

	/**
	 * Replaces the default action bar with a custom view on a gradient at alpha 229. The back
	 * button hides the keyboard before popping the fragment. The title is set only when the hub
	 * exists.
	 */
	public void prepareActionBar(LayoutInflater inflater) {
		final ActionBar actionBar = getActivity().getActionBar();
		if (null != actionBar) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setBackgroundDrawable(null);
			actionBar.setDisplayShowTitleEnabled(false);

			final View actionBarView = inflater.inflate(
					R.layout.shop_address_form_action_bar_layout, null);

			actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(
					Colors.RGB_to_ARGB(Colors.getColor(), 229),
					Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));

			ImageView menuButton = (ImageView) actionBarView
					.findViewById(R.id.backButton);
			menuButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.hideKeyboard(getActivity());
					popFragment();
				}
			});

			TextView title = (TextView) actionBarView
					.findViewById(R.id.titleView);
			title.setTypeface(Fonts.helveticaNeueLight);
			if (ApplicationLoader.getInstance().getHub() != null) {
				int titleId = getActionBarTitle();
				title.setText(titleId);
			}
			actionBar.setCustomView(actionBarView);
		}
	}

	public abstract void postInit();
	
	public abstract void processForm();

	/**
	 * Bound to one Field; each text change writes that field and rechecks the whole form to enable
	 * or disable saveButton.
	 */
	protected class EditableFieldTextWatcher implements TextWatcher {

		private Field field;

		public EditableFieldTextWatcher(Field field) {
			this.field = field;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The value is stored before the scan so that the field being edited counts as filled.
			field.setValue(s.toString());

			boolean isAllDataFilled = true;
			// Fields that are not visible are skipped even if required, and an empty string counts
			// as missing.
			for (Field f : getForm().getFields()) {
				if(f.isVisible()) {
					if (f.isRequired()) {
						if ((f.getValue() == null) || (f.getValue().isEmpty()))
							isAllDataFilled = false;
					}
				}
			}
			
			saveButton.setEnabled(isAllDataFilled);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
