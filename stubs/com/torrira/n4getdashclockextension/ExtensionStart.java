package com.torrira.n4getdashclockextension;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.torrira.n4get.receiver.ExtensionReceiver;

import net.nurik.roman.dashclock.DashClockHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Start command of the extension (not a test): under Robolectric it installs the packages named in
 * -Dinstalled (name:versionCode,...), lets the companion stand-in answer with -Dprotocol (1),
 * -Dunconfirmed and -Dsnoozing (0), plays DashClock for one update and prints what was published.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtensionStart {

	@Test
	public void start() throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		for (String installed : System.getProperty("installed", "").split(",")) {
			if (installed.isEmpty()) continue;
			String[] nameAndVersion = installed.split(":");
			DashClockHost.install(context, nameAndVersion[0], Integer.parseInt(nameAndVersion[1]));
		}
		ExtensionReceiver.register(context, Integer.getInteger("protocol", 1),
				Integer.getInteger("unconfirmed", 0), Integer.getInteger("snoozing", 0));

		DashClockHost host = new DashClockHost();
		host.bind(context);
		host.update(DashClockExtension.UPDATE_REASON_MANUAL);
		for (Intent sent : shadowOf(context).getBroadcastIntents()) {
			System.out.println("Broadcast: " + sent.getAction() + " to " + sent.getComponent() + " " + sent.getExtras());
		}
		host.print();
		host.destroy();
	}
}
