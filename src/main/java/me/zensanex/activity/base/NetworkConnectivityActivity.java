/*
 * Base activity for screens in the navigation stack. It hides the action bar's home, up and title
 * elements. It also tells ApplicationLoader when the activity comes to the foreground and when it
 * leaves. A single ConnectionChangeReceiver is created in onCreate and reused on every resume and
 * pause.
 */
package me.zensanex.activity.base;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import me.zensanex.activity.navigation.NavigationFragmentActivity;
import me.zensanex.connection.ConnectionChangeReceiver;
import me.zensanex.core.ApplicationLoader;

/**
 * Base activity that registers a broadcast receiver for changes in network
 * connection in onResume and unregisters it in onPause.
 */

public class NetworkConnectivityActivity extends NavigationFragmentActivity {

	private static final String TAG = NetworkConnectivityActivity.class.getSimpleName();
	private BroadcastReceiver mBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is created once per activity instance, so each onResume registers the same
		// object and onPause removes it again.
		mBroadcastReceiver = new ConnectionChangeReceiver(this);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mBroadcastReceiver, intentFilter);
		// ApplicationLoader is told about the resume after the receiver is registered; onPause
		// reports the pause before unregistering, mirroring this order.
		ApplicationLoader.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ApplicationLoader.activityPaused();
		// unregisterReceiver throws if this receiver is not currently registered, so the exception
		// is caught to keep onPause from failing.
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException e) {
			// receiver was not registered
		}
	}

}
