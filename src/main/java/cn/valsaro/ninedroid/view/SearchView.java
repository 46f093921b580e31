/*
 * Draws concentric rings that grow outward from a fixed point as a searching animation. While the
 * view is attached, a java.util.Timer runs RingTask every 10 ms on the timer thread. RingTask
 * grows the ring radii and requests a redraw through postInvalidate. onDraw strokes every ring
 * whose radius is non-zero. The size limits come from the screen width and the styled attributes
 * read once in init.
 */
package cn.valsaro.ninedroid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import cn.valsaro.ninedroid.R;

import java.util.Timer;
import java.util.TimerTask;

public class SearchView extends View {

    private Paint paint = null;
    private int color;
    private Point center;
    private int strokeWidth = 0;
    private Timer timer = null;
    private int period = 10;
    /**
     * A radius of 0 means the ring is idle and is skipped in onDraw.
     */
    private int[] radii;                   // radius for 10 rings
    /**
     * While active[i] is true, ring i+1 grows on each tick.
     */
    private boolean[] active;             //  active flag for 10 rings
    /**
     * A ring whose radius reaches this value is reset to 0.
     */
    private int maxRadius = 0;
    /**
     * The radius a ring must reach before it activates the next ring.
     */
    private int ringGap = 0;

    public SearchView(Context context) {
        super(context);
        init(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SearchDevices);
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        radii = new int[10];
        for (int i = 0; i < radii.length; i++) {
            radii[i] = 0;
        }
        active = new boolean[10];
        for (int j = 0; j < active.length; j++) {
            active[j] = false;
        }
        // For example, a 1080 px wide screen gives maxRadius 880 and a default ringGap of 293.
        maxRadius = metrics.widthPixels-200;
        ringGap = maxRadius/3;
        ringGap = typedArray.getDimensionPixelOffset(R.styleable.SearchDevices_sd_b_ringGap, maxRadius/3);
        color = typedArray.getColor(R.styleable.SearchDevices_sd_c_color, 0xFF0000FF);
        strokeWidth = typedArray.getDimensionPixelOffset(R.styleable.SearchDevices_sd_a_strokeWidth, dpToPx(getContext(), 1));
        typedArray.recycle();


        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // The centre comes from the display metrics rather than the view's size: half the width,
        // and half the height minus 150 px.
        center = new Point(metrics.widthPixels/2, metrics.heightPixels/2-150);

    }

    // The rings run while the view is in a window: attaching starts the timer, detaching ends it.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        // A cancelled Timer cannot be scheduled again, so the field is nulled and startTimer
        // creates a fresh one on re-attach.
        timer.cancel();
        timer = null;
        super.onDetachedFromWindow();
    }

    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        // The first tick runs after 1 ms, then every period (10) ms at a fixed rate.
        timer.scheduleAtFixedRate(new RingTask(), 1, period);
    }

    protected void onDraw(Canvas canvas) {

        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        for (int i = 0; i < 10; i++) {
            if (radii[i] != 0) {
                // A stroke is centred on its path, so adding half the stroke width puts the ring's
                // inner edge at its radius; for example, a width of 3 adds 1 by integer division.
                canvas.drawCircle(center.x, center.y, radii[i]+(strokeWidth/2), paint);
            }
        }
        super.onDraw(canvas);
    }

    public Point getCenter() {
        return center;
    }

    public int dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Rounds to the nearest pixel; for example, 1 dp at density 2.75 gives (int) 3.25 = 3.
        return (int) (dp * metrics.density+ 0.5f);
    }

    class RingTask extends TimerTask {
        public void run() {
            // Ring 0 grows 5 px on every tick, so it passes a ringGap of 293 after 59 ticks, about
            // 590 ms.
            radii[0] += 5;
            for (int i = 0; i < active.length-1; i++) {
                if (active[i]) {
                    radii[i+1] += 5;
                }
            }

            //trigger other rings to grow
            if (!active[0] && radii[0] >= ringGap) active[0] = true;
            // Once ring 1 passes ringGap, active[1] lets ring 2 start growing.
            if (!active[1] && radii[1] >= ringGap) active[1] = true;


            for (int i = 0; i < 10; i++) {
                // At 5 px per tick, a ring reaches a maxRadius of 880 after 176 ticks and drops
                // back to the idle radius 0.
                if (radii[i] >= maxRadius) radii[i] = 0;
            }

            // postInvalidate is used because this runs on the timer thread, not the UI thread.
            SearchView.this.postInvalidate();
        }
    }

}
