// Stand-in for the chart library's multiple-series dataset (org.achartengine.model.XYMultipleSeriesDataset).
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
    private final List<XYSeries> series = new ArrayList<>();

    public synchronized void addSeries(XYSeries s) { series.add(s); }

    public synchronized void removeSeries(XYSeries s) { series.remove(s); }

    /** The series now in the dataset (read by the chart view). */
    public synchronized XYSeries[] getSeries() { return series.toArray(new XYSeries[0]); }
}
