// Stand-in for the chart library's multiple-series renderer (org.achartengine.renderer.XYMultipleSeriesRenderer): axis range, sizes, margins and the series renderers.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
    private double xMin = Double.NaN;
    private float axisTitleSize, chartTitleSize, labelsSize, legendSize, pointSize = 3;
    private int[] margins = { 20, 30, 10, 20 };
    private boolean panX = true, panY = true;
    private final List<XYSeriesRenderer> renderers = new ArrayList<>();

    public void setXAxisMin(double min) { xMin = min; }

    /**
     * Text sizes are stored but never read, since the chart view draws no text; the library sizes
     * its titles, labels and legend by them.
     */
    public void setAxisTitleTextSize(float size) { axisTitleSize = size; }

    public void setChartTitleTextSize(float size) { chartTitleSize = size; }

    public void setLabelsTextSize(float size) { labelsSize = size; }

    public void setLegendTextSize(float size) { legendSize = size; }

    public void setPointSize(float size) { pointSize = size; }

    /** {top, left, bottom, right}. */
    public void setMargins(int[] m) { margins = m; }

    /** The view takes no touches either way. */
    public void setPanEnabled(boolean x, boolean y) { panX = x; panY = y; }

    public void addSeriesRenderer(XYSeriesRenderer r) { renderers.add(r); }

    /** NaN until set: the axis then starts at the smallest x. */
    public double getXAxisMin() { return xMin; }

    public float getPointSize() { return pointSize; }

    public int[] getMargins() { return margins; }

    public XYSeriesRenderer[] getSeriesRenderers() { return renderers.toArray(new XYSeriesRenderer[0]); }
}
