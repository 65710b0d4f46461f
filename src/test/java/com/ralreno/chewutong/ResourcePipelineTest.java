/*
 * Checks that the generated R constant for the string "success" and the app's resources agree:
 * that id resolves to the text "Success" through the running application.
 */
package com.ralreno.chewutong;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

	@Test
	public void resourceResolvesAtTheIdThatRJavaRecords() {
		// R.java records string "success" as 2131296472
		assertEquals(2131296472, R.string.success);
		assertEquals("Success", RuntimeEnvironment.getApplication().getString(2131296472));
	}
}
