package com.ralreno.oncon.activity.chewutong;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralreno.oncon.data.AccountData;

import java.util.function.BooleanSupplier;

/** The signed-in account of the vehicle tests (stubs/server/data/users.json, corporation C001). */
final class FleetSteps {
	static final String USER = "zhangsan", CORP = "C001";

	/** What a login leaves behind: the account's name and corporation. */
	static void signIn() {
		AccountData.getInstance().setUsername(USER);
		AccountData.getInstance().setCorpNo(CORP);
	}

	/** Runs the main looper until done holds (the screens load on worker threads). */
	static void waitFor(BooleanSupplier done) {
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
