/*
 * Starts the launcher activity under Robolectric and checks what the user sees first: the layout's
 * padding, the app-name title, an action bar, and an options menu holding only the settings item.
 * The menu is built by calling onCreateOptionsMenu directly on a RoboMenu.
 */
package com.torrira.n4getdashclockextension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class N4getDashClockMainActivityTest {

	@Test
	public void startsWithItsLayoutAndSettingsMenu() {
		// setupActivity runs the lifecycle through resume, so the content view and action bar
		// already exist.
		N4getDashClockMainActivity activity = Robolectric.setupActivity(N4getDashClockMainActivity.class);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin),
				content.getChildAt(0).getPaddingLeft());
		assertEquals(activity.getString(R.string.app_name), activity.getTitle());
		assertNotNull(activity.getActionBar());

		// the activity doesn't call super, so Robolectric keeps no options menu of its own
		RoboMenu menu = new RoboMenu(activity);
		// A true return means the menu is to be shown.
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals(1, menu.size());
		assertEquals(R.id.action_settings, menu.getItem(0).getItemId());
		assertEquals(activity.getString(R.string.action_settings), menu.getItem(0).getTitle());
	}
}
