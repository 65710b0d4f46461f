package com.ralreno.oncon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.activity.LoginActivity;
import com.ralreno.oncon.activity.TabMainActivity;
import com.ralreno.oncon.app.im.data.ImCore;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.service.SynService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Test steps from the app's start: log in through the real LoginActivity against the stub server
 * (accounts in stubs/server/data/users.json).
 */
public final class LoginSteps {
	public static final String USER = "zhangsan", PASSWORD = "zs123456";

	/** Opens the login screen, types account and password, taps login and waits for the outcome. */
	public static LoginActivity login(String user, String password) {
		return login(user, password, true);
	}

	/** As login; imAccepts: the IM server accepts the account, so the IM login it starts ends too. */
	public static LoginActivity login(String user, String password, boolean imAccepts) {
		if (ImCore.isInstanciated()) { // as after a restart: no IM session of an earlier test goes on
			ImData.getInstance().clear();
			AppUtil.exitIM();
		}
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_ES_username)).setText(user);
		((EditText) login.findViewById(R.id.login_ET_password)).setText(password);
		ShadowToast.reset();
		login.findViewById(R.id.login_TV_Btn_login).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		if (imAccepts && shadowOf(login).peekNextStartedActivity() != null) { // logged in: the IM login it started ends too
			waitFor(() -> ImCore.getInstance().getConnection().getConnectionStatus() == 0);
		}
		return login;
	}

	/** Logs in as USER and opens the main tabs the login started. */
	public static TabMainActivity loginToMain() {
		return loginToMain(USER, PASSWORD);
	}

	/** Logs in as the user and opens the main tabs the login started. */
	public static TabMainActivity loginToMain(String user, String password) {
		Intent main = shadowOf(login(user, password)).getNextStartedActivity();
		return Robolectric.buildActivity(TabMainActivity.class, main).setup().get();
	}

	/** Runs the contacts sync service that the login started (the account has a bound mobile). */
	public static SynService syncStartedAtLogin() {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(SynService.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildService(SynService.class, started).create().startCommand(0, 1).get();
	}

	/** Runs the main looper until done holds (the app's calls run on worker threads). */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
