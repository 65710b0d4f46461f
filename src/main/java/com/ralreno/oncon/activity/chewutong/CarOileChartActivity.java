/*
 * Shows a chart screen whose title comes from the "name" intent extra, with a spinner offering
 * year, month and day units. onCreate adds a line chart built by LineChart, then initView adds a
 * bar chart of fixed speed-band durations built by xychar. xychar turns parallel arrays of series
 * titles, y values, colors and x positions into an AChartEngine bar view with zoom, pan and clicks
 * turned off. The left title button closes the screen.
 */
package com.ralreno.oncon.activity.chewutong;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class CarOileChartActivity  extends BaseActivity {

	TitleView title;
	
	ArrayAdapter adapter;
	
	Spinner unitTime;
	
	String[] unitArray;
	
	String titleStr;
	
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_oile_chart);
		title=(TitleView) findViewById(R.id.car_chart_title);
		unitTime=(Spinner) findViewById(R.id.unitTime);
		// getExtras() must be non-null, so the screen has to be started with a "name" extra.
		titleStr=this.getIntent().getExtras().getString("name");
		title.setTitle(titleStr);
		// Spinner entries are the year, month and day labels, in that order.
		unitArray=new String[]{"年","月","日"};
		adapter=new ArrayAdapter(this, android.R.layout.simple_spinner_item, unitArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		unitTime.setAdapter(adapter);
		
		LinearLayout linechart = (LinearLayout) findViewById(R.id.linechart);
		// The view returned by execute fills the linechart container.
		LineChart temper = new LineChart(this);
		linechart.addView(temper.execute(this),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
		
		initView();
		
	}
	
	private void initView(){
		LinearLayout barchart = (LinearLayout) findViewById(R.id.barchart);
		String[] titles = new String[] { "时长百分比" };
		ArrayList<double[]> value = new ArrayList<double[]>();
		// Seven bar heights in minutes pair by index with the seven x positions passed below: 1000
		// at 20 km/h, 300 at 40, and so on up to 95 at 140.
		value.add(new double[] { 1000, 300, 700, 800, 500, 100, 95 });
		// Only the first color is used, because xychar reads one color per title and there is one
		// title.
		int[] colors = new int[] { getResources().getColor(R.color.yellow), Color.GREEN};

		barchart.addView(
				xychar(titles, value, colors, 10, 10, new double[]{0,160,0,1400},new int[]{20,40,60,80,100,120,140}, "分段速度行驶时长 分布图", true),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
	}

	/**
	 * Builds one bar series per title: value.get(i) and colors[i] must exist for each title, and
	 * xLable needs at least as many entries as each value array, since y value j is plotted at
	 * xLable[j]. f turns the value labels on the bars on or off.
	 */
	public GraphicalView xychar(String[] titles, ArrayList<double[]> value,
			int[] colors, int x, int y, double[] range,int[] xLable, String xtitle, boolean f) {
		XYMultipleSeriesRenderer mMultipleRenderer = new XYMultipleSeriesRenderer();
		mMultipleRenderer.setApplyBackgroundColor(true);
		mMultipleRenderer
				.setBackgroundColor(getResources().getColor(R.color.grey));
		mMultipleRenderer
				.setMarginsColor(getResources().getColor(R.color.grey));// 边缘主题
		mMultipleRenderer.setLabelsColor(Color.WHITE);// Sets the tick labels color
		mMultipleRenderer.setXLabelsColor(Color.WHITE);// 设置x轴label颜色
		mMultipleRenderer.setYLabelsColor(0, Color.WHITE);// 设置y轴label颜色
		mMultipleRenderer.setAxesColor(getResources().getColor(
				R.color.whitesmoke));
		mMultipleRenderer.setChartTitle(xtitle);
		mMultipleRenderer.setXTitle("速度分段 单位km/h");
		// AChartEngine reads margins as top, left, bottom, right.
		mMultipleRenderer.setMargins(new int[] { 40, 30, 20, 10 });
		mMultipleRenderer.setYTitle("累计时间 单位 分钟");
		mMultipleRenderer.setAxisTitleTextSize(16);
		mMultipleRenderer.setChartTitleTextSize(20);
		mMultipleRenderer.setLabelsTextSize(15);
		mMultipleRenderer.setLegendTextSize(15);
		mMultipleRenderer.setPointSize((float) 5);
		mMultipleRenderer.setInScroll(false);
		mMultipleRenderer.setZoomEnabled(false, false);
		mMultipleRenderer.setPanEnabled(false, false);// 设置不可拖动
		mMultipleRenderer.setClickEnabled(false);

		XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
		// titles drives the loop, so extra entries in value or colors are ignored.
		for (int i = 0; i < titles.length; i++) {
			XYSeries series = new XYSeries(titles[i]);

			double[] yLable = value.get(i);
			// 向图中加入每个x和y轴坐标值
			for (int j = 0; j < yLable.length; j++) {
				series.add(xLable[j], yLable[j]);
			}
			// 向数据集中增加数据列
			mDataset.addSeries(series);

			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(PointStyle.SQUARE);
			mMultipleRenderer.addSeriesRenderer(r);
		}
		// 图表上x，y坐标刻度设置
		mMultipleRenderer.setXLabels(x);
		mMultipleRenderer.setYLabels(y);
		// 设置 x 轴的最大值
		mMultipleRenderer.setXAxisMax(x - 0.5);
		mMultipleRenderer.setXLabelsAlign(Paint.Align.RIGHT);
		mMultipleRenderer.setYLabelsAlign(Paint.Align.LEFT);
		//是否显示x轴栅格
		mMultipleRenderer.setShowGridX(true);
		mMultipleRenderer.setBarSpacing(0.2);

		int length = mMultipleRenderer.getSeriesRendererCount();
		// range is xMin, xMax, yMin, yMax; applied after setXAxisMax, its x maximum is the one in
		// force. From initView it gives 0 to 160 on x and 0 to 1400 on y, wide enough for the 140
		// km/h bar and the 1000-minute peak.
		mMultipleRenderer.setRange(range);
		// Value-label settings belong to each series renderer, so they are set on every renderer
		// added in the loop above.
		for (int i = 0; i < length; i++) {
			SimpleSeriesRenderer seriesRenderer = mMultipleRenderer
					.getSeriesRendererAt(i);
			seriesRenderer.setChartValuesTextAlign(Paint.Align.RIGHT);
			seriesRenderer.setChartValuesTextSize(12.0F);
			seriesRenderer.setDisplayChartValues(f);

		}
		GraphicalView mChartView = ChartFactory.getBarChartView(
				getApplicationContext(), mDataset, mMultipleRenderer,
				BarChart.Type.DEFAULT);
		return mChartView;
	}
    
	    public void onClick(View v){
	    	// The base class handles the click first; this method only adds closing the screen on
	    	// the left title button.
	    	super.onClick(v);
	    	switch(v.getId()){
	    	case R.id.common_title_TV_left:
	    		finish();
	    	}
	    }
}
