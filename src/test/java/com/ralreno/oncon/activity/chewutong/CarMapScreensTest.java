/*
 * Drives the car position, track replay, offline map and mileage/oil chart screens under
 * Robolectric, reaching each screen the way a user would. signIn runs before every test, and
 * carPicked goes from the fleet list to the car list and returns the intent a car row click
 * starts. Each later screen is built from the intent an earlier screen recorded. Loads finish on
 * other threads, so checks wait with waitFor, and map state is read back from the BaiduMap
 * overlays. The server's positions are GPS coordinates, so assertAt converts each expected point
 * before comparing.
 */
package com.ralreno.oncon.activity.chewutong;

import static com.ralreno.oncon.activity.chewutong.FleetSteps.USER;
import static com.ralreno.oncon.activity.chewutong.FleetSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.ralreno.chewutong.R;
import com.ralreno.oncon.activity.chewutong.bmap.BaiduMapMarkerExtra;
import com.ralreno.oncon.activity.chewutong.bmap.BaiduOfflineMapActivity;
import com.ralreno.oncon.data.Car;
import com.ralreno.oncon.data.db.CarPosInfoHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A car's position, its track, the offline maps and the mileage/oil chart, against the stub vehicle
 *  server (positions in stubs/server/data/tracks.json, cars and mileage in fleets.json). */
@RunWith(RobolectricTestRunner.class)
public class CarMapScreensTest {

	/**
	 * Every screen queries the server as the signed-in user, so each test starts from a fresh
	 * login.
	 */
	@Before
	public void signIn() {
		FleetSteps.signIn();
	}

	/** Fleet screen, first fleet's car list, then the car at carRow: its intent to the position screen. */
	private static Intent carPicked(int carRow) {
		CarFleetActivity fleets = Robolectric.buildActivity(CarFleetActivity.class).setup().get();
		ListView list = (ListView) fleets.findViewById(R.id.friend_LV);
		// The fleet list fills on a worker thread, so the first row can only be clicked once the
		// adapter has rows.
		waitFor(() -> list.getAdapter().getCount() > 0);
		// Robolectric records started activities instead of starting them, so click hands back the
		// recorded intent and the next screen is built from it.
		CarListActivity cars = Robolectric.buildActivity(CarListActivity.class, click(fleets, list, 0)).setup().get();
		ListView carList = (ListView) cars.findViewById(R.id.friend_LV);
		// The wait needs more than carRow rows so that the index exists; carRow 1 waits for at
		// least two cars.
		waitFor(() -> carList.getAdapter().getCount() > carRow);
		return click(cars, carList, carRow);
	}

	private static Intent click(android.app.Activity a, ListView list, int position) {
		// performItemClick needs a row view, so one is built from the adapter; the position also
		// serves as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// getNextStartedActivity removes the recorded intent, so each started intent can be taken
		// only once.
		return shadowOf(a).getNextStartedActivity();
	}

	private static CarPosInfoActivity positionScreen() {
		return Robolectric.buildActivity(CarPosInfoActivity.class, carPicked(0)).setup().get();
	}

	/**
	 * Keeps only overlays of the given class, in the order getOverlays returns them, so the index
	 * checks below (start marker before end marker) depend on that order.
	 */
	private static <T extends Overlay> List<T> overlays(BaiduMap map, Class<T> kind) {
		List<T> found = new ArrayList<T>();
		for (Overlay o : map.getOverlays()) {
			if (kind.isInstance(o)) found.add(kind.cast(o));
		}
		return found;
	}

	private static void assertAt(double gpsLat, double gpsLng, LatLng actual) {
		// The screen draws Baidu coordinates, so the expected GPS point goes through the same
		// conversion and must then agree to 1e-9 degrees.
		LatLng bd = new CoordinateConverter().coord(new LatLng(gpsLat, gpsLng)).from(CoordinateConverter.CoordType.GPS).convert();
		assertEquals(bd.latitude, actual.latitude, 1e-9);
		assertEquals(bd.longitude, actual.longitude, 1e-9);
	}

