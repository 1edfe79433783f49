/*
 * Shows a confirmation message with an OK button and installs a custom action bar with a back
 * button and title. Both buttons pop this fragment through the same listener.
 */
package me.zensanex.activity.login;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;

/**
 * Tells the user that the email link was confirmed. Pushed over the current screen of Home or
 * Login; back and OK both close it.
 */
public class EmailConfirmedFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarOverlay(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, since the framework attaches the returned
        // view.
        fragmentView = inflater.inflate(R.layout.email_confirmed_layout, container, false);

        TextView message = (TextView) fragmentView.findViewById(R.id.emailConfirmedText);
        message.setTypeface(Fonts.helveticaNeueLight);

        Button okButton = (Button) fragmentView.findViewById(R.id.emailConfirmedOkButton);
        okButton.setTypeface(Fonts.helveticaNeue);
        okButton.setOnClickListener(closeListener);

        prepareActionBar(inflater);
        return fragmentView;
    }

    private void prepareActionBar(LayoutInflater inflater) {
        // When the activity has no action bar nothing is changed here, and OK still closes the
        // screen.
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            View actionBarView = inflater.inflate(R.layout.default_action_bar, null);
            actionBarView.setBackgroundColor(Colors.getColor());

            ImageButton backButton = (ImageButton) actionBarView.findViewById(R.id.backButton);
            // Made visible explicitly and wired to the same close action as OK.
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(closeListener);

            TextView titleView = (TextView) actionBarView.findViewById(R.id.default_title);
            titleView.setTypeface(Fonts.helveticaNeueLight);
            titleView.setText(getTitle());

            actionBar.setCustomView(actionBarView);
        }
    }

    /**
     * Field initialisers run at construction, so the listener exists before onCreateView hands it
     * to the buttons.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popFragment();
        }
    };

    @Override
    public String getTitle() {
        // Also used as the action bar title.
        return getTitle(R.string.confirmation);
    }
}
