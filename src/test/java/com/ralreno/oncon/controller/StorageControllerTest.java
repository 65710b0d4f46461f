package com.ralreno.oncon.controller;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.StorageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageControllerTest {
	private final StorageController controller = new StorageController();

	private void storeFigures(String json) {
		MyApplication.getInstance().getSharedPreferences("oncon", Context.MODE_PRIVATE).edit()
				.putString("storage", json).commit();
	}

	@Test
	public void readsTheStoredFiguresAndWritesSpacesInKMG() {
		assertEquals(0, controller.getStorageData().space_total);

		storeFigures("{\"space_total\":2097152,\"space_unused\":1536,"
				+ "\"data\":[{\"name\":\"contacts\",\"space_used\":300,\"backup_time\":\"2024-05-01\"},{\"name\":\"sms\"}]}");
		StorageData data = controller.getStorageData();
		assertEquals("2G", controller.computeSpace(data.space_total));
		assertEquals("1.5M", controller.computeSpace(data.space_unused));
		assertEquals(2, data.subs.size());
		assertEquals("300K", controller.computeSpace(data.subs.get(0).space_used));
		assertEquals("2024-05-01", data.subs.get(0).backup_time);
		assertEquals(0, data.subs.get(1).space_used);

		// figures without a data list keep the totals read before the list
		storeFigures("{\"space_total\":4096}");
		data = controller.getStorageData();
		assertEquals("4M", controller.computeSpace(data.space_total));
		assertEquals(0, data.subs.size());
	}
}
