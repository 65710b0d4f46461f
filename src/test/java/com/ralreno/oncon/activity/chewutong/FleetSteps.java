package com.ralreno.oncon.activity.chewutong;

import com.ralreno.oncon.data.AccountData;

/** The signed-in account of the vehicle tests (stubs/server/data/users.json, corporation C001). */
final class FleetSteps {
	static final String USER = "zhangsan", CORP = "C001";

	/** What a login leaves behind: the account's name and corporation. */
	static void signIn() {
		AccountData.getInstance().setUsername(USER);
		AccountData.getInstance().setCorpNo(CORP);
	}
}
