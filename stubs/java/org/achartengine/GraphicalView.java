// Stand-in for the chart library's chart view (org.achartengine.GraphicalView): draws the dataset's series as smoothed lines with points, from the live dataset on each draw.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final float smoothness;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, float smoothness) {
        super(context);
        this.dataset = dataset; this.renderer = renderer; this.smoothness = smoothness;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] m = renderer.getMargins();
        float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
        if (right <= left || bottom <= top) return;
        XYSeries[] all = dataset.getSeries();
        XYSeriesRenderer[] renderers = renderer.getSeriesRenderers();
        double minX = renderer.getXAxisMin(), maxX = Double.NEGATIVE_INFINITY, minY = Double.POSITIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
        boolean autoX = Double.isNaN(minX);
        if (autoX) minX = Double.POSITIVE_INFINITY;
        for (XYSeries s : all)
            for (int i = 0; i < s.getItemCount(); i++) {
                double x = s.getX(i), y = s.getY(i);
                if (Double.isInfinite(x) || Double.isNaN(x) || Double.isInfinite(y) || Double.isNaN(y)) continue;
                if (autoX) minX = Math.min(minX, x);
                maxX = Math.max(maxX, x); minY = Math.min(minY, y); maxY = Math.max(maxY, y);
            }
        if (maxX == Double.NEGATIVE_INFINITY) { if (autoX) minX = 0; maxX = minX + 1; minY = 0; maxY = 1; }
        if (maxX <= minX) maxX = minX + 1;
        if (maxY <= minY) maxY = minY + 1;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.LTGRAY);
        // Only these two axis lines are drawn, with no labels, grid, title or legend, unlike the
        // chart library, which draws those using the renderer's text sizes.
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);
        for (int k = 0; k < all.length && k < renderers.length; k++) {
            XYSeries s = all[k];
            XYSeriesRenderer r = renderers[k];
            int n = 0;
            float[] px = new float[s.getItemCount()], py = new float[s.getItemCount()];
            for (int i = 0; i < s.getItemCount(); i++) {
                double x = s.getX(i), y = s.getY(i);
                if (Double.isInfinite(x) || Double.isNaN(x) || Double.isInfinite(y) || Double.isNaN(y)) continue;
                px[n] = (float) (left + (x - minX) / (maxX - minX) * (right - left));
                py[n++] = (float) (bottom - (y - minY) / (maxY - minY) * (bottom - top));
            }
            Path path = new Path();
            for (int i = 0; i < n; i++) {
                if (i == 0) { path.moveTo(px[0], py[0]); continue; }
                // Cubic segment whose control points follow the neighbours, scaled by the smoothness.
                int a = Math.max(i - 2, 0), z = Math.min(i + 1, n - 1);
                path.cubicTo(px[i - 1] + (px[i] - px[a]) * smoothness / 2, py[i - 1] + (py[i] - py[a]) * smoothness / 2,
                        px[i] - (px[z] - px[i - 1]) * smoothness / 2, py[i] - (py[z] - py[i - 1]) * smoothness / 2, px[i], py[i]);
            }
            paint.setColor(r.getColor());
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
            paint.setStyle(r.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
            for (int i = 0; i < n; i++) canvas.drawCircle(px[i], py[i], Math.max(renderer.getPointSize(), 1), paint);
        }
    }
}
