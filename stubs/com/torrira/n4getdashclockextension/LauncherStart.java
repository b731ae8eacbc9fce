package com.torrira.n4getdashclockextension;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/**
 * Start command of the launcher screen (not a test): under Robolectric it opens the app the way a
 * launcher does and prints the screen's title and its options menu.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("Screen: " + launch.getComponent().getClassName());
		System.out.println("Title: " + activity.getTitle());
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("Menu item: " + menu.getItem(i).getTitle());
		}
	}
}
