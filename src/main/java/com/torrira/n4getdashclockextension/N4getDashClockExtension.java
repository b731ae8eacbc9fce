package com.torrira.n4getdashclockextension;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;

/**
 * DashClock extension that asks the installed companion app for statistics by broadcast and
 * publishes what comes back through ReturnReceiver.
 */
public class N4getDashClockExtension extends DashClockExtension {

	public static final String PREF_NAME = "pref_name";

	private ReturnReceiver returnReceiver;

	private static final String TAG = "n4getReminder_DashClockExtension";
	private static final String EVENT_EXTRA = "com.torrira.n4get.EVENT_EXTRA";
	private static final int EVENT_SHOW_ALL = 0;

	private static boolean DEBUG_LOG = false;

	/**
	 * reads the debug flag and registers the return receiver if needed
	 */
	@Override
	protected void onInitialize(boolean isReconnect) {
		DEBUG_LOG = getResources().getBoolean(R.bool.DEBUG_LOG);
		// no Receiver for now, create one
		if (returnReceiver == null) {
			// Registering only when no receiver exists keeps a second receiver off the same
			// action.
			registerReturnReceiver();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// unregisterReceiver throws if this receiver was never registered, for example when DashClock
		// never initialized the extension; the catch keeps onDestroy from failing.
		try {
			unregisterReceiver(returnReceiver);
		} catch (Exception e) {
			if (DEBUG_LOG) Log.i(TAG,"Failed to unregister Receiver");
		}
		if (DEBUG_LOG) Log.i(TAG, "Unregistering returnReceiver");

	}

	/**
	 * request that dashclock gets an update
	 * 
	 * @param reason why the update is requested
	 */	
	@Override
	protected void onUpdateData(int reason) {
		// Null means neither package is installed at version code 20 or higher.
		String n4get_package = getinstalledN4getPackageName();

		// no Reminder installed OR update is needed so redirect to market/website
        if (n4get_package == null) {
            forceN4getUpdate();
        } else {
        	// Receiver already running?
        	if (returnReceiver == null) {
        		// no Receiver for now, create one
        		registerReturnReceiver();
        	}

        	// n4get Reminder update returnReceiver exists, so request an update from n4get Reminder
			// to publish statistics
        	Intent intent_request_intent = new Intent("com.torrira.n4get.REQUEST_DASHCLOCK_STATISTICS");
        	// The reply must carry this same protocol number, or onReceive shows the
        	// update-this-extension card.
        	intent_request_intent.putExtra("N4GET_DASHCLOCK_EXTENSION_PROTOCOL_VERSION", 1);
        	// The explicit component sends the request only to the package chosen above.
        	intent_request_intent.setComponent(new ComponentName(n4get_package,"com.torrira.n4get.receiver.ExtensionReceiver"));
        	sendBroadcast(intent_request_intent);
        	if (DEBUG_LOG) Log.i(TAG, "Requesting statistic data from n4get Reminder");
        }
	}

	/**
	 * creating a BroadcastReceiver for Events from n4get Reminder and registering it
	 * 
	 */
	private void registerReturnReceiver() {
		if (DEBUG_LOG) Log.i(TAG, "Registering Return Receiver");
		// prepare Broadcast Receiver
		IntentFilter intentFilter = new IntentFilter();
		// Replies arrive under this action; onReceive checks for the same string.
		intentFilter.addAction("com.torrira.n4getdashclockextension.RETURN_DASHCLOCK_STATISTICS");
		// register Receiver; senders need the manifest's signature permission
		returnReceiver = new ReturnReceiver();		
		registerReceiver(returnReceiver, intentFilter, "com.torrira.n4getdashclockextension.permission.RETURN_DASHCLOCK_STATISTICS", null);		
	}
	
	
	/**
	 * forcing DashClock to publish 'update this extension'
	 * 
	 */	
	private void forceExtensionUpdate() {
        // The click opens this extension's own store page when the store app is present, otherwise
        // a download page.
        publishUpdate(new ExtensionData()
            .visible(true)
            .icon(R.drawable.ic_stat_notify)
            .status(getResources().getString(R.string.status_get_update))
            .expandedTitle(getResources().getString(R.string.expandedTitle_get_update))
            .expandedBody(getResources().getString(R.string.expandedBody_get_update))
            .clickIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(isMarketInstalled() ? "market://details?id="
            		+ getPackageName() : "http://vendor.example/n4getReminder/download"))));
    }
	
	
	/**
	 * forcing DashClock to publish 'install or update n4get Reminder'
	 * 
	 */	
	private void forceN4getUpdate() {
        // The store link always points at the free package.
        publishUpdate(new ExtensionData()
            .visible(true)
            .icon(R.drawable.ic_stat_notify)
            .status(getResources().getString(R.string.status_missing))
            .expandedTitle(getResources().getString(R.string.expandedTitle_missing))
            .expandedBody(getResources().getString(R.string.expandedBody_missing))
            .clickIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(isMarketInstalled() ? 
            		"market://details?id=com.torrira.n4getfree" : "http://vendor.example/n4getReminder/download"))));
    }
	
	
	/**
	 * detecting installed n4get Reminder packages and preferring the paid one
	 * 
	 * @return returns installed package name (null if not present)
	 */		
	private String getinstalledN4getPackageName () {
		String package_name = null;

		// is n4get Reminder Paid Version installed?
		try {
			PackageManager pm = getPackageManager();
			// The paid package is checked first, so it wins when both are installed.
			package_name = "com.torrira.n4getpaid";

			ApplicationInfo ai = pm.getApplicationInfo(package_name, 0);
			PackageInfo pInfo = pm.getPackageInfo(package_name, 0);

			// Versions below 20 are treated as absent, so the user is shown the install-or-update
			// card.
			if ((ai != null) && (pInfo.versionCode >= 20)) {
				if (DEBUG_LOG) Log.i(TAG, "n4get Reminder Paid Version present");    
				return package_name;    
			}
		} catch (PackageManager.NameNotFoundException e) {
			if (DEBUG_LOG) Log.i(TAG, "n4get Reminder Paid Version not present"); 
		}

		// is n4get Reminder Free Version installed?
		try {
			PackageManager pm = getPackageManager();
			package_name = "com.torrira.n4getfree";

			ApplicationInfo ai = pm.getApplicationInfo(package_name, 0);
			PackageInfo pInfo = pm.getPackageInfo(package_name, 0);

			if ((ai != null) && (pInfo.versionCode >= 20))  {
				if (DEBUG_LOG) Log.i(TAG, "n4get Reminder Free Version present");    
				return package_name;
			}
		} catch (PackageManager.NameNotFoundException e) {
			if (DEBUG_LOG) Log.i(TAG, "n4get Reminder Free Version also not present");
		}
		return null;
	}

	
	/**
	 * detecting whether the Market App is installed
	 * 
	 * @return returns true if the Market App is present on the device
	 */		
	public boolean isMarketInstalled() {
		boolean package_installed = false;
		// is Market present on the device?
		try {
			PackageManager pm = getPackageManager();
			String package_name = "com.android.vending"; // Market package is not globally defined in SDK
			ApplicationInfo ai = pm.getApplicationInfo(package_name, 0);

			if (ai != null) {
				if (DEBUG_LOG) Log.i(TAG, "Market App is present");
				package_installed = true;    
			}
		} catch (Exception e) {
			if (DEBUG_LOG) Log.i(TAG, "Market App NOT present");
		}
		return package_installed;	
	}

	class ReturnReceiver extends BroadcastReceiver   {

		@Override
		public void onReceive(Context context, Intent intent)    {
			if (DEBUG_LOG) Log.i(TAG, "Received Broadcast");

			if (intent.getAction().equals("com.torrira.n4getdashclockextension.RETURN_DASHCLOCK_STATISTICS")) {
				if (DEBUG_LOG) Log.i(TAG,"Received Statistics from n4get Reminder");

				Bundle extras = intent.getExtras();
				// a reply without extras carries nothing to show
				if (extras == null) return;
				// check protocol version
				if (extras.getInt("N4GET_DASHCLOCK_EXTENSION_PROTOCOL_VERSION") != 1) {
					// different protocol version, the extension has to be updated first
					forceExtensionUpdate();
				} else {
					// Without RETURN_STATISTICS nothing is published and the card shown before
					// stays unchanged.
					if (extras.getBoolean("RETURN_STATISTICS")) {
						try {
							// decide if we have to update or not
							Resources res = context.getResources();
							// Bundle.getInt returns 0 for a missing key, so absent counts are
							// shown as nothing.
							int unconfirmed_count = extras.getInt("UNCONFIRMED_COUNT");
							int snooze_count = extras.getInt("SNOOZING_COUNT");
							String status = "";
							if (unconfirmed_count > 0) status = String.valueOf(unconfirmed_count);
							if (snooze_count > 0) {
								// Example: unconfirmed 3 and snoozing 2 give "3", a newline, then
								// the snoozing text with %d replaced by 2. With unconfirmed 0, the
								// snoozing text stands alone with no leading newline.
								status = status + (unconfirmed_count > 0 ? "\n" : "") + res.getString(R.string.status_snoozing_value).replace("%d", String.valueOf(snooze_count));
							}
							if (status.isEmpty()) {
								// nothing to show, so remove the extension from the view
								publishUpdate(null);
							} else {
								// something to show, so prepare statistics and provide a launch intent
								String expandedTitle = res.getQuantityString(R.plurals.open_reminder, unconfirmed_count, unconfirmed_count);
								String expandedBody = res.getQuantityString(R.plurals.snoozing_reminder, snooze_count, snooze_count);

								// Create an intent to show the UI
								Intent click_intent = new Intent(Intent.ACTION_MAIN);
								click_intent.setComponent(new ComponentName(getinstalledN4getPackageName(), "com.torrira.n4get.gui.ListReminders"));
								// tell n4get Reminder to show all reminders
								click_intent.putExtra(EVENT_EXTRA, EVENT_SHOW_ALL);

								// publish an Update for the Dashclock Extension
								publishUpdate(new ExtensionData()
									.visible(true)
									.icon(R.drawable.ic_stat_notify)
									.status(status)
									.expandedTitle(expandedTitle)
									.expandedBody(expandedBody)
									.clickIntent(click_intent));
								if (DEBUG_LOG) Log.i(TAG,"Dashclock update published");
							}
						} catch (Exception e){
							// This is logged even when DEBUG_LOG is off.
							e.printStackTrace();
							Log.e(TAG, "Error receiving statistic data from n4get Reminder");

						}
					}
				}
			}
		}
	}   
}