	private static BaiduMapMarkerExtra extra(Marker m) {
		// Titles and contents travel in the marker's Bundle under the key BaiduMapMarkerExtra; a
		// marker without that extra makes this cast or lookup fail.
		return (BaiduMapMarkerExtra) m.getExtraInfo().getSerializable("BaiduMapMarkerExtra");
	}

	private static void tap(MapView view, float x, float y) {
		// A down and an up at the same point and the same time make a tap for the map view's touch
		// handling.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static String toastText() {
		// The app may show its own toast layout; the text comes from info_toast_text when that
		// view exists, otherwise from the plain toast text.
		Toast t = ShadowToast.getLatestToast();
		TextView text = t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.info_toast_text);
		return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void latestPositionShownWithMarkerAndInfo() {
		CarPosInfoActivity a = positionScreen();
		assertEquals("A-10001", ((TextView) a.findViewById(R.id.common_title_TV_center)).getText().toString());
		// Refresh fetches the newest position, which is stored for car id 1001, so the wait polls
		// that store rather than the screen.
		a.findViewById(R.id.freshBtn).performClick();
		waitFor(() -> new CarPosInfoHelper(USER).getCarPosInfoById("1001") != null);
		assertEquals("2014-05-06 08:30:00", new CarPosInfoHelper(USER).getCarPosInfoById("1001").getPosTime());

		// Only one marker is on the map, the car itself.
		List<Marker> markers = overlays(a.baiduMap, Marker.class);
		assertEquals(1, markers.size());
		Marker car = markers.get(0);
		assertAt(23.1291, 113.2644, car.getPosition());
		assertEquals(R.drawable.car_loc_icon, car.getIcon().getResourceId());
		assertEquals("A-10001", extra(car).getTitle());
		// The content joins the time, status, speed and direction lines with \n\r\t separators.
		assertEquals("定位时间：2014-05-06 08:30:00\n\r\t状态：在线\n\r\t速度：0（km/h）\n\r\t方向：245", extra(car).getContent());
		// the map is centred on the car, at street level
		assertAt(23.1291, 113.2644, a.baiduMap.getMapStatus().target);
		assertEquals(17f, a.baiduMap.getMapStatus().zoom, 0);

		// tapping the marker shows its bubble; tapping the bubble hides it
		MapView view = a.mapView;
		// The map is centred on the car, so a tap at the centre of the view hits the marker.
		tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
		assertNotNull(a.baiduMap.getInfoWindow());
		// The bubble text is the marker title, then the same separator, then the content.
		TextView bubble = (TextView) a.baiduMap.getInfoWindow().getBitmapDescriptor().getView();
		assertTrue(bubble.getText().toString().startsWith("A-10001\n\r\t定位时间：2014-05-06 08:30:00"));
		// A point 55 pixels above the centre lands on the bubble drawn over the marker, and that
		// tap removes it.
		tap(view, view.getWidth() / 2f, view.getHeight() / 2f - 55);
		assertNull(a.baiduMap.getInfoWindow());
	}

	private static CarPosLogActivity trackScreen() {
		CarPosInfoActivity p = positionScreen();
		// The replay button starts the track screen, which is built from the intent the position
		// screen recorded.
		p.findViewById(R.id.replayBtn).performClick();
		return Robolectric.buildActivity(CarPosLogActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
	}

	/** Picks with the screen's own pickers: the date (title's right button), then start and end times. */
	private static void pick(CarPosLogActivity a, int month, int day, int[] start, int[] end) {
		// The date picker opens from the title's right text. month is 1-based here and becomes the
		// 0-based month the dialog expects, so 5 means May.
		a.findViewById(R.id.common_title_TV_right).performClick();
		android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2014, month - 1, day);
		date.onClick(date, DialogInterface.BUTTON_POSITIVE);
		for (int[] time : new int[][] { start, end }) {
			// The identity check time == start chooses which field to click, so the first array
			// sets the start time and the second sets the end time.
			a.findViewById(time == start ? R.id.startTime : R.id.endTime).performClick();
			android.app.TimePickerDialog t = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
			// time[0] is the hour and time[1] the minute, so {8, 10} sets 08:10.
			t.updateTime(time[0], time[1]);
			t.onClick(t, DialogInterface.BUTTON_POSITIVE);
		}
	}

