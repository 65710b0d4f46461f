package com.ralreno.oncon.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.LoginSteps;
import com.ralreno.oncon.activity.OrganizationActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Voice input on the contacts screen: what is said comes back to the screen that asked. */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {

	/** The contacts screen, noting the text that voice input hands it. */
	public static class ContactsScreen extends OrganizationActivity {
		final List<String> heard = new ArrayList<String>();

		@Override
		public void RecognizerBack(String text) {
			heard.add(text);
			super.RecognizerBack(text);
		}
	}

	private static AlertDialog speak(ContactsScreen screen) {
		View voice = new View(screen);
		voice.setId(R.id.voice_button);
		screen.onClick(voice);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void theTextSaidGoesToTheScreenThatAsked() {
		LoginSteps.login(LoginSteps.USER, LoginSteps.PASSWORD);
		ContactsScreen contacts = Robolectric.buildActivity(ContactsScreen.class).setup().get();

		AlertDialog dialog = speak(contacts);
		((EditText) shadowOf(dialog).getView()).setText("Li Si");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the result (the engine's closing full stop dropped), then again as the session ends
		assertEquals(Arrays.asList("Li Si", "Li Si"), contacts.heard);

		contacts.heard.clear();
		speak(contacts).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(contacts.heard.isEmpty());
	}
}
