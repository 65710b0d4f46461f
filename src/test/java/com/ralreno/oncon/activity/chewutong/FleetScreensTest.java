/*
 * Walks the fleet, car, car detail and driver screens after login, checking what each screen lists
 * and what it caches in the local helper databases for the signed-in user. Screens load on worker
 * threads, so each check first waits with waitFor. Navigation uses click to capture the intent a
 * row click starts and builds the next activity from it. carsOf and detailOf chain those steps so
 * each test begins at the screen it needs.
 */
package com.ralreno.oncon.activity.chewutong;

import static com.ralreno.oncon.activity.chewutong.FleetSteps.USER;
import static com.ralreno.oncon.activity.chewutong.FleetSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.activity.TabMainActivity;
import com.ralreno.oncon.data.Car;
import com.ralreno.oncon.data.DriverInfo;
import com.ralreno.oncon.data.db.CarFleetHelper;
import com.ralreno.oncon.data.db.CarListHelper;
import com.ralreno.oncon.data.db.CarMileageOilHelper;
import com.ralreno.oncon.data.db.DriverInfoHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The vehicle screens after login, against the stub vehicle server (stubs/server/data/fleets.json). */
@RunWith(RobolectricTestRunner.class)
public class FleetScreensTest {

	/**
	 * The screens query the server as the signed-in account, so every test logs in first.
	 */
	@Before
	public void signIn() {
		FleetSteps.signIn();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent click(Activity a, ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// getNextStartedActivity removes the intent it returns, so each click's intent can be read
		// once.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Opens a fleet's car list from the fleet screen and returns it once its cars are in. */
	private static CarListActivity carsOf(int fleet) {
		CarFleetActivity fleets = Robolectric.buildActivity(CarFleetActivity.class).setup().get();
		ListView list = (ListView) fleets.findViewById(R.id.friend_LV);
		waitFor(() -> list.getAdapter().getCount() > 0);
		CarListActivity cars = Robolectric.buildActivity(CarListActivity.class, click(fleets, list, fleet)).setup().get();
		// The car list also fills on a worker thread; the wait returns only once at least one car
		// is listed.
		waitFor(() -> ((ListView) cars.findViewById(R.id.friend_LV)).getAdapter().getCount() > 0);
		return cars;
	}

	private static CarDetailSummerActivity detailOf(int fleet, int car) {
		CarListActivity cars = carsOf(fleet);
		Intent pos = click(cars, (ListView) cars.findViewById(R.id.friend_LV), car);
		// The car row's intent is for the position screen; only its car extra is copied into a
		// fresh intent for the detail screen.
		Intent detail = new Intent().putExtra("car", pos.getSerializableExtra("car"));
		return Robolectric.buildActivity(CarDetailSummerActivity.class, detail).setup().get();
	}

	@Test
	public void corporationFleetsListedCachedAndSearched() {
		// the main tabs after login open on the fleet screen
		assertEquals("car", Robolectric.buildActivity(TabMainActivity.class).setup().get().getTabHost().getCurrentTabTag());
		CarFleetActivity a = Robolectric.buildActivity(CarFleetActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.friend_LV);
		// The fleets and the corporation name in the title are set separately, so the wait covers
		// both.
		waitFor(() -> list.getAdapter().getCount() == 3 && text(a, R.id.common_title_TV_left).length() > 0);
		assertEquals("Harbour Freight Co.", text(a, R.id.common_title_TV_left));
		assertEquals(3, new CarFleetHelper(USER).findAll().size());
		EditText search = (EditText) a.findViewById(R.id.search_word);
		search.setText("City");
		// Searching for City leaves a single fleet, whose click passes its id F02 and its name to
		// the car list.
		a.onEditorAction(search, EditorInfo.IME_ACTION_SEARCH, null);
		assertEquals(1, list.getAdapter().getCount());
		Intent cars = click(a, list, 0);
		assertEquals("F02", cars.getStringExtra("fleetId"));
		assertEquals("City delivery", cars.getStringExtra("name"));
	}

	@Test
	public void fleetCarsListedAndCached() {
		CarListActivity a = carsOf(0);
		ListView list = (ListView) a.findViewById(R.id.friend_LV);
		assertEquals(2, list.getAdapter().getCount());
		TextView status = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.status);
		// The second car's status cell shows the offline label.
		assertEquals("离线", status.getText().toString());
		// Both cars of fleet F01 are cached for the user.
		assertEquals(2, new CarListHelper(USER).getCarByFleet("F01").size());
		Car car = (Car) click(a, list, 0).getSerializableExtra("car");
		assertEquals("A-10001", car.getCarNo());
	}

	@Test
	public void carInfoShown() {
		Intent i = new Intent().putExtra("carNo", "A-10002").putExtra("carId", "1002");
		CarInfoActivity a = Robolectric.buildActivity(CarInfoActivity.class, i).setup().get();
		waitFor(() -> text(a, R.id.car1).equals("车辆编号:1002")); // fetched off the UI thread
		assertEquals("通信信号:13900000002", text(a, R.id.car2));
	}

	@Test
	public void carDetailDriversAndMonthMileageOil() {
		CarDetailSummerActivity a = detailOf(0, 0);
		// The driver tab loads the two drivers of car 1001 and caches them under that car id.
		a.findViewById(R.id.driverTV).performClick();
		ListView drivers = (ListView) a.findViewById(R.id.car_driver_LV);
		waitFor(() -> drivers.getAdapter().getCount() == 2);
		assertEquals(2, new DriverInfoHelper(USER).findByCarId("1001").size());
		TextView licence = (TextView) drivers.getAdapter().getView(1, null, drivers).findViewById(R.id.i_driver_detail_drivingLicence);
		assertEquals("B2", licence.getText().toString());

		a.findViewById(R.id.oilTV).performClick();
		waitFor(() -> a.monthOilTV.getText().length() > 0);
		// this month's records only: the one of 45 days ago is outside the range
		assertEquals("126.2", a.monthOilTV.getText().toString());
		a.findViewById(R.id.mileTV).performClick();
		// Mileage is already set when its tab is opened, so no wait is needed; the cached total
		// agrees.
		assertEquals("440.5", a.monthMileTV.getText().toString());
		assertEquals("440.5", new CarMileageOilHelper(USER).findByCarId("1001").getMileage());
	}

	@Test
	public void emptyMonthLeavesMileageOilBlank() {
		CarDetailSummerActivity a = detailOf(0, 1);
		// Car 1002 has no records this month: once the refresh's dialog closes, the oil field is
		// blank and nothing is cached for it.
		a.findViewById(R.id.car_oil_freshBtn).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", a.monthOilTV.getText().toString());
		assertNull(new CarMileageOilHelper(USER).findByCarId("1002"));
	}

	@Test
	public void driverListAndDriverDetail() {
		DriverListActivity a = Robolectric.buildActivity(DriverListActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.friend_LV);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// All three drivers of corporation C001 are cached.
		assertEquals(3, new DriverInfoHelper(USER).findAll(FleetSteps.CORP).size());
		Intent detail = click(a, list, 1);
		// The second row is driver D02, and its object travels in the detail intent.
		assertEquals("D02", ((DriverInfo) detail.getSerializableExtra("driver")).getDriverId());
		DriverDetailActivity d = Robolectric.buildActivity(DriverDetailActivity.class, detail).setup().get();
		waitFor(() -> text(d, R.id.driver_detail_drivingLicence).length() > 0);
		assertEquals("B2", text(d, R.id.driver_detail_drivingLicence));
		assertEquals("女", text(d, R.id.driver_detail_sex));
		assertEquals("2021-06-01", text(d, R.id.driver_detail_effectDate));
	}
}
