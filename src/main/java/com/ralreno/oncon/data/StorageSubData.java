package com.ralreno.oncon.data;

/**
 * One backed-up kind in the storage: its name, space used (KB), last backup time and sort key.
 */
public class StorageSubData {
	public String name;
	public int space_used;
	public String backup_time;
	public String order_by;
}
