/*
 * Shows a non-cancelable rate-this-app dialog with three choices, each recording a preference. It
 * first checks whether any installed activity handles a market: URI. If one does, the store link
 * uses the market: scheme; otherwise it falls back to the web store URL. Only "Rate now" opens the
 * store.
 */
package me.zensanex.activity.popup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import java.util.Date;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.profile.settings.PreferenceManager;

public class RateAppAlertDialog {

    public static void show(final FragmentActivity activity) {
        Intent goToMarket = null;
        String appPackageName = activity.getPackageName();
        // A probe intent used only to check whether a market: handler exists; it is never started.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=dummy"));
        PackageManager manager = activity.getPackageManager();
        List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);
        // An empty list means no app handles market: URIs, so the http store page is used instead.
        if (list.size() > 0) {
            goToMarket = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName));
        } else {
            goToMarket = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("http://play.google.com/store/apps/details?id="
                            + appPackageName));
        }
        // Copied into a final local so the anonymous listener can capture it.
        final Intent finalGoToMarket = goToMarket;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.rate_app_long_message))
                .setIcon(R.drawable.ic_launcher)
                .setTitle(activity.getString(R.string.rate_app))
                .setPositiveButton(activity.getString(R.string.rate_now),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Saved before startActivity, so the flag is set even if leaving
                                // for the store interrupts this activity.
                                PreferenceManager.savePreference("rate_switcher", true);
                                activity.startActivity(finalGoToMarket);
                                dialog.dismiss();
                            }
                        }
                )
                .setNeutralButton(activity.getString(R.string.later), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "Later" resets views_counter to 1 and stores the current time in
                        // milliseconds as rate_previous_show.
                        PreferenceManager.savePreference("views_counter", 1);
                        PreferenceManager.savePreference("rate_previous_show", new Date().getTime());
                        dialog.dismiss();
                    }

                })
                .setNegativeButton(activity.getString(R.string.dont_rate),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Sets the same rate_switcher flag as "Rate now" but opens
                                // nothing.
                                PreferenceManager.savePreference("rate_switcher", true);
                                dialog.dismiss();
                            }
                        });
        Dialog rateDialog = builder.create();
        // The dialog cannot be cancelled with back or by an outside tap, so one of the three
        // buttons must be chosen.
        rateDialog.setCancelable(false);
        rateDialog.show();
    }
}
