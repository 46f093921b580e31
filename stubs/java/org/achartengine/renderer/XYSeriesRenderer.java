// Stand-in for the chart library's series renderer (org.achartengine.renderer.XYSeriesRenderer): colour, filled points, point style.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/**
 * Unlike the library's XYSeriesRenderer, this one extends no SimpleSeriesRenderer.
 */
public class XYSeriesRenderer {
    int color = 0xff0000ff, fillBelowColor;
    boolean fillPoints;
    PointStyle pointStyle = PointStyle.POINT;

    public void setColor(int color) { this.color = color; }

    public void setFillPoints(boolean fill) { fillPoints = fill; }

    public void setPointStyle(PointStyle style) { pointStyle = style; }

    /** Kept; filling below the line is never switched on. */
    public void setFillBelowLineColor(int color) { fillBelowColor = color; }

    public int getColor() { return color; }

    public boolean isFillPoints() { return fillPoints; }
}
