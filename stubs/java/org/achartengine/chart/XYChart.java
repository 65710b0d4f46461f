// Stand-in for AChartEngine's XYChart: draws the frame of an x/y chart (background, title, axes,
// labels, grid, legend) on a Canvas and leaves each series to BarChart or LineChart.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Fits the plot box inside the renderer's margins with a strip below for the legend, and maps data
 * to pixels with one linear scale per axis. It then calls drawSeries once for each series that has
 * a renderer at the same index. Unlike AChartEngine, whose draw also takes an origin and a Paint,
 * draw here takes only the canvas size.
 */
public abstract class XYChart {
	protected final XYMultipleSeriesDataset dataset;
	protected final XYMultipleSeriesRenderer renderer;

	protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return renderer;
	}

	/** Draws one series from its points' pixels; axisY is the pixel row of the x axis. */
	protected abstract void drawSeries(Canvas canvas, Paint paint, SimpleSeriesRenderer r, int index,
			float[] px, float[] py, float axisY);

	public void draw(Canvas canvas, int width, int height) {
		XYMultipleSeriesRenderer r = renderer;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int top = r.margins[0], left = r.margins[1];
		int bottom = height - r.margins[2] - (int) r.legendTextSize * 2, right = width - r.margins[3];
		if (r.applyBackgroundColor) {
			canvas.drawColor(r.marginsColor);
			paint.setColor(r.backgroundColor);
			canvas.drawRect(left, top, right, bottom, paint);
		}
		double[] range = range();
		double sx = (right - left) / Math.max(range[1] - range[0], 1e-9);
		double sy = (bottom - top) / Math.max(range[3] - range[2], 1e-9);
		paint.setTextSize(r.chartTitleTextSize);
		paint.setColor(r.labelsColor);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(r.chartTitle, width / 2f, r.chartTitleTextSize, paint);
		paint.setTextSize(r.axisTitleTextSize);
		canvas.drawText(r.xTitle, (left + right) / 2f, bottom + r.labelsTextSize + r.axisTitleTextSize, paint);
		canvas.save();
		canvas.rotate(-90, r.axisTitleTextSize, (top + bottom) / 2f);
		canvas.drawText(r.yTitle, r.axisTitleTextSize, (top + bottom) / 2f, paint);
		canvas.restore();
		paint.setTextSize(r.labelsTextSize);
		for (int i = 0; i <= r.xLabels; i++) {
			double v = range[0] + i * (range[1] - range[0]) / Math.max(r.xLabels, 1);
			float x = (float) (left + (v - range[0]) * sx);
			paint.setColor(r.xLabelsColor);
			paint.setTextAlign(r.xLabelsAlign);
			canvas.drawText(label(v), x, bottom + r.labelsTextSize, paint);
			if (r.showGridX) {
				paint.setColor(r.axesColor);
				canvas.drawLine(x, top, x, bottom, paint);
			}
		}
		for (int i = 0; i <= r.yLabels; i++) {
			double v = range[2] + i * (range[3] - range[2]) / Math.max(r.yLabels, 1);
			paint.setColor(r.yLabelsColor);
			paint.setTextAlign(r.yLabelsAlign);
			canvas.drawText(label(v), left, (float) (bottom - (v - range[2]) * sy), paint);
		}
		paint.setColor(r.axesColor);
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);
		int count = Math.min(dataset.getSeriesCount(), r.getSeriesRendererCount());
		float legendX = left;
		for (int s = 0; s < count; s++) {
			XYSeries series = dataset.getSeriesAt(s);
			SimpleSeriesRenderer sr = r.getSeriesRendererAt(s);
			float[] px = new float[series.getItemCount()], py = new float[series.getItemCount()];
			for (int i = 0; i < px.length; i++) {
				px[i] = (float) (left + (series.getX(i) - range[0]) * sx);
				py[i] = (float) (bottom - (series.getY(i) - range[2]) * sy);
			}
			paint.setColor(sr.getColor());
			drawSeries(canvas, paint, sr, s, px, py, bottom);
			if (sr.isDisplayChartValues()) {
				paint.setTextSize(sr.getChartValuesTextSize());
				paint.setTextAlign(sr.getChartValuesTextAlign());
				for (int i = 0; i < px.length; i++) {
					canvas.drawText(label(series.getY(i)), px[i], py[i] - 4, paint);
				}
			}
			paint.setTextSize(r.legendTextSize);
			paint.setTextAlign(Paint.Align.LEFT);
			float y = height - r.legendTextSize / 2;
			canvas.drawRect(legendX, y - r.legendTextSize / 2, legendX + r.legendTextSize, y, paint);
			canvas.drawText(series.getTitle(), legendX + r.legendTextSize * 1.5f, y, paint);
			legendX += paint.measureText(series.getTitle()) + r.legendTextSize * 3;
		}
	}

	/** The renderer's range where it set one, otherwise the data's extent (y from 0). */
	double[] range() {
		double[] d = { Double.MAX_VALUE, -Double.MAX_VALUE, 0, -Double.MAX_VALUE };
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				d[0] = Math.min(d[0], series.getX(i));
				d[1] = Math.max(d[1], series.getX(i));
				d[2] = Math.min(d[2], series.getY(i));
				d[3] = Math.max(d[3], series.getY(i));
			}
		}
		if (d[0] > d[1]) {
			d = new double[] { 0, 1, 0, 1 };
		}
		// Unlike AChartEngine, which uses the data's own extent for an unset bound, unset bounds
		// are padded here: x widens by 1 on each side, and y runs from 0 (or a lower datum) up to
		// 1.1 times the top value plus 1. For example, x from 1 to 7 with y up to 10 gives x 0..8
		// and y 0..12.
		return new double[] { Double.isNaN(renderer.xMin) ? d[0] - 1 : renderer.xMin,
				Double.isNaN(renderer.xMax) ? d[1] + 1 : renderer.xMax,
				Double.isNaN(renderer.yMin) ? d[2] : renderer.yMin,
				Double.isNaN(renderer.yMax) ? d[3] * 1.1 + 1 : renderer.yMax };
	}

	static String label(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.1f", v);
	}
}
