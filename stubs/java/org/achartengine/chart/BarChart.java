// Stand-in for AChartEngine's BarChart: each point of a series as a bar up from the x axis,
// the series of one x side by side.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BarChart extends XYChart {
	public enum Type {
		DEFAULT
	}

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		super(dataset, renderer);
	}

	@Override
	protected void drawSeries(Canvas canvas, Paint paint, SimpleSeriesRenderer r, int index, float[] px,
			float[] py, float axisY) {
		float slot = px.length > 1 ? Math.abs(px[1] - px[0]) : 40;
		float width = (float) (slot / (1 + renderer.barSpacing)) / Math.max(1, dataset.getSeriesCount());
		for (int i = 0; i < px.length; i++) {
			float x0 = px[i] - width * dataset.getSeriesCount() / 2 + index * width;
			canvas.drawRect(x0, Math.min(py[i], axisY), x0 + width, Math.max(py[i], axisY), paint);
		}
	}
}
