package com.ralreno.oncon.application;

import static org.junit.Assert.assertEquals;

import com.ralreno.oncon.net.NetInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start's setting points every server address at the stub server and keeps each path. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest {

	@Test
	public void addressesFollowTheSettingWithTheirPaths() {
		String base = System.getProperty("chewutong.server");
		assertEquals(base + "/vehicle/httpServer", NetInterface.CAR_MANAGE_BASEURL);
		assertEquals(base + "/apis", NetInterface.address_new2);
		assertEquals(base + "/plugins/contacts/apis", NetInterface.address2);
		assertEquals(base + "/", NetInterface.FASTFDS_HTTP_DOWNLOAD_URL);
		// applying it again (a new application in the same process) changes nothing
		MyApplication.applyServerSetting(base + "/");
		assertEquals(base + "/vehicle/httpServer", NetInterface.CAR_MANAGE_BASEURL);
	}
}
