/*
 * execute builds an empty two-series dataset with its renderer and returns the chart view at once.
 * When a car is found, a worker thread runs loadMonth, which requests the days one after another
 * and collects the points. Those points are then posted back to the view's thread, added to both
 * series, and the chart is repainted. The car is read from the constructor's context, not from the
 * context passed to execute. If that context isn't an Activity or has no car extra, nothing loads
 * and the chart stays empty.
 */
package com.ralreno.oncon.activity.chewutong;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.Car;
import com.ralreno.oncon.net.NetInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Line chart of one car's mileage and oil per day of the current month, up to today. The car is
 * the screen's "car" extra; each day is asked from the vehicle server (mileageListGet from
 * 000000 to 235959 of that day) on a worker thread, and a day without an answer has no point.
 */
public class LineChart implements IDemoChart {

	/**
	 * Used for the car extra and for the NetInterface in loadMonth; execute's own context argument
	 * builds the view and reads the colours.
	 */
	private final Context context;

	public LineChart(Context context) {
		this.context = context;
	}

	public String getName() {
		return "里程油耗";
	}

	public String getDesc() {
		return "本月每日里程与油耗";
	}

	public View execute(Context context) {
		// Final so that the Runnable posted after loading can add points to the series after
		// execute has returned.
		final XYSeries mileage = new XYSeries("里程(km)");
		final XYSeries oil = new XYSeries("油耗(L)");
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(mileage);
		dataset.addSeries(oil);
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setChartTitle(getDesc());
		renderer.setXTitle("日");
		renderer.setMargins(new int[] { 30, 40, 30, 10 });
		renderer.setLabelsTextSize(15);
		renderer.setLegendTextSize(15);
		renderer.setAxisTitleTextSize(16);
		renderer.setChartTitleTextSize(20);
		renderer.setPointSize(4);
		renderer.setShowGridX(true);
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(context.getResources().getColor(R.color.grey));
		renderer.setMarginsColor(context.getResources().getColor(R.color.grey));
		renderer.setLabelsColor(Color.WHITE);
		renderer.setXLabelsColor(Color.WHITE);
		renderer.setYLabelsColor(0, Color.WHITE);
		// days 0 to the month's last, rounded up to a multiple of 5, labelled every 5 days
		int days = (Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH) + 4) / 5 * 5;
		// For a 31-day month, (31 + 4) / 5 * 5 = 35, so the axis runs 0 to 35 with 35 / 5 = 7
		// labels; a 30-day month gives 30 and 6 labels.
		renderer.setXAxisMin(0);
		renderer.setXAxisMax(days);
		renderer.setXLabels(days / 5);
		// colors and styles are parallel arrays. Renderer i is paired with series i in the order
		// they were added to the dataset, so mileage is drawn as cyan circles and oil as yellow
		// squares.
		int[] colors = { Color.CYAN, Color.YELLOW };
		PointStyle[] styles = { PointStyle.CIRCLE, PointStyle.SQUARE };
		for (int i = 0; i < colors.length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			r.setDisplayChartValues(true);
			renderer.addSeriesRenderer(r);
		}
		final GraphicalView view = ChartFactory.getLineChartView(context, dataset, renderer);
		// When this context isn't an Activity or carries no car extra, car is null and no thread
		// starts.
		final Car car = this.context instanceof Activity
				? (Car) ((Activity) this.context).getIntent().getSerializableExtra("car") : null;
		if (car != null) {
			new Thread(new Runnable() {
				public void run() {
					final List<double[]> days = loadMonth(car.getCarId());
					// The series are changed only inside view.post, so they are touched on the
					// view's thread; repaint then draws the new points.
					view.post(new Runnable() {
						public void run() {
							for (double[] d : days) {
								// d[0] is the day, used as x for both series; d[1] is mileage and
								// d[2] is oil.
								mileage.add(d[0], d[1]);
								oil.add(d[0], d[2]);
							}
							view.repaint();
						}
					});
				}
			}).start();
		}
		return view;
	}

	/** {day, mileage, oil} for each day of this month so far that the server answered. */
	private List<double[]> loadMonth(String carId) {
		List<double[]> days = new ArrayList<double[]>();
		NetInterface net = new NetInterface(context);
		Calendar day = Calendar.getInstance();
		// Days run from 1 to today inclusive; for example, on the 12th, twelve requests are made
		// in turn on the calling thread.
		int today = day.get(Calendar.DAY_OF_MONTH);
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		for (int d = 1; d <= today; d++) {
			// The same Calendar is reused and only its day changes, so the year and month stay the
			// current ones.
			day.set(Calendar.DAY_OF_MONTH, d);
			String date = df.format(day.getTime());
			try {
				JSONObject result = net.getMileageList(AccountData.getInstance().getUsername(),
						AccountData.getInstance().getCorpNo(), carId, date + " 000000", date + " 235959");
				// Only status "0" with a non-empty driverList adds a point, taken from the first
				// entry; any other answer leaves that day without a point.
				if (result != null && "0".equals(result.getString("status"))) {
					JSONArray list = result.getJSONArray("driverList");
					if (list.length() > 0) {
						JSONObject jo = list.getJSONObject(0);
						days.add(new double[] { d, Double.parseDouble(jo.getString("mileage")),
								Double.parseDouble(jo.getString("oil")) });
					}
				}
			} catch (Exception e) {
				// A network or number-parse error skips only this day; the loop goes on to the
				// next one.
				e.printStackTrace();
			}
		}
		return days;
	}
}
