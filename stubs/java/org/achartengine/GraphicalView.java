// Stand-in for AChartEngine's GraphicalView: a View that draws its chart on each onDraw.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.achartengine.chart.XYChart;

public class GraphicalView extends View {
	private final XYChart chart;

	public GraphicalView(Context context, XYChart chart) {
		super(context);
		this.chart = chart;
	}

	public XYChart getChart() {
		return chart;
	}

	/** Redraws after the dataset changed; callable from any thread. */
	public void repaint() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		chart.draw(canvas, getWidth(), getHeight());
	}
}
