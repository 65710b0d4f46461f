/*
 * Checks that typing a theme and tapping the title bar's right button finishes
 * ShareAddThemeActivity with RESULT_OK and the typed text under the "theme" extra.
 */
package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.ralreno.chewutong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareAddThemeActivityTest {

	@Test
	public void theTypedThemeGoesBackToTheCaller() {
		ShareAddThemeActivity add = Robolectric.buildActivity(ShareAddThemeActivity.class).setup().get();
		((EditText) add.findViewById(R.id.add_theme_et)).setText("Depot open day");
		// The title bar's right button is the confirm action that returns the text to the caller.
		add.findViewById(R.id.common_title_TV_right).performClick();
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertEquals("Depot open day", shadowOf(add).getResultIntent().getStringExtra("theme"));
	}
}
