/*
 * Shows a privacy policy read from the bundled asset Privacy.txt as HTML-formatted text, under a
 * custom action bar that holds a title and a back button. onCreate turns off action bar overlay.
 * onCreateView installs the action bar and then inflates the content, and returns no view when
 * there is no container. The back button calls this fragment's popFragment when it is nested in a
 * parent fragment, otherwise the popFragment of the NavigationFragmentActivity host.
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

public class PrivacyPolicyFragment extends BaseFragment {
    public static String TAG = PrivacyPolicyFragment.class.getSimpleName();

    /**
     * Takes no arguments; the text comes only from the asset, so every instance shows the same
     * content.
     */
    public static PrivacyPolicyFragment newInstance() {
        PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();
        return fragment;
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View fragmentView = inflater.inflate(R.layout.privacy_policy_layout, container, false);

        TextView privacyText = (TextView) fragmentView.findViewById(R.id.textPrivacyPolicy);
        privacyText.setTypeface(Fonts.helveticaNeue);
        privacyText.setText(Html.fromHtml(displayText()));


        return fragmentView;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container there is nowhere to attach the layout, so neither the action bar nor
        // the content is built.
        if(container == null) {
            return null;
        } else {
            // Runs on every view creation, so the custom bar is reinstalled each time the view is
            // recreated, not only the first time.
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

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads the whole asset into a byte array sized by available() and decodes it with the
     * platform default charset. initView hands the result to Html.fromHtml, so markup in the file
     * is rendered.
     */
    private String displayText()  {
        String json = null;
        byte[] buffer = null;
        try {
            InputStream is = getActivity().getAssets().open("Privacy.txt");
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

    private void prepareActionBar(LayoutInflater inflater) {

        final FragmentActivity activity = getActivity();
        // Makes the activity rebuild its options menu for this screen.
        activity.invalidateOptionsMenu();


        final ActionBar actionBar = activity.getActionBar();
        if(actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false); //disable home app icon
            actionBar.setDisplayShowCustomEnabled(true);

            // Inflated with a null parent because setCustomView attaches it, so layout params on
            // the XML root are not applied.
            final View actionBarView = inflater.inflate(R.layout.privacy_policy_action_bar, null);

            // The gradient background is applied only when the fragment is nested in a parent
            // fragment; a top-level instance keeps the layout's own background.
            if (getParentFragment() != null) {
                if (!AppUtil.hasJellyBean()) {
                    actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
                } else {
                    actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
                }
            }


            final TextView actionBarTitleView = (TextView) actionBarView.findViewById(R.id.privacyPolicyTitle);


            final ImageButton backButton = (ImageButton) actionBarView.findViewById(R.id.privacyPolicyBackButton);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When not nested, the host activity is cast to NavigationFragmentActivity,
                    // and the cast throws ClassCastException under any other activity.
                    if(getParentFragment() != null) {
                        popFragment();
                    } else {
                        ((NavigationFragmentActivity) getActivity()).popFragment();
                    }

                }
            });

            actionBarTitleView.setTypeface(Fonts.helveticaNeueLight);
            actionBar.setCustomView(actionBarView);
        }
    }

    @Override
    public String getTitle() {
        return getTitle(R.string.settings_account_privacy_policy);
    }

}
