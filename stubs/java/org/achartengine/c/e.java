// Stand-in for the chart library's series renderer (org.achartengine.c.e): colour, filled points, point style.
package org.achartengine.c;

public class e {
    int color = 0xff0000ff, fillBelowColor;
    boolean fillPoints;
    org.achartengine.a.e pointStyle = org.achartengine.a.e.POINT;

    /** setColor. */
    public void a(int color) { this.color = color; }

    /** setFillPoints. */
    public void a(boolean fill) { fillPoints = fill; }

    /** setPointStyle. */
    public void a(org.achartengine.a.e style) { pointStyle = style; }

    /** setFillBelowLineColor (kept; filling below the line is never switched on). */
    public void b(int color) { fillBelowColor = color; }

    public int color() { return color; }

    public boolean fillPoints() { return fillPoints; }
}
