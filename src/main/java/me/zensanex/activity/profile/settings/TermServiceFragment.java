/*
 * Displays terms of service loaded from the asset Terms.txt and rendered through Html.fromHtml,
 * under a custom action bar with a title and a back button. onCreate disables action bar overlay.
 * onCreateView builds the bar first and then the content. The back button pops through this
 * fragment's popFragment when it has a parent fragment, and through NavigationFragmentActivity
 * otherwise. prepareActionBar is public, so other code can reinstall the bar.
 */
package me.zensanex.activity.profile.settings;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import me.zensanex.R;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.navigation.NavigationFragmentActivity;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.util.AppUtil;

public class TermServiceFragment extends BaseFragment {
    public static String TAG = TermServiceFragment.class.getSimpleName();

    /**
     * Needs no arguments because all content comes from the asset.
     */
    public static TermServiceFragment newInstance() {
        final TermServiceFragment fragment = new TermServiceFragment();
        return fragment;
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View fragmentView = inflater.inflate(R.layout.terms_services_layout, container, false);

        TextView settingsTermsView = (TextView) fragmentView.findViewById(R.id.settingsTermsView);
        settingsTermsView.setTypeface(Fonts.helveticaNeue);
        settingsTermsView.setText(Html.fromHtml(getAgreement()));
        return fragmentView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment added without a view container gets no UI here, and the action bar is left
        // untouched.
        if(container == null) {
            return null;
        } else {
            // The bar is set up on each view creation, so returning to this screen restores its
            // title and back button.
            prepareActionBar(inflater);
            fragmentView = initView(inflater, container);
            return fragmentView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarOverlay(false);
    }

    /**
     * Loads the entire asset in one read, using available() as the size, and decodes it with the
     * default charset. initView treats the returned string as HTML.
     */
    private String getAgreement()  {
        String json = null;
        byte[] buffer = null;
        try {
            InputStream is = getActivity().getAssets().open("Terms.txt");
            int size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            is.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        json = new String(buffer);
        return json;
    }

    public void prepareActionBar(LayoutInflater inflater) {
        final FragmentActivity activity = getActivity();
        // Forces the options menu to be rebuilt for this screen.
        activity.invalidateOptionsMenu();

        final ActionBar actionBar = activity.getActionBar();
        if(actionBar != null) {
            // Hides the app icon so only the custom view occupies the bar.
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            // No parent is given because setCustomView attaches the view; attributes that need a
            // parent layout on the root are ignored.
            final View actionBarView = inflater.inflate(R.layout.terms_service_action_bar, null);
            // Only a nested instance gets the gradient background; otherwise the background from
            // terms_service_action_bar is kept.
            if (getParentFragment() != null) {
                if (!AppUtil.hasJellyBean()) {
                    actionBarView.setBackgroundDrawable(
                            Colors.getDiagonalGradient(
                                    Colors.RGB_to_ARGB(Colors.getColor(), 229),
                                    Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0
                            )
                    );
                } else {
                    actionBarView.setBackgroundDrawable(
                            Colors.getDiagonalGradient(
                                    Colors.RGB_to_ARGB(Colors.getColor(), 229),
                                    Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0
                            )
                    );
                }
            }

            final TextView actionBarTitleView = (TextView) actionBarView.findViewById(R.id.termsServiceTitle);
            final ImageButton backButton = (ImageButton) actionBarView.findViewById(R.id.termsServiceBackButton);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A nested fragment pops itself through its own popFragment; a top-level one
                    // relies on the host being a NavigationFragmentActivity, and the cast throws
                    // for other activities.
                    if (getParentFragment() != null) {
                        popFragment();
                    } else {
                        ((NavigationFragmentActivity) getActivity()).popFragment();
                    }
                }
            });

            // The title font is set after the listener; nothing is visible until setCustomView
            // installs the view.
            actionBarTitleView.setTypeface(Fonts.helveticaNeueLight);
            actionBar.setCustomView(actionBarView);
        }
    }

    @Override
    public String getTitle() {
        return getTitle(R.string.settings_account_terms_of_service);
    }

}