	@Test
	public void trackBetweenTwoTimesDrawnAsPolyline() {
		CarPosLogActivity a = trackScreen();
		// Before any track is requested, the car's single marker is the only marker on the map.
		assertEquals(1, overlays(a.baiduMap, Marker.class).size());

		// an end that is not after the start is refused before asking the server
		pick(a, 5, 6, new int[] { 8, 10 }, new int[] { 8, 0 });
		a.findViewById(R.id.playImageView).performClick();
		assertEquals("结束时间必须大于开始时间！", toastText());
		assertEquals(0, overlays(a.baiduMap, Polyline.class).size());

		// 08:00 to 08:10 on 6 May is a valid range, so this time the play button asks the server.
		pick(a, 5, 6, new int[] { 8, 0 }, new int[] { 8, 10 });
		// Choosing the date also fills the end date field with that same day.
		assertEquals("2014-05-06", ((TextView) a.findViewById(R.id.endDate)).getText().toString());
		a.findViewById(R.id.playImageView).performClick();
		waitFor(() -> overlays(a.baiduMap, Polyline.class).size() == 1);
		List<LatLng> points = overlays(a.baiduMap, Polyline.class).get(0).getPoints();
		// Six positions fall in those ten minutes, and the first one is the start of the track.
		assertEquals(6, points.size());
		assertAt(23.1130, 113.2386, points.get(0));
		List<Marker> ends = overlays(a.baiduMap, Marker.class);
		// The car marker is replaced by two markers, start icon then end icon, each titled with
		// its position time.
		assertEquals(2, ends.size());
		assertEquals(R.drawable.baidu_map_icon_st, ends.get(0).getIcon().getResourceId());
		assertEquals("2014-05-06 08:00:00", extra(ends.get(0)).getTitle());
		assertEquals(R.drawable.baidu_map_icon_en, ends.get(1).getIcon().getResourceId());
		assertEquals("2014-05-06 08:10:00", extra(ends.get(1)).getTitle());
		// The end marker sits on the last of the six polyline points.
		assertEquals(points.get(5).latitude, ends.get(1).getPosition().latitude, 0);
	}

	@Test
	public void emptyTrackLeavesTheMapEmpty() {
		CarPosLogActivity a = trackScreen();
		pick(a, 5, 7, new int[] { 8, 0 }, new int[] { 9, 0 });
		a.findViewById(R.id.playImageView).performClick();
		// On a day with no positions in the range the screen removes every overlay, the car marker
		// included, yet the toast still reports success.
		waitFor(() -> a.baiduMap.getOverlays().isEmpty());
		assertEquals("轨迹回放获取轨迹数据成功", toastText());
	}

