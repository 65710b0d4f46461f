/*
 * Tests for Settings, About and Help, reached from the more tab through open. open taps a view,
 * checks which screen the started intent names, and builds that screen from the intent. publish
 * posts a version to the stub update server, so each About test sets what the server offers before
 * it taps the check button. The check runs in the background, so the tests poll with
 * LoginSteps.waitFor for an update broadcast or a toast.
 */
package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.LoginSteps;
import com.ralreno.oncon.application.MyApplication;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings, About (version and update check against the stub update server) and Help, from the more tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

	/** Taps view on screen and builds the screen that the tap started. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Activity screen, int view, Class<T> expected) {
		screen.findViewById(view).performClick();
		// Consumes the recorded intent, so each tap's intent is read exactly once.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return (T) Robolectric.buildActivity(expected, next).setup().get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static AboutActivity about() {
		SettingActivity settings = open(MoreTabTest.moreTab().get(), R.id.more_setting, SettingActivity.class);
		return open(settings, R.id.setting_about, AboutActivity.class);
	}

	/** The maker publishes a version on the stub update server. */
	private static void publish(String version) throws Exception {
		// The server's base URL comes from the chewutong.server system property, which must be set
		// for these tests.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("chewutong.server") + "/update/publish").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("{\"version\":\"" + version + "\"}").getBytes("UTF-8"));
		}
		// A 200 reply confirms that the server now offers this version.
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void settingsOpenFromTheMoreTab() {
		SettingActivity settings = open(MoreTabTest.moreTab().get(), R.id.more_setting, SettingActivity.class);
		assertTrue(settings.findViewById(R.id.setting_about).isShown());
	}

	@Test
	public void storageUseIsShownAsTheControllerComputesIt() {
		MoreActivity more = MoreTabTest.moreTab().get();
		// The storage figures are saved before settings opens, so the screen reads them as it is
		// created. They are in kilobytes: 2097152 K is 2048 M, shown as 2G; 1536 K is 1.5M; 300
		// stays 300K.
		MyApplication.getInstance().getSharedPreferences("oncon", Context.MODE_PRIVATE).edit().putString("storage",
				"{\"space_total\":2097152,\"space_unused\":1536,\"data\":[{\"name\":\"Contacts\",\"space_used\":300}]}").commit();
		SettingActivity settings = open(more, R.id.more_setting, SettingActivity.class);
		assertEquals("Storage: 2G in all, 1.5M free\nContacts: 300K", text(settings, R.id.setting_storage));
	}

	@Test
	public void aboutShowsTheVersionAndANewerOneIsOfferedAndFetched() throws Exception {
		// The server offers 1.0.1 while the app reports 1.0.0, so an update is expected.
		publish("1.0.1");
		final AboutActivity about = about();
		assertEquals("Version 1.0.0", text(about, R.id.about_TV_softver));
		about.findViewById(R.id.more_checkVersionBtn).performClick();
		LoginSteps.waitFor(() -> !offers().isEmpty());
		Intent offer = offers().get(0);
		assertTrue(offer.getStringExtra("url").endsWith("/update/chewutong-1.0.1.apk"));
		// The local path is the version followed by the file name, inside an apk folder.
		assertTrue(offer.getStringExtra("localFilePath").endsWith("apk/1.0.1chewutong-1.0.1.apk"));
		// the update receiver fetches the package and offers it for install
		LoginSteps.waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
		assertEquals("application/vnd.android.package-archive", shadowOf(about).getNextStartedActivity().getType());
	}

	private static List<Intent> offers() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Keeps only the update broadcasts and drops every other recorded broadcast.
		sent.removeIf(i -> !AboutActivity.ACTION_APPUPDATE.equals(i.getAction()));
		return sent;
	}

	@Test
	public void aboutSaysTheAppIsCurrentWhenTheServerHoldsTheSameVersion() throws Exception {
		publish("1.0.0");
		AboutActivity about = about();
		// Resetting first means the wait below can only see the toast from this check.
		ShadowToast.reset();
		about.findViewById(R.id.more_checkVersionBtn).performClick();
		LoginSteps.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(about.getString(R.string.update_noupdate),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.info_toast_text)).getText().toString());
		// When the versions match, no update broadcast is sent.
		assertTrue(offers().isEmpty());
	}

	@Test
	public void helpOpensFromAbout() {
		HelpActivity help = open(about(), R.id.more_help, HelpActivity.class);
		assertEquals(help.getString(R.string.help_content), ((TextView) help.findViewById(R.id.help_text)).getText().toString());
	}
}
