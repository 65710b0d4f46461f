/*
 * Checks the share dialog's two items: item 0 shares to a chat and item 1 to the timeline, which
 * is scene 0 and scene 1 in the started intent. Each step builds a new dialog, and each
 * installWeChat call changes which outcome the dialog produces.
 */
package com.ralreno.oncon.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Share2WeixinDialogTest {
	/**
	 * A plain Activity serves as the context and records the intents the dialog starts.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private void share(int which) {
		Share2WeixinDialog builder = new Share2WeixinDialog(activity);
		// The text and the path are sent joined: the text ends in a space, giving "Car A1 is at
		// the depot /sdcard/a1.jpg".
		builder.setShareContent("Car A1 is at the depot ", "/sdcard/a1.jpg", 0);
		AlertDialog dialog = builder.show();
		shadowOf(dialog).clickOnItem(which);
	}

	/**
	 * Installs the package com.tencent.mm, whose metadata carries the given SDK version.
	 */
	private void installWeChat(int sdkVersion) {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", sdkVersion);
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void sharesTheTextToAChatOrTheMomentsThatWeChatSupports() {
		// With the package not installed, the dialog shows a toast instead.
		share(0);
		assertEquals(activity.getString(R.string.share_wx_not_installed), ShadowToast.getTextOfLatestToast());

		// A version one below the timeline threshold: the timeline is refused, but a chat share
		// still starts.
		installWeChat(Constants.TIMELINE_SUPPORTED_VERSION - 1);
		share(1);
		assertEquals(activity.getString(R.string.share_wx_no_circle), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		share(0);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
		assertEquals("Car A1 is at the depot /sdcard/a1.jpg", sent.getStringExtra("text"));
		assertEquals(0, sent.getIntExtra("scene", -1));

		// At exactly the threshold, the timeline share starts with scene 1.
		installWeChat(Constants.TIMELINE_SUPPORTED_VERSION);
		share(1);
		assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("scene", -1));
	}
}
