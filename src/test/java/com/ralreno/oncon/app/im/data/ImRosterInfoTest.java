/*
 * Checks how ImRosterInfo answers whether numbers are IM accounts. A number it does not know yet
 * is reported unknown at once, and its real status then arrives through the check listener. A
 * fresh instance afterwards returns that status directly. roster() routes both listener callbacks
 * into one shared list, which waitForAnswers polls.
 */
package com.ralreno.oncon.app.im.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Whether numbers are IM accounts: asked of the stub server (its users), then kept in imroster. */
@RunWith(RobolectricTestRunner.class)
public class ImRosterInfoTest {
	/**
	 * Synchronized because the listener can add answers from another thread while the test polls
	 * the list's size. JUnit builds a new instance, and so an empty list, for each test.
	 */
	private final List<String[]> answers = Collections.synchronizedList(new ArrayList<String[]>());

	private ImRosterInfo roster() {
		ImRosterInfo roster = new ImRosterInfo(RuntimeEnvironment.getApplication(), "zhangsan");
		roster.setImRegStatusCheckListener(new ImRosterInfo.ImRegStatusCheckListener() {
			public void afterCheck(String number, String imRegStatus) {
				answers.add(new String[] { number, imRegStatus });
			}

			public void afterCheck(List<String[]> numberIMRegStatus) {
				answers.addAll(numberIMRegStatus);
			}
		});
		return roster;
	}

	private void waitForAnswers(int n) throws InterruptedException {
		// Polls every 20 ms until n answers are in, and fails after 20 seconds.
		for (long end = System.currentTimeMillis() + 20000; answers.size() < n; Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) fail("timed out");
		}
	}

	@Test
	public void anUnknownNumberIsAskedOfTheServerAndThenKnown() throws Exception {
		assertEquals(ImRosterInfo.IMREGSTATUS_UNKNOWN, roster().checkIfImRosterOrNot("13800000002"));
		waitForAnswers(1);
		assertArrayEquals(new String[] { "13800000002", ImRosterInfo.IMREGSTATUS_REGED }, answers.get(0));
		// A new instance answers at once, so the status outlived the roster that fetched it.
		assertEquals(ImRosterInfo.IMREGSTATUS_REGED, roster().checkIfImRosterOrNot("13800000002"));
	}

	@Test
	public void aListIsAnsweredAtOnceAndStored() throws Exception {
		roster().checkIfImRosterOrNot(new ArrayList<String>(Arrays.asList("13800000003", "13912345678")));
		waitForAnswers(2);
		assertArrayEquals(new String[] { "13800000003", ImRosterInfo.IMREGSTATUS_REGED }, answers.get(0));
		assertArrayEquals(new String[] { "13912345678", ImRosterInfo.IMREGSTATUS_NOTREGED }, answers.get(1));
		assertEquals(ImRosterInfo.IMREGSTATUS_NOTREGED, roster().checkIfImRosterOrNot("13912345678"));
	}
}
