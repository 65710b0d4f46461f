package com.ralreno.oncon.activity.chewutong;

import static org.junit.Assert.assertEquals;

import com.ralreno.oncon.LoginSteps;
import com.ralreno.oncon.data.AccountData;

import java.util.function.BooleanSupplier;

/** The signed-in account of the vehicle tests (stubs/server/data/users.json, corporation C001). */
final class FleetSteps {
	static final String USER = LoginSteps.USER, CORP = "C001";

	/** The start: log in through the login screen, which leaves the account's name and corporation. */
	static void signIn() {
		LoginSteps.login(USER, LoginSteps.PASSWORD);
		assertEquals(CORP, AccountData.getInstance().getCorpNo());
	}

	/** Runs the main looper until done holds (the screens load on worker threads). */
	static void waitFor(BooleanSupplier done) {
		LoginSteps.waitFor(done);
	}
}
