/*
 * Checks how StorageController reads the storage figures kept as JSON under "storage" in the
 * "oncon" preferences when fields are missing. Each test writes the JSON with storeFigures and
 * then reads it back through getStorageData.
 */
package com.ralreno.oncon.controller;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.StorageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stored storage figures that are missing or partly missing (the settings test shows full ones). */
@RunWith(RobolectricTestRunner.class)
public class StorageControllerTest {
	private final StorageController controller = new StorageController();

	/**
	 * commit() writes synchronously, so the next getStorageData call sees the new JSON.
	 */
	private void storeFigures(String json) {
		MyApplication.getInstance().getSharedPreferences("oncon", Context.MODE_PRIVATE).edit()
				.putString("storage", json).commit();
	}

	@Test
	public void missingFiguresReadAsNothing() {
		// Nothing is stored yet, so the total reads as 0 and is shown as "0K".
		assertEquals("0K", controller.computeSpace(controller.getStorageData().space_total));

		storeFigures("{\"space_total\":1024,\"data\":[{\"name\":\"SMS\"}]}");
		StorageData data = controller.getStorageData();
		// computeSpace treats the figure as kilobytes: 1024 is shown as "1M".
		assertEquals("1M", controller.computeSpace(data.space_total));
		assertEquals(0, data.space_unused);
		// A sub entry with only a name reads its used space as 0.
		assertEquals(0, data.subs.get(0).space_used);
		assertEquals("", data.subs.get(0).backup_time);

		// without a data list the totals read before it stay
		storeFigures("{\"space_total\":4096}");
		// With no data list, the sub list comes back empty.
		data = controller.getStorageData();
		assertEquals(4096, data.space_total);
		assertEquals(0, data.subs.size());
	}
}
