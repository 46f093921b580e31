// Stand-in for the chart library's XY series (org.achartengine.model.XYSeries): a titled list of points in insertion order.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private final String title;
    private final List<double[]> points = new ArrayList<>();

    public XYSeries(String title) { this.title = title; }

    public synchronized void add(double x, double y) { points.add(new double[] { x, y }); }

    public synchronized int getItemCount() { return points.size(); }

    public synchronized double getX(int i) { return points.get(i)[0]; }

    public synchronized double getY(int i) { return points.get(i)[1]; }

    public synchronized void clear() { points.clear(); }
}
