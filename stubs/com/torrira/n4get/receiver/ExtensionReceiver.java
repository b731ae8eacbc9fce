package com.torrira.n4get.receiver;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the companion n4get Reminder app's receiver (not the real app): answers the
 * extension's statistics request with the protocol and counts it was given.
 */
public class ExtensionReceiver extends BroadcastReceiver {

	private final int protocol;
	private final int unconfirmed;
	private final int snoozing;

	private ExtensionReceiver(int protocol, int unconfirmed, int snoozing) {
		this.protocol = protocol;
		this.unconfirmed = unconfirmed;
		this.snoozing = snoozing;
	}

	/** registers the companion's receiver for the extension's statistics request */
	public static void register(Context context, int protocol, int unconfirmed, int snoozing) {
		// the companion holds the permission to answer
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				"com.torrira.n4getdashclockextension.permission.RETURN_DASHCLOCK_STATISTICS");
		context.registerReceiver(new ExtensionReceiver(protocol, unconfirmed, snoozing),
				new IntentFilter("com.torrira.n4get.REQUEST_DASHCLOCK_STATISTICS"));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		context.sendBroadcast(new Intent("com.torrira.n4getdashclockextension.RETURN_DASHCLOCK_STATISTICS")
				.putExtra("N4GET_DASHCLOCK_EXTENSION_PROTOCOL_VERSION", protocol)
				.putExtra("RETURN_STATISTICS", true)
				.putExtra("UNCONFIRMED_COUNT", unconfirmed)
				.putExtra("SNOOZING_COUNT", snoozing));
	}
}
