/*
 * An activity that shows one fragment at a time in navigationContentView, using the support
 * fragment manager's back stack. Push, pop and set-root work on that stack. Back pops normally
 * while more than one entry exists; on the last entry it asks for confirmation and finishes only
 * on OK. The action bar's home, title and up are turned off at creation, and the bar can be hidden
 * or shown later.
 */
package me.zensanex.activity.navigation;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;

import me.zensanex.R;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;

public class NavigationFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        setContentView(R.layout.navigation_layout);
    }

    public void pushFragment(Fragment f) {
        // The back stack name defaults to the fragment's simple class name.
        pushFragment(f, f.getClass().getSimpleName());
    }

    public void pushFragment(Fragment f, String tag) {
        // Nothing happens for a null fragment or a finishing activity. commit() throws
        // IllegalStateException once the state has been saved; here that is caught and logged.
        if (f != null && !isFinishing()) {
            try {
                getSupportFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(tag)
                        .replace(R.id.navigationContentView, f).commit();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    public void popFragment() {
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public void setRootFragment(Fragment rootFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // This clears the whole back stack and then adds the root as its own entry. The pop is
        // queued before the add, so the new root shows alone.
        fragmentManager.popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction()
                .add(R.id.navigationContentView, rootFragment)
                .addToBackStack(rootFragment.getClass().getSimpleName())
                .commit();
    }

    public void setActionBarHidden(boolean hidden) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            if (hidden)
                actionBar.hide();
            else
                actionBar.show();
        }
    }

    @Override
    public void onBackPressed() {
        // With the root plus one pushed fragment (count 2), back pops as usual. With only the root
        // (count 1), or with no entries at all, the exit alert is shown instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            showExitAlert();
        }
    }

    private void showExitAlert() {
        PopupAlertDialogBuilder.show(
                PopupAlertDialog.OK_CANCEL_DIALOG_TYPE,
                getString(R.string.home_exit_alert_title),
                getString(R.string.home_exit_alert_message),
                this,
                new PopupAlertDialog.PopupAlertDialogListener() {
                    @Override
                    public void onListen(int id) {
                        // Only OK finishes the activity; any other button id just closes the
                        // alert.
                        switch (id) {
                            case PopupAlertDialog.OK: {
                                finish();
                                break;
                            }
                        }
                    }
                }, getString(R.string.home_exit_alert_yes), getString(R.string.home_exit_alert_no));

    }

}
