// Stand-in for AChartEngine's LineChart: a series as a line through its points, each point
// marked in its renderer's point style.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class LineChart extends XYChart {
	public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}

	@Override
	protected void drawSeries(Canvas canvas, Paint paint, SimpleSeriesRenderer r, int index, float[] px,
			float[] py, float axisY) {
		// The line width is fixed at 2 here, whereas AChartEngine takes it from the series
		// renderer's line width setting.
		paint.setStrokeWidth(2);
		for (int i = 1; i < px.length; i++) {
			canvas.drawLine(px[i - 1], py[i - 1], px[i], py[i], paint);
		}
		PointStyle style = r instanceof XYSeriesRenderer ? ((XYSeriesRenderer) r).getPointStyle() : PointStyle.POINT;
		float size = renderer.pointSize;
		for (int i = 0; i < px.length; i++) {
			if (style == PointStyle.SQUARE) {
				canvas.drawRect(px[i] - size, py[i] - size, px[i] + size, py[i] + size, paint);
			} else if (style == PointStyle.CIRCLE) {
				canvas.drawCircle(px[i], py[i], size, paint);
			} else {
				canvas.drawPoint(px[i], py[i], paint);
			}
		}
		paint.setStrokeWidth(0);
	}
}
