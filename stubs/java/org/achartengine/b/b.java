// Stand-in for the chart library's multiple-series dataset (org.achartengine.b.b).
package org.achartengine.b;

import java.util.ArrayList;
import java.util.List;

public class b {
    private final List<c> series = new ArrayList<>();

    /** addSeries. */
    public synchronized void a(c s) { series.add(s); }

    /** removeSeries. */
    public synchronized void b(c s) { series.remove(s); }

    /** The series now in the dataset (read by the chart view). */
    public synchronized List<c> series() { return new ArrayList<>(series); }
}
