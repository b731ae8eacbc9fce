/*
 * Checks which card the extension publishes by binding it through DashClockHost, which records
 * each ExtensionData in order, and by letting ExtensionReceiver answer the statistics request.
 * Each test installs packages before updating, because the installed packages and their version
 * codes decide the card: missing companion, counted reminders, or a prompt to update. A test reads
 * the newest entry in host.published, where null means the extension hid itself.
 */
package com.torrira.n4getdashclockextension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import com.google.android.apps.dashclock.api.ExtensionData;
import com.torrira.n4get.receiver.ExtensionReceiver;

import net.nurik.roman.dashclock.DashClockHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class N4getDashClockExtensionTest {

	/**
	 * The extension registers its return receiver for this action when initialized, as the last
	 * test checks, and replies to it are what turn into published cards.
	 */
	private static final String RETURN = "com.torrira.n4getdashclockextension.RETURN_DASHCLOCK_STATISTICS";

	private final Application context = RuntimeEnvironment.getApplication();
	private final Resources res = context.getResources();
	/**
	 * Each test gets a fresh host, but published grows with every update within a test, so cards
	 * are looked up by position.
	 */
	private final DashClockHost host = new DashClockHost();

	/** binds the extension as DashClock does and asks it for one update */
	private ExtensionData update() throws Exception {
		// Binding initializes the extension with the host as the DashClock package, which must
		// happen before any update.
		host.bind(context);
		// Reason 0; update also idles the loopers, so a companion's reply has been handled by the
		// time it returns.
		host.update(0);
		// The newest entry is the card that came from the latest update.
		return host.published.get(host.published.size() - 1);
	}

	/** the card for a companion that answers with these numbers */
	private ExtensionData statistics(int protocol, int unconfirmed, int snoozing) throws Exception {
		// Version 20 is the lowest companion version that is not treated as missing, as the second
		// test shows.
		DashClockHost.install(context, "com.torrira.n4getpaid", 20);
		DashClockHost.install(context, "com.android.vending", 1);
		// Registering also grants the return permission, so the reply is accepted.
		ExtensionReceiver.register(context, protocol, unconfirmed, snoozing);
		return update();
	}

	@Test
	public void missingCompanionCardOpensDownloadPageOrStore() throws Exception {
		// Nothing is installed here, so the missing-companion card is published.
		ExtensionData card = update();
		assertTrue(card.visible());
		assertEquals(R.drawable.ic_stat_notify, card.icon());
		assertEquals(res.getString(R.string.status_missing), card.status());
		assertEquals(res.getString(R.string.expandedTitle_missing), card.expandedTitle());
		assertEquals(res.getString(R.string.expandedBody_missing), card.expandedBody());
		// Without the store package, the click goes to the download web page.
		assertEquals("http://vendor.example/n4getReminder/download", card.clickIntent().getDataString());

		DashClockHost.install(context, "com.android.vending", 1);
		host.update(0);
		// Index 1 is the second update's card, which now links to the free app's store page.
		assertEquals("market://details?id=com.torrira.n4getfree", host.published.get(1).clickIntent().getDataString());
	}

	@Test
	public void companionBelowVersion20CountsAsMissingAndThePaidOneWins() throws Exception {
		// At version 19 the companion still counts as missing.
		DashClockHost.install(context, "com.torrira.n4getfree", 19);
		assertEquals(res.getString(R.string.status_missing), update().status());

		DashClockHost.install(context, "com.torrira.n4getfree", 20);
		DashClockHost.install(context, "com.torrira.n4getpaid", 20);
		host.update(0);
		// Index 0 is the first broadcast the extension sent, its statistics request.
		Intent request = shadowOf(context).getBroadcastIntents().get(0);
		assertEquals("com.torrira.n4get.REQUEST_DASHCLOCK_STATISTICS", request.getAction());
		assertEquals(1, request.getIntExtra("N4GET_DASHCLOCK_EXTENSION_PROTOCOL_VERSION", 0));
		// With the free and paid apps both at version 20, the request goes only to the paid app's
		// receiver.
		assertEquals("com.torrira.n4getpaid/com.torrira.n4get.receiver.ExtensionReceiver",
				request.getComponent().flattenToString());
	}

	@Test
	public void statisticsCardShowsCountsAndOpensTheCompanion() throws Exception {
		ExtensionData card = statistics(1, 3, 2);
		// Status is the unconfirmed count, a newline, then the snoozing text; for 3 and 2 it is
		// "3", a line break, and the snoozing text with %d replaced by 2.
		assertEquals("3\n" + res.getString(R.string.status_snoozing_value).replace("%d", "2"), card.status());
		assertEquals(res.getQuantityString(R.plurals.open_reminder, 3, 3), card.expandedTitle());
		assertEquals(res.getQuantityString(R.plurals.snoozing_reminder, 2, 2), card.expandedBody());
		assertEquals("com.torrira.n4getpaid/com.torrira.n4get.gui.ListReminders",
				card.clickIntent().getComponent().flattenToString());
		assertEquals(0, card.clickIntent().getIntExtra("com.torrira.n4get.EVENT_EXTRA", -1));
	}

	@Test
	public void onlySnoozingRemindersHaveNoLeadingNewline() throws Exception {
		// With zero unconfirmed reminders, the count and the line break are dropped from the
		// status.
		assertEquals(res.getString(R.string.status_snoozing_value).replace("%d", "2"), statistics(1, 0, 2).status());
	}

	@Test
	public void noRemindersHideTheExtension() throws Exception {
		// Zero unconfirmed and zero snoozing leads to a null publish, which hides the card.
		assertNull(statistics(1, 0, 0));
	}

	@Test
	public void foreignOrIncompleteRepliesPublishNothing() throws Exception {
		host.bind(context);
		// from an app without the return permission, else it would hide the card
		context.sendBroadcast(new Intent(RETURN).putExtra("N4GET_DASHCLOCK_EXTENSION_PROTOCOL_VERSION", 1)
				.putExtra("RETURN_STATISTICS", true));
		shadowOf(context).grantPermissions("com.torrira.n4getdashclockextension.permission.RETURN_DASHCLOCK_STATISTICS");
		// Now the sender has the permission, but RETURN_STATISTICS is false.
		context.sendBroadcast(new Intent(RETURN).putExtra("N4GET_DASHCLOCK_EXTENSION_PROTOCOL_VERSION", 1)
				.putExtra("RETURN_STATISTICS", false));
		// This reply carries no extras at all.
		context.sendBroadcast(new Intent(RETURN));
		// The three broadcasts are delivered only once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(host.published.isEmpty());
	}

	@Test
	public void otherProtocolAsksToUpdateTheExtension() throws Exception {
		// The request carries protocol 1, so a reply with protocol 2 gives a card that sends the
		// user to the extension's own store page.
		ExtensionData card = statistics(2, 3, 2);
		assertEquals(res.getString(R.string.status_get_update), card.status());
		assertEquals(res.getString(R.string.expandedTitle_get_update), card.expandedTitle());
		assertEquals(res.getString(R.string.expandedBody_get_update), card.expandedBody());
		assertEquals("market://details?id=com.torrira.n4getdashclockextension", card.clickIntent().getDataString());
	}

	@Test
	public void initializeRegistersReturnReceiverAndDestroyUnregistersIt() throws Exception {
		host.bind(context);
		// The extension's return receiver is the first registered receiver.
		assertTrue(shadowOf(context).getRegisteredReceivers().get(0).getIntentFilter().hasAction(RETURN));
		host.destroy();
		assertTrue(shadowOf(context).getRegisteredReceivers().isEmpty());

		// never initialized, so nothing to unregister: onDestroy must not fail
		Robolectric.buildService(N4getDashClockExtension.class).create().destroy();
	}
}
