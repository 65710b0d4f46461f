// Stand-in for AChartEngine's PointStyle: the mark drawn at each data point.
package org.achartengine.chart;

public enum PointStyle {
	POINT, CIRCLE, SQUARE
}