	private static MenuItem item(int id, final int position) {
		// A bare RoboMenuItem has no menu info, so the override supplies an AdapterContextMenuInfo
		// that lets the context handler read which row was chosen.
		return new RoboMenuItem(id) {
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	/** The offline screen's list: its city rows are maps of the row's fields. */
	private static ListView cities(BaiduOfflineMapActivity a) {
		// The city list has no id of its own; it is the first child of the content layout.
		return (ListView) ((LinearLayout) a.findViewById(R.id.i_baidu_offline_map_list_content)).getChildAt(0);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> row(ListView list, int position) {
		// Each row is a map of fields such as cityName, size and updated.
		return (Map<String, Object>) list.getAdapter().getItem(position);
	}

	/** Looks a city up in the list by its name. */
	private static int find(ListView list, String city) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are matched on cityName. Callers look the index up again after each change,
			// because the list is refilled.
			if (city.equals(row(list, i).get("cityName"))) return i;
		}
		// Failing with the city's name shows which row was missing.
		throw new AssertionError(city + " not listed");
	}

	private static void confirm() {
		// Presses OK on the newest alert dialog, then drains the main looper so the work it posts
		// (notification, toast, list refresh) is done before the next check.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String dialogMessage() {
		// String.valueOf turns the message into a string, and a missing message becomes "null".
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void offlineMapsFoundDownloadedAndRemoved() {
		CarPosInfoActivity p = positionScreen();
		// The offline screen is opened from the position screen's options menu.
		shadowOf(p).clickMenuItem(R.id.i_base_map_menu_offline_map);
		BaiduOfflineMapActivity a = Robolectric.buildActivity(BaiduOfflineMapActivity.class,
				shadowOf(p).getNextStartedActivity()).setup().get();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

		ListView list = cities(a);
		int tianjin = find(list, "天津市");
		assertEquals("9.87MB", row(list, tianjin).get("size"));
		// Before any download, Tianjin shows its package size and is not marked updated.
		assertEquals(false, row(list, tianjin).get("updated"));
		a.onContextItemSelected(item(R.string.s_baidu_offline_map_list_item_menu_download, tianjin));
		confirm();
		// A confirmed download posts notification id 0 with the start ticker.
		assertEquals("离线包[天津市]开始下载", shadowOf(nm).getNotification(0).tickerText);
		// one download at a time
		a.onContextItemSelected(item(R.string.s_baidu_offline_map_list_item_menu_download, find(list, "北京市")));
		// While a download runs, a second request shows the tips dialog instead of a confirmation.
		assertEquals(a.getString(R.string.s_baidu_offline_map_city_package_downloading_tips), dialogMessage());

		// Advancing the main looper by three seconds lets the download finish: notification 0 is
		// gone and the row is marked updated.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(nm).getNotification(0));
		tianjin = find(list, "天津市");
		assertEquals(true, row(list, tianjin).get("updated"));
		// The get item reports the package size and the download progress in a dialog.
		a.onContextItemSelected(item(R.string.s_baidu_offline_map_list_item_menu_get, tianjin));
		assertEquals("Offline packet size:9.87MB downloaded:100%", dialogMessage());

		a.onContextItemSelected(item(R.string.s_baidu_offline_map_list_item_menu_remove, tianjin));
		confirm();
		assertEquals("Offline map removed", ShadowToast.getTextOfLatestToast());
		assertEquals(false, row(list, find(list, "天津市")).get("updated"));

		// removing the city that is downloading lets another start
		a.onContextItemSelected(item(R.string.s_baidu_offline_map_list_item_menu_download, find(list, "北京市")));
		confirm();
		a.onContextItemSelected(item(R.string.s_baidu_offline_map_list_item_menu_remove, find(list, "北京市")));
		confirm();
		// Removing the city that is downloading also clears its notification, so the next download
		// request is accepted.
		assertNull(shadowOf(nm).getNotification(0));
		a.onContextItemSelected(item(R.string.s_baidu_offline_map_list_item_menu_download, find(list, "天津市")));
		confirm();
		assertEquals("离线包[天津市]开始下载", shadowOf(nm).getNotification(0).tickerText);
	}

	@Test
	public void mileageOilChartFromTheServer() {
		// Only the car object is taken from the pick; the chart screen is built directly with a
		// name extra and that car.
		Car car = (Car) carPicked(0).getSerializableExtra("car");
		Intent i = new Intent().putExtra("name", "里程油耗").putExtra("car", car);
		CarOileChartActivity a = Robolectric.buildActivity(CarOileChartActivity.class, i).setup().get();
		GraphicalView line = (GraphicalView) ((LinearLayout) a.findViewById(R.id.linechart)).getChildAt(0);
		// In the line chart, series 0 is mileage and series 1 is oil.
		XYSeries mileage = line.getChart().getDataset().getSeriesAt(0), oil = line.getChart().getDataset().getSeriesAt(1);
		waitFor(() -> mileage.getItemCount() > 0);
		// only today has records this month: two of them, added up
		assertEquals(1, mileage.getItemCount());
		// The x value is the day of the month the records fall on.
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), mileage.getX(0), 0);
		assertEquals(440.5, mileage.getY(0), 1e-9);
		assertEquals(126.2, oil.getY(0), 1e-9);
		GraphicalView bars = (GraphicalView) ((LinearLayout) a.findViewById(R.id.barchart)).getChildAt(0);
		// The bar chart's first series has seven items.
		assertEquals(7, bars.getChart().getDataset().getSeriesAt(0).getItemCount());
	}
}
