/*
 * Runs a one-product checkout as a small state machine. processCheckout reads currentState and
 * asks the server for whatever the current step still lacks: address forms, shipping methods,
 * order totals or payment methods. Each asynchronous callback stores its result and calls
 * processCheckout again. setProcessedData accepts an address form, shipping methods or a payment
 * method, stores it, picks the next state and clears every later result. After each pass,
 * updateViewsVisibility rebuilds the sections from the cached fields, so those fields decide what
 * is shown, and the pay button ends the flow through placeOrder.
 */
package me.zensanex.activity.shop;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import java.text.DecimalFormat;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.shop.view.PriceView;
import me.zensanex.activity.tutorial.TutorialAction;
import me.zensanex.activity.tutorial.TutorialDialogFragment;
import me.zensanex.api.forms.AddressForm;
import me.zensanex.api.forms.BillingAddressForm;
import me.zensanex.api.forms.ShippingAddressForm;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.shop.ZensanexProduct;
import me.zensanex.api.shop.ZensanexProduct.ENTITY_TYPE;
import me.zensanex.api.shop.ZensanexProductOption;
import me.zensanex.api.shop.OrderInfo;
import me.zensanex.api.shop.OrderStatusMessage;
import me.zensanex.api.shop.OrderValue;
import me.zensanex.api.shop.PaymentMethod;
import me.zensanex.api.shop.ShippingMethod;
import me.zensanex.api.shop.ShippingMethodRate;
import me.zensanex.api.shop.ShippingMethods;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.Utils;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.thread.ZensanexThreadMedia;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.IThreadCallback;

@SuppressWarnings("deprecation")
public class CheckoutMainFragment extends BaseFragment {
	public static final String	TAG				= CheckoutMainFragment.class.getSimpleName();

	/**
	 * Step that processCheckout acts on next. It starts at ADDRESS_STEP so the first pass loads
	 * the address forms. ERROR has no case in the switch, so in that state processCheckout only
	 * refreshes the views and sends no request.
	 */
	private CHECKOUT_STATE		currentState	= CHECKOUT_STATE.ADDRESS_STEP;

	/**
	 * Product being bought, read from the "zensanexProduct" argument in onCreate. Nearly every
	 * step reads it to decide shipping and coin handling.
	 */
	private ZensanexProduct		zensanexProduct;

	/**
	 * Totals fetched from the server. Null means they must be fetched again, which is why every
	 * change of address, shipping or payment sets it back to null.
	 */
	private OrderInfo			orderInfo;

	/**
	 * The one payment method used for checkout. It is either picked by id in
	 * getPaymentMethodsCallback or received through setProcessedData, and it is passed through
	 * clone() before going to the card screen.
	 */
	private PaymentMethod		paymentMethod;

	private BillingAddressForm	billingAddressForm;

	private ShippingAddressForm	shippingAddressForm;

	private ShippingMethods		shippingMethods;

	/**
	 * Holds the Boolean returned by saving the shipping address, or the value from either setter
	 * at the bottom. When false, the shipping section shows its not-available message and cannot
	 * be tapped.
	 */
	private boolean				isShippingAvailable;

	/**
	 * True only after a payment method arrives through setProcessedData. A method that was only
	 * fetched leaves it false, so the section shows the select button instead of card details.
	 */
	private boolean				isPaymentMethodSaved;

	/**
	 * Set only in setProcessedData. getAddressFormCallback fills the forms without touching it, so
	 * a fetched but unsaved billing form keeps the switch row hidden.
	 */
	private boolean				isBillingAddressDataSaved;

	/**
	 * Set only in setProcessedData when a shipping form arrives. Together with the billing flag
	 * and the switch, it decides whether the address step is complete.
	 */
	private boolean				isShippingAddressDataSaved;

	/**
	 * Whether the purchase is paid in coins. It decides the coin row, the pay button text, and
	 * whether placeOrder sends a payment method.
	 */
	private boolean				isPayWithCoin;

	/**
	 * Checkout steps. The code walks them as ADDRESS, SHIPPING, ORDER_INFO, then PAYMENT, or
	 * straight to ORDER when the total is zero or the product skips shipping. ERROR halts
	 * progress.
	 */
	private enum CHECKOUT_STATE {
		ADDRESS_STEP,
		PAYMENT_STEP,
		SHIPPING_STEP,
		ORDER_INFO,
		ORDER_STEP,
		ERROR
	}

	/**
	 * onCreate assigns this flag from the product whenever arguments exist, so a value set before
	 * onCreate runs is overwritten.
	 */
	public void setPayWithCoin(boolean payWithCoin) {
		isPayWithCoin = payWithCoin;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Only arguments packed by newInstance are read here. Without them, zensanexProduct stays
		// null.
		if (bundle != null) {
			zensanexProduct = (ZensanexProduct) bundle.getSerializable("zensanexProduct");
			// Coins become the default payment whenever the product offers them.
			isPayWithCoin = zensanexProduct.isCoinsAvailable();
		}
		trackOpening();
	}

	/**
	 * The track methods are empty here and do nothing. They are called at each point where a
	 * section opens or a value is set, and a subclass can override them.
	 */
	public void trackOpening() {
	}

	public void trackOpenBillingAddress() {
	}

	public void trackOpenShippingAddress() {
	}

	public void trackOpenShippingMethod() {
	}

	public void trackOpenPaymentMethod() {
	}

	public void trackSetBillingAddress() {
	}

	public void trackSetShippingAddress() {
	}

	public void trackSetShippingMethod() {
	}

	public void trackSetPaymentMethod() {
	}

	/**
	 * Called with true after a successful order, and with false when the server reports failure or
	 * returns no result.
	 */
	public void trackBuying(boolean isSuccessPayment) {
	}

	/**
	 * Hides the host's tab bar while checkout is visible. onPause shows it again, so the two must
	 * stay paired.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Activity activity = getActivity();
		if (activity != null && activity instanceof HomeActivity) {
			((HomeActivity) activity).hideTabHost();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Activity activity = getActivity();
		if (activity != null && activity instanceof HomeActivity) {
			((HomeActivity) activity).showTabHost();
		}
	}

	/**
	 * Packs the product under the key that onCreate reads. putSerializable means the product must
	 * be Serializable.
	 */
	public static CheckoutMainFragment newInstance(ZensanexProduct zensanexProduct) {
		CheckoutMainFragment fragment = new CheckoutMainFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("zensanexProduct", zensanexProduct);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Order matters here. initView must set fragmentView before the product row is added and
	 * before processCheckout, which returns at once while fragmentView is null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initView(inflater, container, savedInstanceState);
		prepareActionBar(inflater);
		initProductLayout(zensanexProduct);
		processCheckout();
		return fragmentView;
	}

