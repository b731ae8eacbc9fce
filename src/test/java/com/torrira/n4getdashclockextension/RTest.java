package com.torrira.n4getdashclockextension;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RTest {

	/** R.java is kept by hand: each of its ids must name the resource that aapt built under it. */
	@Test
	public void everyIdNamesItsResource() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				assertEquals("com.torrira.n4getdashclockextension:" + type.getSimpleName() + "/" + field.getName(),
						res.getResourceName(field.getInt(null)));
			}
		}
	}
}
