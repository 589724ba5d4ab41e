/*
 * Opens the about screen and checks its title, version text and a single app-name label, and that
 * the back image finishes the activity.
 */
package com.ralnoro.sprb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ralnoro.sprb.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutMeActivityTest {

	@Test
	public void showsTheAppNameAndVersion() {
		AboutMeActivity a = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
		assertEquals(a.getString(R.string.about_me), ((TextView) a.findViewById(R.id.actionbar_title)).getText().toString());
		assertEquals("版本 1.0", ((TextView) a.findViewById(R.id.version_tv)).getText().toString());
		ArrayList<View> shown = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case, so
		// exactly one view in the action bar may carry the app name.
		a.findViewById(R.id.actionbar_content).findViewsWithText(shown, a.getString(R.string.app_name), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());
		a.findViewById(R.id.left_image).performClick();
		assertTrue(a.isFinishing());
	}
}
