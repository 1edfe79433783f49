/*
 * Runs a camera QR scanner and sends each scanned code to the server through
 * ZensanexThreadManager.sendQRCode. A scan stops the camera. The reply then opens
 * QrWebViewFragment on a returned URL, closes this screen with a success alert, or shows an error
 * and restarts scanning. onResume and onPause pair up to start and stop the camera and to hide and
 * show the home tab bar, and the qrActivationListener handed to the web fragment closes this
 * scanner when that flow completes.
 */
package me.zensanex.activity.profile.qr;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import eu.livotov.zxscan.ScannerView;

import me.zensanex.R;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.settings.ZensanexQRResponse;
import me.zensanex.core.Fonts;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

public class QrCodeFragment extends BaseFragment {
    private static final String TAG = QrCodeFragment.class.getSimpleName();

    private ScannerView scannerView;
    private TextView infoTextView;

    private QrActivationListener qrActivationListener;

    /**
     * Takes no arguments; all state is built in onCreateView.
     */
    public static QrCodeFragment newInstance() {
        QrCodeFragment fragment = new QrCodeFragment();

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Sets up the custom action bar before inflating, through parentActivity from
        // BaseFragment.
        prepareActionBar(inflater);
        fragmentView = inflater.inflate(R.layout.qr_code_layout, container, false);

        scannerView = (ScannerView) fragmentView.findViewById(R.id.scannerView);
        scannerView.setHudImageResource(R.drawable.qr_frame);
        try {
            // Starts the camera only if it is not already streaming; a RuntimeException from the
            // camera is logged to Crashlytics and the scanner stopped, so the screen still opens.
            if (!scannerView.getCamera().isStreaming()) {
                scannerView.startScanner();
            }
        } catch (RuntimeException e) {
            Crashlytics.logException(e);
            scannerView.stopScanner();
        }

        // Created per view and passed to the web fragment: onComplete pops this scanner, while
        // onError does nothing.
        qrActivationListener = new QrActivationListener() {
            @Override
            public void onComplete() {
                Logger.i(TAG, "onComplete");
                popFragment();
            }

            @Override
            public void onError() {

            }
        };

        scannerView.setScannerViewEventListener(new ScannerView.ScannerViewEventListener() {
            @Override
            public boolean onCodeScanned(String data) {
                // Stopping first keeps further codes from being reported while this one is still
                // being sent.
                if (scannerView != null && isAdded()) {
                    scannerView.stopScanner();
                }

                ZensanexThreadManager.sendQRCode(data, new IThreadCallback() {
                    @Override
                    public void onFinish(Object data, ZensanexResponseType message) {
                        // A reply that arrives after the scanner was closed is dropped: getString and
                        // the navigation need an attached fragment.
                        if (!isAdded()) {
                            return;
                        }
                        switch (message) {
                            case SUCCESS:
                                // A redirect response opens the web fragment on its URL with the
                                // listener attached; any other response closes the scanner and
                                // shows the success alert. Success data of another type shows
                                // nothing and leaves the camera stopped.
                                if (data != null && data instanceof ZensanexQRResponse) {
                                    if (((ZensanexQRResponse) data).isRedirect()) {
                                        QrWebViewFragment fragment = QrWebViewFragment.newInstance(getString(R.string.qr_title_web), ((ZensanexQRResponse) data).getUrl());
                                        fragment.setListener(qrActivationListener);
                                        pushFragment(fragment);
                                    } else {
                                        popFragment();
                                        showAlertDialogWithoutTitle(getString(R.string.qr_success_dialog));
                                    }
                                }
                                break;
                            case FAIL:
                                if (data != null && data instanceof ZensanexErrors) {
                                    // Error id 392 shows the app's own QR error text; any other id
                                    // goes through the ZensanexErrors overload.
                                    if (((ZensanexErrors) data).getId() == 392) {
                                        showAlertDialog(getString(R.string.qr_error_dialog));
                                    } else {
                                        showAlertDialog((ZensanexErrors) data);
                                    }
                                }

                                // After a failure, scanning resumes so another code can be tried,
                                // while the screen shows; else onResume restarts it.
                                if (scannerView != null && isResumed()) {
                                    scannerView.startScanner();
                                }
                                break;
                            // Without a connection a popup is shown, and the scanner restarts
                            // under the same isResumed check as for FAIL.
                            case NO_CONNECTION:
                                showNoInternetConnectionPopup();

                                if (scannerView != null && isResumed()) {
                                    scannerView.startScanner();
                                }
                                break;
                        }
                    }
                });

                return false;
            }
        });

        // The hint is a string resource with HTML markup, rendered through Html.fromHtml.
        infoTextView = (TextView) fragmentView.findViewById(R.id.infoTextView);
        infoTextView.setTypeface(Fonts.helveticaNeueLight);
        infoTextView.setText(Html.fromHtml(getString(R.string.qr_scan_text)));

        return fragmentView;
    }

    /**
     * Stops the camera when the screen leaves the front and gives the tab bar back to
     * HomeActivity; an activity of another type is left alone.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (scannerView != null) {
            scannerView.stopScanner();
        }

        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).showTabHost();
        }
    }

    /**
     * Mirror of onPause: hides the tab bar and restarts the camera if it is not streaming.
     * scannerView is null until onCreateView runs, which the check covers, and a camera failure
     * here is only printed.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).hideTabHost();
        }

        if (scannerView != null && !scannerView.getCamera().isStreaming()) {
            try {
                scannerView.startScanner();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the action bar with a custom view that has no home icon or background, whose cancel
     * text closes this screen; nothing happens without an action bar.
     */
    private void prepareActionBar(LayoutInflater inflater) {
        ActionBar actionBar = parentActivity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(null);

            View customActionBar = inflater.inflate(R.layout.qr_action_bar_layout, null);

            TextView cancelTextView = (TextView) customActionBar.findViewById(R.id.cancelTextView);
            cancelTextView.setTypeface(Fonts.helveticaNeueLight);

            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popFragment();
                }
            });

            TextView titleTextView = (TextView) customActionBar.findViewById(R.id.titleTextView);
            titleTextView.setTypeface(Fonts.helveticaNeueLight);

            actionBar.setCustomView(customActionBar);
        }
    }
}
