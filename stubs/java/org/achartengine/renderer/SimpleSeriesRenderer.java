// Stand-in for AChartEngine's SimpleSeriesRenderer: how one series is painted.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Plain per-series settings that XYChart.draw reads through the getters for each series it paints.
 */
public class SimpleSeriesRenderer {
	int color = Color.BLUE;
	boolean displayChartValues;
	float chartValuesTextSize = 10;
	Paint.Align chartValuesTextAlign = Paint.Align.CENTER;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setDisplayChartValues(boolean display) {
		displayChartValues = display;
	}

	public boolean isDisplayChartValues() {
		return displayChartValues;
	}

	public void setChartValuesTextSize(float size) {
		chartValuesTextSize = size;
	}

	public float getChartValuesTextSize() {
		return chartValuesTextSize;
	}

	public void setChartValuesTextAlign(Paint.Align align) {
		chartValuesTextAlign = align;
	}

	public Paint.Align getChartValuesTextAlign() {
		return chartValuesTextAlign;
	}
}