	public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false, because the returned view is attached by the fragment
		// machinery.
		fragmentView = inflater.inflate(R.layout.shop_checkout_main_layout, container, false);
	}

	/**
	 * Replaces the activity's action bar content with a custom bar. The bar has a gradient from
	 * the app colours and a back button that pops this fragment.
	 */
	public void prepareActionBar(LayoutInflater inflater) {
		final ActionBar actionBar = getActivity().getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setBackgroundDrawable(null);
			actionBar.setDisplayShowTitleEnabled(false);
			View actionBarView = inflater.inflate(R.layout.shop_product_page_action_bar, null);
			actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229),
					Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
			ImageView menuButton = (ImageView) actionBarView.findViewById(R.id.backButton);
			menuButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					popFragment();
				}
			});
			TextView actionBarTitleView = (TextView) actionBarView.findViewById(R.id.titleView);
			actionBarTitleView.setTypeface(Fonts.helveticaNeueLight);
			// The checkout title is set only when a hub is loaded. Otherwise the layout's own
			// title text stays.
			if (ApplicationLoader.getInstance().getHub() != null) {
				actionBarTitleView.setText(R.string.checkout);
			}
			actionBar.setCustomView(actionBarView);

		}
	}

	/**
	 * Stores a value chosen on another screen and moves the state forward. Each branch clears
	 * every later result, so a new address drops shipping methods, totals and payment, and they
	 * are fetched again. It does not call processCheckout itself.
	 */
	public void setProcessedData(Object data) {
		if (data instanceof AddressForm) {
			AddressForm addressForm = (AddressForm) data;
			// The address type decides the cast, so a form reporting BILLING_ADDRESS must be a
			// BillingAddressForm.
			if (addressForm.getAddressType() == AddressForm.ADDRESS_TYPE.BILLING_ADDRESS) {
				billingAddressForm = (BillingAddressForm) addressForm;
				trackSetBillingAddress();
				isBillingAddressDataSaved = true;
			} else {
				shippingAddressForm = (ShippingAddressForm) addressForm;
				isShippingAddressDataSaved = true;
				trackSetShippingAddress();
			}
			// Once billing is saved, the use-billing-for-shipping row is shown and its switch is
			// bound.
			if (isBillingAddressDataSaved) {
				initBillingForShippingLayout();
			}
			// For example, billing saved with the switch on gives SHIPPING_STEP even with no
			// shipping form. Billing saved with the switch off and no shipping form keeps
			// ADDRESS_STEP until one arrives. billingAddressForm must be non-null whenever its
			// flag is true.
			if (isBillingAddressDataSaved &&
					(billingAddressForm.shouldUseBillingAddressForShipping() || isShippingAddressDataSaved)) {
				currentState = CHECKOUT_STATE.SHIPPING_STEP;
			} else {
				currentState = CHECKOUT_STATE.ADDRESS_STEP;
			}
			// A changed address invalidates the shipping choice, the totals and the payment
			// method.
			shippingMethods = null;
			orderInfo = null;
			paymentMethod = null;
			isPaymentMethodSaved = false;
		} else if (data instanceof ShippingMethods) {
			shippingMethods = (ShippingMethods) data;
			// A new shipping choice changes the totals, so ORDER_INFO refetches them. The payment
			// method is dropped as well.
			currentState = CHECKOUT_STATE.ORDER_INFO;
			orderInfo = null;
			isPaymentMethodSaved = false;
			trackSetShippingMethod();
			paymentMethod = null;
		} else if (data instanceof PaymentMethod) {
			// Shipping stays as it was, but the totals are cleared so ORDER_STEP fetches them
			// again before the pay button is built.
			paymentMethod = (PaymentMethod) data;
			isPaymentMethodSaved = true;
			orderInfo = null;
			currentState = CHECKOUT_STATE.ORDER_STEP;
			trackSetPaymentMethod();
		}
		// Hides any soft keyboard that is open, whichever kind of data arrived.
		Utils.hideKeyboard(getActivity());
	}

	/**
	 * Sends at most one request per pass. The request's callback calls this method again, so the
	 * chain advances one fetch at a time until a step finds its data present. Every path ends in
	 * updateViewsVisibility, either here or through a recursive call.
	 */
	private void processCheckout() {
		// Guards against callers that run before onCreateView has inflated the layout.
		if (fragmentView == null) {
			return;
		}
		switch (currentState) {
		case ADDRESS_STEP:
			// Fetched once. The callback fills both forms and loops back here, where the non-null
			// form stops further requests while the user edits the addresses.
			if (billingAddressForm == null) {
				getAddressForm();
			}
			break;
		case ORDER_INFO:
			// For example, a positive grand total moves to PAYMENT_STEP and recurses to fetch
			// payment methods. A total of 0 goes to ORDER_STEP with no payment step.
			if (orderInfo == null) {
				getOrderInfo();
			} else if (orderInfo.getGrandTotal().getValue() > 0) {
				currentState = CHECKOUT_STATE.PAYMENT_STEP;
				processCheckout();
			} else {
				currentState = CHECKOUT_STATE.ORDER_STEP;
			}
			break;
		case PAYMENT_STEP:
			// A method already fetched or saved is kept, and no new request is made.
			if (paymentMethod == null) {
				getPaymentMethods();
			}
			break;
		case SHIPPING_STEP:
			// Downloadable and virtual products need no shipping
			if (zensanexProduct.getType() == ENTITY_TYPE.DOWNLOADABLE || zensanexProduct.getType() == ENTITY_TYPE.VIRTUAL) {
				// Skips shipping and goes straight to ORDER_STEP, which fetches the totals. The
				// recursive call already refreshes the views, so the return avoids a second
				// refresh.
				currentState = CHECKOUT_STATE.ORDER_STEP;
				processCheckout();
				return;
			}
			// Requested only when none are cached. setProcessedData and the switch listener clear
			// the cache whenever the address changes.
			if (shippingMethods == null) {
				getShippingMethods();
			}
			break;
		case ORDER_STEP:
			// Downloadable and virtual products never pass through ORDER_INFO. So a positive total
			// found here still needs a payment method, and the payment step is entered directly.
			if (orderInfo == null) {
				getOrderInfo();
			} else if (zensanexProduct.getType() == ENTITY_TYPE.DOWNLOADABLE
					|| zensanexProduct.getType() == ENTITY_TYPE.VIRTUAL) {
				if (orderInfo.getGrandTotal().getValue() > 0 && paymentMethod == null) {
					currentState = CHECKOUT_STATE.PAYMENT_STEP;
					getPaymentMethods();
				}
			}
			break;
		}
		// Runs even while a request is in flight, so any section whose data was just cleared hides
		// at once.
		updateViewsVisibility();
	}

	/**
	 * Shows, hides and rebinds each section from the cached fields. It is safe to call repeatedly
	 * because each section is bound from scratch.
	 */
	public void updateViewsVisibility() {
		// The address sections appear only once the shipping form exists. getAddressFormCallback
		// sets it together with the billing form.
		if (shippingAddressForm == null) {
			fragmentView.findViewById(R.id.billingAddressContainer).setVisibility(View.GONE);
			fragmentView.findViewById(R.id.shippingAddressContainer).setVisibility(View.GONE);
			fragmentView.findViewById(R.id.useBillingForShipping).setVisibility(View.GONE);
		} else {
			View billingAddressLayout = fragmentView.findViewById(R.id.billingAddressContainer);
			initAddressLayout(billingAddressLayout, billingAddressForm);
			View shippingAddressLayout = fragmentView.findViewById(R.id.shippingAddressContainer);
			initAddressLayout(shippingAddressLayout, shippingAddressForm);
			// The use-billing-for-shipping row stays hidden until billing has been saved through
			// setProcessedData.
			if (!isBillingAddressDataSaved) {
				fragmentView.findViewById(R.id.useBillingForShipping).setVisibility(View.GONE);
			} else {
				initBillingForShippingLayout();
			}
		}
		// The payment section hides only when no method was fetched and none was saved. A fetched
		// but unsaved method shows the select-payment button.
		if (paymentMethod == null && !isPaymentMethodSaved) {
			fragmentView.findViewById(R.id.paymentMethodContainer).setVisibility(View.GONE);
			fragmentView.findViewById(R.id.payButtonContainer).setVisibility(View.GONE);
		} else {
			initPaymentMethodLayout();
		}
		if (shippingMethods == null) {
			fragmentView.findViewById(R.id.shippingMethodContainer).setVisibility(View.GONE);
		} else {
			initShippingMethodLayout();
		}
		// The totals card needs orderInfo. A zero total shows it at once. Otherwise it appears
		// only after a payment method is saved, and until then the container keeps its earlier
		// state.
		if (orderInfo == null) {
			fragmentView.findViewById(R.id.payButtonContainer).setVisibility(View.GONE);
		} else if (orderInfo.getGrandTotal().getValue() == 0) {
			initPayButton();
		} else if (isPaymentMethodSaved) {
			initPayButton();
		}
		final ScrollView mainContainer = (ScrollView) fragmentView.findViewById(R.id.checkoutMainLayout);
		// After layout, scrolls to the bottom of the scroll content so the newest section is in
		// view. The listener is not removed here, so it runs on every later layout pass.
		fragmentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mainContainer.smoothScrollTo(0, mainContainer.getChildAt(0).getBottom());
			}
		});
	}

	/**
	 * Adds one row for the product, with its icon loaded through the image loader, its name, an
	 * optional options text and the price view.
	 */
	private void initProductLayout(ZensanexProduct zensanexProduct) {
		ViewGroup container = (ViewGroup) fragmentView.findViewById(R.id.productsContainer);
		View productView = LayoutInflater.from(container.getContext()).inflate(R.layout.shop_checkout_product_layout,
				container, false);
		ImageView icon = (ImageView) productView.findViewById(R.id.icon);
		ZensanexThreadMedia.downloadResizedImage(ApplicationLoader.getInstance().getImageLoader(),
				zensanexProduct.getIconUrl(), icon, false, null);
		TextView name = (TextView) productView.findViewById(R.id.name);
		name.setText(zensanexProduct.getName());
		name.setTypeface(Fonts.helveticaNeueLight);
		if (zensanexProduct.isOptionsAvailable()) {
			List<ZensanexProductOption> options = zensanexProduct.getOptions();
			// The text is built only when the list has entries, so lastIndexOf below always finds
			// a newline.
			if (options != null && options.size() > 0) {
				StringBuilder optionsStringBuilder = new StringBuilder();
				TextView textViewOption = (TextView) productView.findViewById(R.id.options);
				textViewOption.setTypeface(Fonts.helveticaNeueLight);
				for (ZensanexProductOption option : options) {
					optionsStringBuilder.append(option.getLabel())
							.append(": ")
							.append(option.getSelectedValue().getLabel())
							.append("\n");
				}
				// Drops the trailing newline. For example, "Size: M\nColor: Red\n" becomes "Size:
				// M\nColor: Red".
				int lastIndex = optionsStringBuilder.lastIndexOf("\n");
				optionsStringBuilder.delete(lastIndex, optionsStringBuilder.length());
				textViewOption.setText(optionsStringBuilder.toString());
				textViewOption.setVisibility(View.VISIBLE);
			}
		}
		PriceView priceView = (PriceView) productView.findViewById(R.id.priceCheckout);
		priceView.bindData(zensanexProduct);
		container.addView(productView);
	}

	/**
	 * Binds one address row. The shipping row is hidden while billing is used for shipping.
	 * billingAddressForm must be non-null even when binding the shipping row, because its switch
	 * state is read first.
	 */
	private void initAddressLayout(View container, final AddressForm addressForm) {
		if (addressForm.getAddressType() == AddressForm.ADDRESS_TYPE.SHIPPING_ADDRESS &&
				billingAddressForm.shouldUseBillingAddressForShipping()) {
			container.setVisibility(View.GONE);
		} else {
			container.setVisibility(View.VISIBLE);
			TextView label = (TextView) container.findViewById(R.id.label);
			TextView value = (TextView) container.findViewById(R.id.value);
			ImageView icon = (ImageView) container.findViewById(R.id.icon);
			LinearLayout enterLayout = (LinearLayout) container.findViewById(R.id.addressLayoutEnter);
			// Resets the bar to the selectable background. initBillingForShippingLayout later
			// swaps the billing bar to the rounded one.
			setAddressLayoutDrawable(enterLayout, R.drawable.shop_checkout_form_background_selector);
			int labelId;
			if (addressForm.getAddressType() == AddressForm.ADDRESS_TYPE.BILLING_ADDRESS) {
				labelId = R.string.billing_address;
			} else {
				labelId = R.string.shipping_address;
			}
			label.setText(labelId);
			label.setTypeface(Fonts.helveticaNeueLight);
			int valueHintIdl;
			if (addressForm.getAddressType() == AddressForm.ADDRESS_TYPE.BILLING_ADDRESS) {
				valueHintIdl = R.string.billing_address2;
			} else {
				valueHintIdl = R.string.shipping_address2;
			}
			int valueDrawableId;
			if (addressForm.getAddressType() == AddressForm.ADDRESS_TYPE.BILLING_ADDRESS) {
				valueDrawableId = R.drawable.ic_store_billing;
			} else {
				valueDrawableId = R.drawable.ic_store_shipping;
			}
			value.setHint(valueHintIdl);
			value.setTypeface(Fonts.helveticaNeue);
			icon.setImageResource(valueDrawableId);
			String addressString = addressForm.asString();
			// A blank or whitespace-only address leaves only the hint. A filled one shows at 17sp
			// with its separator visible.
			if (addressString != null && !addressString.trim().isEmpty()) {
				value.setText(addressString);
				value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				container.findViewById(R.id.separator).setVisibility(View.VISIBLE);
			} else {
				value.setText(null);
			}
			value.setTypeface(Fonts.helveticaNeue);
			// The tag carries the address type to the click listener. The listener reads it back
			// to choose which form to clone and which track hook to call.
			container.setTag(addressForm.getAddressType());
			container.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					AddressForm.ADDRESS_TYPE addressType = (AddressForm.ADDRESS_TYPE) view.getTag();
					AddressForm form;
					if (addressType == AddressForm.ADDRESS_TYPE.BILLING_ADDRESS) {
						trackOpenBillingAddress();
						form = billingAddressForm.clone();
					} else {
						trackOpenShippingAddress();
						form = shippingAddressForm.clone();
					}
					AddressFormFragment addressFormFragment = AddressFormFragment.newInstance(form, zensanexProduct);
					// The form screen gets this fragment as its target and 0 as its request code.
					addressFormFragment.setTargetFragment(CheckoutMainFragment.this, 0);
					pushFragment(addressFormFragment);
				}
			});
		}
	}

	/**
	 * getResources needs the fragment attached, hence the isAdded check. setBackground is used on
	 * Jelly Bean and later, and setBackgroundDrawable before that.
	 */
	private void setAddressLayoutDrawable(View enterLayout, int drawableId) {
		if (isAdded()) {
			Drawable background = getResources().getDrawable(drawableId);
			if (enterLayout != null && background != null) {
				if (AppUtil.hasJellyBean()) {
					enterLayout.setBackground(background);
				} else {
					enterLayout.setBackgroundDrawable(background);
				}
			}
		}
	}

	/**
	 * Shows the use-billing-for-shipping row for physical products and binds its switch. Flipping
	 * the switch saves whichever address now applies as the shipping address, then restarts from
	 * SHIPPING_STEP.
	 */
	private void initBillingForShippingLayout() {
		LinearLayout enterLayout = (LinearLayout) fragmentView.findViewById(R.id.billingAddressContainer)
				.findViewById(R.id.addressLayoutEnter);
		setAddressLayoutDrawable(enterLayout, R.drawable.rounded_addres_bar);
		View container = fragmentView.findViewById(R.id.useBillingForShipping);
		// Downloadable and virtual products need no shipping, so the switch row is hidden for
		// them.
		if (zensanexProduct.getType() == ENTITY_TYPE.DOWNLOADABLE || zensanexProduct.getType() == ENTITY_TYPE.VIRTUAL) {
			container.setVisibility(View.GONE);
		} else {
			container.setVisibility(View.VISIBLE);
		}
		TextView billingForShippingLabel = (TextView) container.findViewById(R.id.label);
		billingForShippingLabel.setTypeface(Fonts.helveticaNeue);
		final Switch billingForShippingSwitch = (Switch) container.findViewById(R.id.billingForShippingCheckbox);
		// setThumbDrawable exists from Jelly Bean. The thumb is an empty ShapeDrawable tinted with
		// the app's colour filter.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ShapeDrawable DrawableTrue = new ShapeDrawable();
			DrawableTrue.setColorFilter(Colors.getColorFilter());
			billingForShippingSwitch.setThumbDrawable(DrawableTrue);
		}
		billingForShippingSwitch.setChecked(billingAddressForm.shouldUseBillingAddressForShipping());
		billingForShippingSwitch.setTextOn(getActivity().getResources().getString(R.string.home_exit_alert_yes));
		billingForShippingSwitch.setTextOff(getActivity().getResources().getString(R.string.home_exit_alert_no));
		billingForShippingSwitch.setSwitchTypeface(Fonts.helveticaNeueLight);
		billingForShippingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				billingAddressForm.setUseBillingAddressForShipping(isChecked);
				final View shippingAddressLayout = fragmentView.findViewById(R.id.shippingAddressContainer);
				// With the switch off, the separate shipping form is saved if validate() returns
				// null. Otherwise checkout drops back to ADDRESS_STEP and every later result is
				// cleared, so the user has to fill in that form.
				if (!isChecked) {
					if (shippingAddressForm != null && shippingAddressForm.validate() == null) {
						showProgressDialog();
						String hubId = ApplicationLoader.getInstance().getHub().getId();
						ZensanexThreadManager.saveShippingAddress(hubId, shippingAddressForm, new IThreadCallback() {
							@Override
							public void onFinish(Object result, ZensanexResponseType message) {
								hideProgressDialog();
								if (message == ZensanexResponseType.SUCCESS) {
									// The save returns whether shipping to that address is
									// possible. All later results are reset, so shipping methods,
									// totals and payment are fetched again.
									isShippingAvailable = (Boolean) result;
									currentState = CHECKOUT_STATE.SHIPPING_STEP;
									isPaymentMethodSaved = false;
									paymentMethod = null;
									orderInfo = null;
									shippingMethods = null;
									processCheckout();
									// Rebinds the shipping row, which is hidden or shown according
									// to the new switch state.
									initAddressLayout(shippingAddressLayout, shippingAddressForm);
								} else {
									apiErrorHandler(result, message);
								}
							}
						});
					} else {
						currentState = CHECKOUT_STATE.ADDRESS_STEP;
						paymentMethod = null;
						isPaymentMethodSaved = false;
						orderInfo = null;
						shippingMethods = null;
						isShippingAvailable = false;
						processCheckout();
						initAddressLayout(shippingAddressLayout, shippingAddressForm);
					}
				} else {
					// With the switch on, the billing form itself is sent to the same save call as
					// the shipping address.
					if (billingAddressForm != null && billingAddressForm.validate() == null) {
						showProgressDialog();
						String hubId = ApplicationLoader.getInstance().getHub().getId();
						ZensanexThreadManager.saveShippingAddress(hubId, billingAddressForm, new IThreadCallback() {
							@Override
							public void onFinish(Object result, ZensanexResponseType message) {
								hideProgressDialog();
								if (message == ZensanexResponseType.SUCCESS) {
									isShippingAvailable = (Boolean) result;
									currentState = CHECKOUT_STATE.SHIPPING_STEP;
									paymentMethod = null;
									isPaymentMethodSaved = false;
									orderInfo = null;
									shippingMethods = null;
									processCheckout();
									initAddressLayout(shippingAddressLayout, shippingAddressForm);
								} else {
									apiErrorHandler(result, message);
								}
							}
						});
					} else {
						currentState = CHECKOUT_STATE.ADDRESS_STEP;
						paymentMethod = null;
						isPaymentMethodSaved = false;
						orderInfo = null;
						shippingMethods = null;
						isShippingAvailable = false;
						processCheckout();
						initAddressLayout(shippingAddressLayout, shippingAddressForm);
					}
				}
			}
		});
		// Tapping anywhere on the row toggles the switch through performClick, which also fires
		// the listener above.
		container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				view.findViewById(R.id.billingForShippingCheckbox).performClick();
			}
		});
	}

	/**
	 * Opens the card screen with a clone of the current method, the totals and the product. The
	 * last flag is true only when a method is saved and coins are chosen. paymentMethod must be
	 * non-null when tapped.
	 */
	private OnClickListener creditCardClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			CreditCardDataFragment creditCardDataFragment = CreditCardDataFragment.newInstance(paymentMethod.clone(),
					orderInfo, zensanexProduct, isPaymentMethodSaved && isPayWithCoin);
			creditCardDataFragment.setTargetFragment(CheckoutMainFragment.this, 0);
			trackOpenPaymentMethod();
			pushFragment(creditCardDataFragment);
		}
	};

	/**
	 * Binds the payment section, including the coin option label, the masked card summary or the
	 * select button. Every part opens the card screen.
	 */
	private void initPaymentMethodLayout() {
		View container = fragmentView.findViewById(R.id.paymentMethodContainer);
		View selectPaymentContainer = fragmentView.findViewById(R.id.selectPaymentMethodButtonContainer);
		container.setVisibility(View.VISIBLE);
		final RadioButton payWithCoinsLabel = (RadioButton) fragmentView.findViewById(R.id.payWithCoinsLabel);
		payWithCoinsLabel.setButtonDrawable(Colors.getCheckboxRoundDrawable());
		// Formats the coin price into the label. The icon then replaces the characters from index
		// 9 to 10 (end exclusive) of the formatted text.
		String text = String.format(getResources().getString(R.string.pay_with_coins_format),
				zensanexProduct.getCoinsPrice());
		Spannable textSpannable = new SpannableString(text);
		Drawable icon = getResources().getDrawable(R.drawable.coin_drawable_new);
		// An ImageSpan drawable needs bounds, so its intrinsic size is used.
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(icon, ImageSpan.ALIGN_BASELINE);
		textSpannable.setSpan(span, 9, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		payWithCoinsLabel.setText(textSpannable, BufferType.SPANNABLE);
		// Before Jelly Bean MR1, explicit padding keeps the text clear of the round button
		// drawable.
		if (!AppUtil.hasJellyBeanMR_1()) {
			payWithCoinsLabel.setPadding(ScreenUtils.dp(30), ScreenUtils.dp(5), ScreenUtils.dp(5), ScreenUtils.dp(5));
		}
		// With a saved method, the coin choice is shown when paying with coins, and the card
		// summary is shown when the form validates. With an unsaved method, only the select button
		// is shown.
		if (isPaymentMethodSaved) {
			if (isPayWithCoin) {
				fragmentView.findViewById(R.id.payWithCoinsLabelContainer).setVisibility(View.VISIBLE);
				payWithCoinsLabel.setChecked(true);
				payWithCoinsLabel.setSelected(true);
				payWithCoinsLabel.setOnClickListener(creditCardClickListener);
			}
			if (paymentMethod != null && paymentMethod.getForm().validate() == null) {
				container.findViewById(R.id.payment_information_form).setVisibility(View.VISIBLE);
				TextView label = (TextView) container.findViewById(R.id.label);
				label.setTypeface(Fonts.helveticaNeueLight);
				TextView ccNumber = (TextView) container.findViewById(R.id.cardNumber);
				ccNumber.setTypeface(Fonts.helveticaNeue);
				TextView ccExpDate = (TextView) container.findViewById(R.id.cardDate);
				ccExpDate.setTypeface(Fonts.helveticaNeue);
				TextView cardCVC = (TextView) container.findViewById(R.id.cardCVC);
				cardCVC.setTypeface(Fonts.helveticaNeue);
				// The number is masked by encodeCCNumber, so only its last four characters are
				// shown.
				ccNumber.setText(encodeCCNumber(paymentMethod.getForm().getFieldWithName("card[number]").getValue()));
				String expMonth = paymentMethod.getForm().getFieldWithName("card[exp_month]").getValue();
				String expYear = paymentMethod.getForm().getFieldWithName("card[exp_year]").getValue();
				if (expMonth != null && expYear != null) {
					// The month keeps only the text before its first space, and the year keeps its
					// third and fourth characters. A four-character year therefore shows as two
					// digits, and the year must have at least four characters.
					ccExpDate.setText(expMonth.split(" ")[0] + "/" + expYear.substring(2, 4));
				}
				String cardCVCValue = paymentMethod.getForm().getFieldWithName("card[cvc]").getValue();
				if (cardCVCValue != null && !cardCVCValue.isEmpty()) {
					// Every digit becomes *, so "123" shows as "***". Null or empty values are
					// passed through unchanged.
					cardCVCValue = cardCVCValue.replaceAll("[0-9]", "*");
				}
				cardCVC.setText(cardCVCValue);
				ccNumber.setOnClickListener(creditCardClickListener);
				ccExpDate.setOnClickListener(creditCardClickListener);
				label.setOnClickListener(creditCardClickListener);
			} else {
				container.findViewById(R.id.payment_information_form).setVisibility(View.GONE);
			}
		} else {
			selectPaymentContainer.setVisibility(View.VISIBLE);
			container.findViewById(R.id.payment_information_form).setVisibility(View.GONE);
			selectPaymentContainer.setOnClickListener(creditCardClickListener);
		}
		// Tapping the whole section also opens the card screen, whichever state it is in.
		container.setOnClickListener(creditCardClickListener);
	}

	/**
	 * Shows the selected method and rate as "method label - rate label" with the rate's formatted
	 * price. Tapping opens the method list with a clone of shippingMethods.
	 */
	private void initShippingMethodLayout() {
		View container = fragmentView.findViewById(R.id.shippingMethodContainer);
		// Reset to visible first, because an earlier pass with no shipping available may have
		// hidden them.
		container.findViewById(R.id.shippingInfoContainer).setVisibility(View.VISIBLE);
		container.setVisibility(View.VISIBLE);
		TextView shippingNotAvailableView = (TextView) container.findViewById(R.id.shippingNotAvailableErrorView);
		shippingNotAvailableView.setVisibility(View.GONE);
		TextView label = (TextView) container.findViewById(R.id.label);
		label.setVisibility(View.VISIBLE);
		label.setTypeface(Fonts.helveticaNeueLight);
		TextView name = (TextView) container.findViewById(R.id.name);
		name.setTypeface(Fonts.helveticaNeue);
		TextView price = (TextView) container.findViewById(R.id.price);
		price.setTypeface(Fonts.helveticaNeue);
		if (shippingMethods != null) {
			ShippingMethod method = shippingMethods.getSelectedMethod();
			if (method != null) {
				// A selected method is expected to have a selected rate, since the rate is read
				// without a null check.
				ShippingMethodRate rate = method.getSelectedRate();
				name.setText(method.getLabel() + " - " + rate.getLabel());
				name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				price.setText(rate.getFormattedPrice());
			}
		}
		container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ShippingMethodsFragment shippingMethodsFragment = ShippingMethodsFragment
						.newInstance(shippingMethods.clone());
				shippingMethodsFragment.setTargetFragment(CheckoutMainFragment.this, 0);
				trackOpenShippingMethod();
				pushFragment(shippingMethodsFragment);
			}
		});
		// When the address cannot be shipped to, the info is replaced by the error view and the
		// click listener is removed. The user must change the address to go on.
		if (!isShippingAvailable) {
			shippingNotAvailableView.setTypeface(Fonts.helveticaNeueBold);
			shippingNotAvailableView.setTextColor(getResources().getColor(R.color.shipping_not_available_error));
			shippingNotAvailableView.setVisibility(View.VISIBLE);
			container.setClickable(false);
			label.setVisibility(View.GONE);
			container.findViewById(R.id.shippingInfoContainer).setVisibility(View.GONE);
			container.setOnClickListener(null);
		}
	}

	/**
	 * Rebuilds the totals card and pay button from orderInfo, which must be non-null. Each total
	 * row is hidden when its value is null.
	 */
	private void initPayButton() {
		final OrderValue grandTotalValue = orderInfo.getGrandTotal();
		final OrderValue grandTotalExclTaxValue = orderInfo.getGrandTotalExclTax();
		final OrderValue shippingValue = orderInfo.getShipping();
		final OrderValue taxValue = orderInfo.getTax();
		final OrderValue subtotalValue = orderInfo.getSubtotal();
		ViewGroup container = (ViewGroup) fragmentView.findViewById(R.id.payButtonContainer);
		container.setVisibility(View.VISIBLE);
		View orderView = LayoutInflater.from(container.getContext()).inflate(R.layout.shop_checkout_order_layout,
				container, false);
		TextView label = (TextView) orderView.findViewById(R.id.label_order);
		label.setTypeface(Fonts.helveticaNeueLight);
		TextView coinsSumLabelView = (TextView) orderView.findViewById(R.id.order_sum);
		coinsSumLabelView.setTypeface(Fonts.helveticaNeue);
		TextView coinsSumValueView = (TextView) orderView.findViewById(R.id.order_sum_quantity);
		coinsSumValueView.setTypeface(Fonts.helveticaNeue);
		TextView subtotalLabelView = (TextView) orderView.findViewById(R.id.order_subtotal_cost);
		subtotalLabelView.setTypeface(Fonts.helveticaNeue);
		subtotalLabelView.setTextColor(getResources().getColor(R.color.shop_labels_text_color));
		if (subtotalValue != null) {
			subtotalLabelView.setText(subtotalValue.getTitle());
		}
		TextView subtotalValueView = (TextView) orderView.findViewById(R.id.order_subtotal_cost_quantity);
		subtotalValueView.setTypeface(Fonts.helveticaNeue);
		subtotalValueView.setTextColor(getResources().getColor(R.color.shop_labels_text_color));
		TextView shippingLabelView = (TextView) orderView.findViewById(R.id.order_shipping_cost);
		shippingLabelView.setTypeface(Fonts.helveticaNeue);
		shippingLabelView.setTextColor(getResources().getColor(R.color.shop_labels_text_color));
		if (shippingValue != null) {
			shippingLabelView.setText(shippingValue.getTitle());
		}
		TextView shippingQuantityView = (TextView) orderView.findViewById(R.id.order_shipping_cost_quantity);
		shippingQuantityView.setTypeface(Fonts.helveticaNeue);
		shippingQuantityView.setTextColor(getResources().getColor(R.color.shop_labels_text_color));
		TextView taxLabelView = (TextView) orderView.findViewById(R.id.order_tax_cost);
		taxLabelView.setTypeface(Fonts.helveticaNeue);
		taxLabelView.setTextColor(getResources().getColor(R.color.shop_labels_text_color));
		if (taxValue != null) {
			taxLabelView.setText(taxValue.getTitle());
		}
		TextView taxValueView = (TextView) orderView.findViewById(R.id.order_tax_cost_quantity);
		taxValueView.setTypeface(Fonts.helveticaNeue);
		TextView totalExclTaxLabelView = (TextView) orderView.findViewById(R.id.order_total_excl_tax);
		totalExclTaxLabelView.setTypeface(Fonts.helveticaNeue);
		totalExclTaxLabelView.setTextColor(getResources().getColor(R.color.shop_labels_text_color));
		TextView totalExclValueView = (TextView) orderView.findViewById(R.id.order_total_excl_tax_quantity);
		totalExclValueView.setTypeface(Fonts.helveticaNeue);
		totalExclValueView.setTextColor(getResources().getColor(R.color.shop_labels_text_color));
		if (grandTotalExclTaxValue != null) {
			totalExclTaxLabelView.setText(grandTotalExclTaxValue.getTitle());
			orderView.findViewById(R.id.order_total_excl_tax).setVisibility(View.VISIBLE);
		} else {
			orderView.findViewById(R.id.totalExclTaxRow).setVisibility(View.GONE);
		}
		TextView totalLabelView = (TextView) orderView.findViewById(R.id.order_total_incl_tax);
		totalLabelView.setTypeface(Fonts.helveticaNeueBold);
		totalLabelView.setTextColor(getResources().getColor(R.color.shop_labels_text_color));
		if (grandTotalValue != null) {
			totalLabelView.setText(grandTotalValue.getTitle());
		}
		TextView totalValueView = (TextView) orderView.findViewById(R.id.order_total_incl_tax_quantity);
		totalValueView.setTypeface(Fonts.helveticaNeueBold);
		totalValueView.setTextColor(getResources().getColor(R.color.shop_labels_text_color));
		TextView orderShedule = (TextView) orderView.findViewById(R.id.ordrer_shedule);
		orderShedule.setTypeface(Fonts.helveticaNeue);
		orderShedule.setTextColor(getResources().getColor(R.color.shop_labels_text_color));
		Button buttonPay = (Button) orderView.findViewById(R.id.buttonPay);
		if (grandTotalValue != null) {
			// For a coin purchase, the coin price is shown with grouping, so 12500 shows as
			// "12,500" with comma grouping. If a shipping fee exists, the button asks for that fee
			// in money; otherwise it offers to pay in coins.
			if (isPayWithCoin) {
				String pattern = "###,###";
				DecimalFormat decimalFormat = new DecimalFormat(pattern);
				String totalPrice = decimalFormat.format(zensanexProduct.getCoinsPrice());
				coinsSumValueView.setText(totalPrice);
				if (orderInfo.getShipping() != null && orderInfo.getShipping().getValue() > 0) {
					buttonPay.setText(String.format(getString(R.string.pay_amount), orderInfo.getShipping()
							.getFormattedValue()));
					buttonPay.setBackgroundResource(R.drawable.rounded_store_pay_background);
				} else {
					buttonPay.setBackgroundResource(R.drawable.rounded_store_pay_coins_background);
					buttonPay.setText(String.format(getString(R.string.pay_with_coins_now_format),
							zensanexProduct.getCoinsPrice()));
				}
			} else {
				// For a money purchase, the coins row is hidden and the button shows the formatted
				// grand total.
				if (grandTotalValue.getFormattedValue() != null) {
					orderView.findViewById(R.id.coinsRow).setVisibility(View.GONE);
					buttonPay.setText(String.format(getString(R.string.pay_amount), grandTotalValue.getFormattedValue()));
				}
			}
			if (subtotalValue != null) {
				subtotalValueView.setText(subtotalValue.getFormattedValue());
			} else {
				orderView.findViewById(R.id.subtotalRow).setVisibility(View.GONE);
			}
			if (shippingValue != null) {
				shippingLabelView.setText(shippingValue.getTitle());
				shippingQuantityView.setText(shippingValue.getFormattedValue());
			} else {
				orderView.findViewById(R.id.shippingRow).setVisibility(View.GONE);
			}
			if (grandTotalExclTaxValue != null) {
				totalExclValueView.setText(grandTotalExclTaxValue.getFormattedValue());
			}
			if (taxValue != null) {
				taxValueView.setText(taxValue.getFormattedValue());
			} else {
				orderView.findViewById(R.id.taxRow).setVisibility(View.GONE);
			}
			// A zero total leaves the total value empty. The whole totals block is hidden below in
			// that case anyway.
			if (grandTotalValue.getValue() > 0) {
				totalValueView.setText(grandTotalValue.getFormattedValue());
			}
		}
		// The schedule line is shown only when the server sends non-empty text.
		String orderSheduleStr = orderInfo.getOrderShedule();
		if (orderSheduleStr != null && !orderSheduleStr.isEmpty()) {
			orderShedule.setText(orderSheduleStr);
		} else {
			orderShedule.setVisibility(View.GONE);
		}
		// A free order shows no totals or heading, only the schedule and the button.
		if (grandTotalValue != null && grandTotalValue.getValue() == 0) {
			orderView.findViewById(R.id.order_totals_fields_container).setVisibility(View.GONE);
			orderView.findViewById(R.id.label_order).setVisibility(View.GONE);
		}
		buttonPay.setTypeface(Fonts.helveticaNeueBold);
		buttonPay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// This checks the product's coin availability, not isPayWithCoin. For example, a
				// price of 500 coins against a balance of 300 shows the not-enough-coins dialog
				// and no order is placed.
				if (zensanexProduct.isCoinsAvailable() &&
						zensanexProduct.getCoinsPrice() > ProfileController.sharedInstance().getProfile().getCoins()) {
					TutorialDialogFragment.newInstance(TutorialAction.PopupNotEnoughCoins.getAction(),
							new TutorialDialogFragment.OnCloseListener() {
								@Override
								public void onClose() {
									System.out.println();
								}
							}).show(getFragmentManager(), TutorialDialogFragment.TAG);
				} else {
					placeOrder();
				}
			}
		});
		// Clears the card left by an earlier pass, so repeated refreshes do not stack cards.
		container.removeAllViews();
		container.addView(orderView);
	}

	/**
	 * Each fetch shows the progress dialog, which its callback hides. All fetches use the loaded
	 * hub's id, so a hub must exist.
	 */
	private void getAddressForm() {
		showProgressDialog();
		String hubId = ApplicationLoader.getInstance().getHub().getId();
		ZensanexThreadManager.getAddressForm(hubId, getAddressFormCallback);
	}

	private void getPaymentMethods() {
		showProgressDialog();
		String hubId = ApplicationLoader.getInstance().getHub().getId();
		ZensanexThreadManager.getPaymentMethods(hubId, getPaymentMethodsCallback);
	}

	private void getShippingMethods() {
		showProgressDialog();
		String hubId = ApplicationLoader.getInstance().getHub().getId();
		ZensanexThreadManager.getShippingMethods(hubId, getShippingMethodsCallback);
	}

	private void getOrderInfo() {
		showProgressDialog();
		String hubId = ApplicationLoader.getInstance().getHub().getId();
		ZensanexThreadManager.getOrderInfo(hubId, getOrderInfoCallback);
	}

	private void placeOrder() {
		showProgressDialog();
		String hubId = ApplicationLoader.getInstance().getHub().getId();
		// A coin purchase with no shipping charge is sent with no payment method. With a shipping
		// charge, the card method pays the shipping, which matches the amount shown on the pay
		// button. The saved method itself stays, so a failed order can be paid again.
		PaymentMethod method = paymentMethod;
		if (isPayWithCoin &&
				(orderInfo.getShipping() == null || orderInfo.getShipping().getValue() == 0)) {
			method = null;
		}
		// placeOrderCallback handles the result. The state is not changed here.
		ZensanexThreadManager.placeOrder(hubId, method, placeOrderCallback);
	}

	/**
	 * Expects an array with the billing form at index 0 and the shipping form at index 1. Any
	 * failure sets ERROR, and the call back into processCheckout then only refreshes the views.
	 */
	private IThreadCallback	getAddressFormCallback		= new IThreadCallback() {
		@Override
		public void onFinish(Object result, ZensanexResponseType message) {
			hideProgressDialog();
			if (message == ZensanexResponseType.SUCCESS) {
				if (result != null) {
					AddressForm[] forms = (AddressForm[]) result;
					billingAddressForm = (BillingAddressForm) forms[0];
					shippingAddressForm = (ShippingAddressForm) forms[1];
				} else {
					showSimpleAlertDialog(getResources().getString(R.string.server_error_retry_or_contact_us));
					currentState = CHECKOUT_STATE.ERROR;
				}
			} else {
				apiErrorHandler(result, message);
				currentState = CHECKOUT_STATE.ERROR;
			}
			processCheckout();
		}
	};

	/**
	 * Keeps the first method whose id equals the fixed id and ignores all others. A list with no
	 * match is treated like a server error.
	 */
	private IThreadCallback	getPaymentMethodsCallback	= new IThreadCallback() {
		@Override
		public void onFinish(Object result, ZensanexResponseType message) {
			hideProgressDialog();
			if (message == ZensanexResponseType.SUCCESS) {
				if (result != null) {
					List<PaymentMethod> paymentMethods = (List<PaymentMethod>) result;
					for (PaymentMethod method : paymentMethods) {
						if (method != null && "cryozonic_stripe".equals(method.getId())) {
							paymentMethod = method;
							break;
						}
					}
					if (paymentMethod == null) {
						showSimpleAlertDialog(getResources().getString(R.string.server_error_retry_or_contact_us));
						currentState = CHECKOUT_STATE.ERROR;
					}
				} else {
					showSimpleAlertDialog(getResources().getString(R.string.server_error_retry_or_contact_us));
					currentState = CHECKOUT_STATE.ERROR;
				}
			} else {
				apiErrorHandler(result, message);
				currentState = CHECKOUT_STATE.ERROR;
			}
			processCheckout();
		}
	};

	/**
	 * Any failure sets ERROR. On success the state stays SHIPPING_STEP, and the next pass sees the
	 * cached methods and only refreshes the views.
	 */
	private IThreadCallback	getShippingMethodsCallback	= new IThreadCallback() {
		@Override
		public void onFinish(Object result, ZensanexResponseType message) {
			hideProgressDialog();
			if (message == ZensanexResponseType.SUCCESS) {
				if (result != null) {
					shippingMethods = (ShippingMethods) result;
				} else {
					showSimpleAlertDialog(getResources().getString(R.string.server_error_retry_or_contact_us));
					currentState = CHECKOUT_STATE.ERROR;
				}
			} else {
				apiErrorHandler(result, message);
				currentState = CHECKOUT_STATE.ERROR;
			}
			processCheckout();
		}
	};

	private IThreadCallback	getOrderInfoCallback		= new IThreadCallback() {
		@Override
		public void onFinish(Object result, ZensanexResponseType message) {
			hideProgressDialog();
			if (message == ZensanexResponseType.SUCCESS) {
				// A missing view also counts as a failure here, so no totals are kept once the
				// view is gone.
				if (result != null && fragmentView != null) {
					orderInfo = (OrderInfo) result;
				} else {
					showSimpleAlertDialog(getResources().getString(R.string.server_error_retry_or_contact_us));
					currentState = CHECKOUT_STATE.ERROR;
				}
			} else {
				apiErrorHandler(result, message);
				currentState = CHECKOUT_STATE.ERROR;
			}
			processCheckout();
		}
	};

	/**
	 * On success, this screen is popped and then the thank-you screen is pushed. On any failure,
	 * state and data stay as they are, so the pay button can be pressed again.
	 */
	private IThreadCallback	placeOrderCallback			= new IThreadCallback() {
		@Override
		public void onFinish(Object result, ZensanexResponseType message) {
			hideProgressDialog();
			if (message == ZensanexResponseType.SUCCESS) {
				if (result != null) {
					OrderStatusMessage checkout = (OrderStatusMessage) result;
					if (checkout.isSuccess()) {
						trackBuying(true);
						popFragment();
						pushFragment(ProductBuyThankYouFragment.newInstance(zensanexProduct, checkout));
					} else {
						showSimpleAlertDialog(checkout.getText());
						trackBuying(false);
					}
				} else {
					trackBuying(false);
					showSimpleAlertDialog(getResources().getString(R.string.server_error_retry_or_contact_us));
				}
			} else {
				apiErrorHandler(result, message);
			}
		}
	};

	/**
	 * A ZensanexErrors result shows its own message, and anything else shows the generic error title.
	 */
	public void apiErrorHandler(Object result, ZensanexResponseType message) {
		if (result instanceof ZensanexErrors) {
			showSimpleAlertDialog(((ZensanexErrors) result).getMessage());
		} else {
			showSimpleAlertDialog(getString(R.string.error_title));
		}
	}

	// Masks all but the last four digits of the card number
	private String encodeCCNumber(String creditCard) {
		StringBuilder encodedString = new StringBuilder();
		if (creditCard != null && !creditCard.isEmpty()) {
			// Writes one * per hidden character, with a space after every fourth. For example, 16
			// digits give "**** **** **** " followed by the last four. The input needs at least
			// four characters.
			for (int i = 1; i < creditCard.length() - 3; i++) {
				encodedString.append("*");
				if (i % 4 == 0) {
					encodedString.append(" ");
				}
			}
			encodedString.append(creditCard.substring(creditCard.length() - 4, creditCard.length()));
			System.out.println();
		}
		return encodedString.toString();
	}

	/**
	 * Both setters write the same flag. Whichever is called last decides whether the shipping
	 * section shows as available.
	 */
	public void setBillingAddressAppliableForShipping(boolean billingAddressAppliableForShipping) {
		isShippingAvailable = billingAddressAppliableForShipping;
	}

	public void setShippingAddressAppliableForShipping(boolean shippingAddressAppliableForShipping) {
		isShippingAvailable = shippingAddressAppliableForShipping;
	}

}
