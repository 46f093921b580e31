// Stand-in for the chart library's XY series (org.achartengine.b.c): a titled list of points in insertion order.
package org.achartengine.b;

import java.util.ArrayList;
import java.util.List;

public class c {
    private final String title;
    private final List<double[]> points = new ArrayList<>();

    public c(String title) { this.title = title; }

    /** add(x, y). */
    public synchronized void a(double x, double y) { points.add(new double[] { x, y }); }

    /** getItemCount. */
    public synchronized int f() { return points.size(); }

    /** getX(i). */
    public synchronized double a(int i) { return points.get(i)[0]; }

    /** getY(i). */
    public synchronized double b(int i) { return points.get(i)[1]; }

    /** clear. */
    public synchronized void d() { points.clear(); }
}
