/*
 * Builds an intent, drives the activity through Robolectric's create, start and resume with native
 * graphics so drawing makes real pixels, and lets queued main-looper work run. It then draws the
 * window's decor view into an ARGB bitmap and saves it as PNG.
 */
package com.ralreno.chewutong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's host part (start.sh): opens the manifest's launcher, or the screen named by
 * -Dstart.screen with the string extras -Dstart.extras=key=value,..., and writes
 * target/screen.png. Not part of the test suite (its name does not match the test patterns).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

	@Test
	public void openAndCapture() throws Exception {
		// An empty property takes the launcher path; otherwise the value must be a fully qualified
		// activity class name, or Class.forName throws.
		String screen = System.getProperty("start.screen", "");
		Intent intent;
		if (screen.isEmpty()) {
			String pkg = RuntimeEnvironment.getApplication().getPackageName();
			intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		} else {
			intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(screen));
		}
		// Each pair is split at its first '=', so "a=b=c" gives key "a" and value "b=c"; pairs
		// without '=' are skipped, including the single empty string an unset property gives.
		// Every extra is a string.
		for (String pair : System.getProperty("start.extras", "").split(",")) {
			if (pair.contains("=")) intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		// The class is read from the intent's component in both branches, so the launcher intent
		// must name a component.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Runs posted tasks so the screen's content is in place before the capture.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a width or height of zero makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screen.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("screen " + cls.getName() + " written to " + out.getAbsolutePath());
	}
}
