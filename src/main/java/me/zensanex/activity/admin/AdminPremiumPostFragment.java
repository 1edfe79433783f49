/*
 * Lets an admin set a coin price for a premium post, keeping the typed number in premiumValue and
 * writing it to a post in saveOptions. The start value comes from a "premiumValue" argument, or
 * from the coins of a "post" argument when that value is 0. The text watcher keeps premiumValue in
 * step with the field, capped at MAXIMUM_COINS.
 */
package me.zensanex.activity.admin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import me.zensanex.R;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.api.post.ZensanexPost;
import me.zensanex.core.Fonts;
import me.zensanex.core.util.AppUtil;

public class AdminPremiumPostFragment extends AdminAbstractFragment {
    private LinearLayout coinsContainer;
    private EditText coinsNumber;
    private int premiumValue;
    /**
     * The cap is below Integer.MAX_VALUE (2147483647), so typed values between the two still parse
     * and get clamped.
     */
    public static int MAXIMUM_COINS = 2000000000;
    public static AdminPremiumPostFragment newInstance() {
        return new AdminPremiumPostFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarOverlay(false);
        setHasOptionsMenu(false);
        ((HomeActivity) parentActivity).hideTabHost();
        // A missing "premiumValue" key reads as 0, which lets the post's coins be used instead.
        if(getArguments() != null) {
           premiumValue = getArguments().getInt("premiumValue");
            if(premiumValue == 0 && getArguments().containsKey("post")) {
                ZensanexPost post = getArguments().getParcelable("post");
                premiumValue = post.getCoins();
            }
        }
    }

    @Override
    public void saveOptions(ZensanexPost post) {
        if(post != null) {
            // Any value above 0 marks the post premium; 0 stores a non-premium post with 0 coins.
            post.setPremium(premiumValue > 0);
            post.setCoins(premiumValue);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.admin_premium_post, container, false);
        // The listener detaches itself on the first layout pass, using
        // removeOnGlobalLayoutListener from Jelly Bean on and the older
        // removeGlobalOnLayoutListener before that.
        fragmentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (AppUtil.hasJellyBean()) {
                    fragmentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    fragmentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        initView();
        return fragmentView;
    }

    private void initView() {
        coinsContainer = (LinearLayout) fragmentView.findViewById(R.id.coins_container);
        TextView enterText = (TextView) fragmentView.findViewById(R.id.admin_post_text);
        enterText.setTypeface(Fonts.helveticaNeue);
        coinsNumber = (EditText) fragmentView.findViewById(R.id.admin_post_coin_input);

        coinsNumber.setTypeface(Fonts.helveticaNeue);
        // With no price the field stays empty and shows 0 as a hint.
        if (premiumValue > 0) {
            coinsNumber.setText( "" + premiumValue);
        } else {
            coinsNumber.setHint("0");
        }
        coinsNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    try {
                        // Text above the cap is replaced by the cap and the cursor is moved to its
                        // end; that setText runs this watcher again, which then stores 2000000000
                        // through the else branch. Numbers past the int range, such as 3000000000,
                        // throw instead and end in the catch.
                        if (Integer.valueOf(editable.toString()) > MAXIMUM_COINS) {
                            coinsNumber.setText(String.valueOf(MAXIMUM_COINS));
                            coinsNumber.setSelection(coinsNumber.length());
                            premiumValue = MAXIMUM_COINS;
                        } else {
                            premiumValue = Integer.valueOf(editable.toString());
                        }
                    } catch (NumberFormatException e) {
                        premiumValue = 0;
                        // getString needs an attached fragment, so the toast is skipped once the
                        // fragment is detached; premiumValue is reset either way.
                        if (isAdded())
                            Toast.makeText(getActivity(), getString(R.string.invalid_value_of_coins), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Clearing the field means no price.
                    premiumValue = 0;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideKeyboard();
    }
}
