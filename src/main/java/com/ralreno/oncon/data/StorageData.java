package com.ralreno.oncon.data;

import java.util.ArrayList;

/**
 * The account's storage: total and unused space (KB) and the use of each backed-up kind.
 */
public class StorageData {
	public int space_total;
	public int space_unused;
	public ArrayList<StorageSubData> subs = new ArrayList<StorageSubData>();
}
