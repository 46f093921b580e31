// Stand-in for the chart library's chart view (org.achartengine.b_2): draws the dataset's series as smoothed lines with points, from the live dataset on each draw.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import java.util.List;
import org.achartengine.b.b;
import org.achartengine.b.c;
import org.achartengine.c.d;
import org.achartengine.c.e;

public class b_2 extends View {
    private final b dataset;
    private final d renderer;
    private final float smoothness;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    b_2(Context context, b dataset, d renderer, float smoothness) {
        super(context);
        this.dataset = dataset; this.renderer = renderer; this.smoothness = smoothness;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] m = renderer.margins();
        float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
        if (right <= left || bottom <= top) return;
        List<c> all = dataset.series();
        double minX = renderer.xMin(), maxX = Double.NEGATIVE_INFINITY, minY = Double.POSITIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
        boolean autoX = Double.isNaN(minX);
        if (autoX) minX = Double.POSITIVE_INFINITY;
        for (c s : all)
            for (int i = 0; i < s.f(); i++) {
                double x = s.a(i), y = s.b(i);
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
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);
        for (int k = 0; k < all.size() && k < renderer.renderers().size(); k++) {
            c s = all.get(k);
            e r = renderer.renderers().get(k);
            int n = 0;
            float[] px = new float[s.f()], py = new float[s.f()];
            for (int i = 0; i < s.f(); i++) {
                double x = s.a(i), y = s.b(i);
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
            paint.setColor(r.color());
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
            paint.setStyle(r.fillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
            for (int i = 0; i < n; i++) canvas.drawCircle(px[i], py[i], Math.max(renderer.pointSize(), 1), paint);
        }
    }
}
