package com.ralreno.oncon.data;

/** An account; getInstance() is the one signed in now. */
public class AccountData extends AccountDataStruct {
	private static final long serialVersionUID = 1L;
	private static final AccountData current = new AccountData();

	public static AccountData getInstance() {
		return current;
	}

	/** Forgets the signed-in account. */
	public void clearCurrAcc() {
		copy(new AccountDataStruct());
	}
}
