/*
 * Checks the warning type menu and the local warning store together. The menu's click callback
 * records the value that goes with the picked label. Warnings fetched from the server are parsed
 * into CarWarning objects and added through CarWarningHelper. The stored rows are then queried by
 * that type, with and without a time range, and compared with the server's own filtered answer.
 */
package com.ralreno.oncon.activity.chewutong;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.db.CarWarningHelper;
import com.ralreno.oncon.net.NetInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Warnings fetched from the vehicle server, stored, and read back by the type chosen in the menu. */
@RunWith(RobolectricTestRunner.class)
public class CarWarningTest {

	@Test
	public void warningsStoredAndFoundByChosenType() throws Exception {
		FleetSteps.signIn();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		String[] labels = host.getResources().getStringArray(R.array.car_warning_type);
		final String[] values = host.getResources().getStringArray(R.array.car_warning_type_value);
		final String[] chosen = new String[1];
		// Labels and values are parallel arrays, so one position indexes both; chosen is a
		// one-element array because the lambda cannot assign a local variable.
		WarningTypeMenu menu = new WarningTypeMenu(host, (parent, view, position, id) -> chosen[0] = values[position], labels);
		ListView types = (ListView) menu.getContentView().findViewById(R.id.listView);
		assertEquals(labels.length, types.getAdapter().getCount());
		// The test's listener reads only the position, so no row view is passed.
		types.performItemClick(null, 0, 0);

		String user = AccountData.getInstance().getUsername(), corp = AccountData.getInstance().getCorpNo();
		// The type and time arguments are left blank here; the same call filled in with them is
		// the reference further down.
		JSONArray all = new NetInterface(host).getCarWarning(user, corp, "", "", "", "").getJSONArray("alertList");
		List<CarWarning> warnings = new ArrayList<CarWarning>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject jo = all.getJSONObject(i);
			CarWarning w = new CarWarning();
			w.setCarNo(jo.getString("carNo"));
			w.setType(jo.getString("alertType"));
			w.setAlertTime(jo.getString("alertTime"));
			w.setAlertAddress(jo.getString("alertAddress"));
			warnings.add(w);
		}
		CarWarningHelper helper = new CarWarningHelper(user);
		helper.add(warnings);

		String begin = "2014-05-01 00:00:00", end = "2014-05-31 23:59:59";
		// Three stored warnings have the first type in all, and two of them fall in May 2014.
		assertEquals(3, helper.findByType(chosen[0]).size());
		List<CarWarning> may = helper.findByType(chosen[0], begin, end);
		// the server's own answer for that type and range holds the same warnings
		JSONArray served = new NetInterface(host).getCarWarning(user, corp, "", chosen[0], begin, end).getJSONArray("alertList");
		assertEquals(served.length(), may.size());
		assertEquals(2, may.size());
		assertEquals("Port gate 3", may.get(1).getAlertAddress());
		// A type value that no warning has gives an empty list, not null.
		assertEquals(0, helper.findByType("9").size());
	}
}
