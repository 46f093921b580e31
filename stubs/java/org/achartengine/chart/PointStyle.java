// Stand-in for the chart library's point style (org.achartengine.chart.PointStyle).
package org.achartengine.chart;

public enum PointStyle { POINT }
