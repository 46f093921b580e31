// Stand-in for the chart library's multiple-series renderer (org.achartengine.c.d): axis range, sizes, margins and the series renderers.
package org.achartengine.c;

import java.util.ArrayList;
import java.util.List;

public class d {
    private double xMin = Double.NaN;
    private float axisTitleSize, chartTitleSize, labelsSize, legendSize, pointSize = 3;
    private int[] margins = { 20, 30, 10, 20 };
    private boolean panX = true, panY = true;
    private final List<e> renderers = new ArrayList<>();

    /** setXAxisMin. */
    public void a(double min) { xMin = min; }

    /** setAxisTitleTextSize. */
    public void e(float size) { axisTitleSize = size; }

    /** setChartTitleTextSize. */
    public void a(float size) { chartTitleSize = size; }

    /** setLabelsTextSize. */
    public void b(float size) { labelsSize = size; }

    /** setLegendTextSize. */
    public void c(float size) { legendSize = size; }

    /** setPointSize. */
    public void f(float size) { pointSize = size; }

    /** setMargins {top, left, bottom, right}. */
    public void a(int[] m) { margins = m; }

    /** setPanEnabled(x, y); the view takes no touches either way. */
    public void a(boolean x, boolean y) { panX = x; panY = y; }

    /** addSeriesRenderer. */
    public void a(e r) { renderers.add(r); }

    public double xMin() { return xMin; }

    public float pointSize() { return pointSize; }

    public int[] margins() { return margins; }

    public List<e> renderers() { return renderers; }
}
