/*
 * Moves a knob bitmap with the finger around a fixed origin and returns it there on release,
 * exposing the knob's displacement as offsetX and offsetY. initialize must be called with the
 * display density before use: it converts the dp sizes, scales the knob image and places origin
 * and center. onTouchEvent updates center and the offsets, and onDraw paints the bitmap centered
 * on center.
 */
package cn.valsaro.ninedroid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.util.UiFileUtils;

public class RemoteControl extends View {
    private Bitmap bitmap;
    public Canvas canvas;
    private int radius = 30;
    private float density;
    private Paint paint;
    public Point center;
    public Point origin;
    /**
     * Origin minus knob position: positive when the knob sits left of or above the origin, zero at
     * rest.
     */
    public float offsetX;
    public float offsetY;
    public int maxDistance = 100;
    public int margin = 100;
    public int mode = 0; // touches are handled only while 0
    int distance;

    public RemoteControl(Context ctx) {
        super(ctx);

    }

    public RemoteControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Until this runs, bitmap and origin are null; onDraw then draws nothing, and touch handling
     * fails inside the try and is ignored.
     */
    public void initialize(float density) {
        this.density = density;

        radius = dpToPx(30);
        margin = dpToPx(100);
        maxDistance = dpToPx(100);

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.controlpoint2);
        bitmap = Bitmap.createScaledBitmap(bitmap, radius *2, radius * 2, false);
        // With density 2, margin 200 and radius 60 put origin at (260, 260).
        origin = new Point(margin + radius, margin + radius);

        paint = new Paint();
        paint.setAntiAlias(true);

        // A copy, so center.set during ACTION_MOVE never moves origin.
        center = new Point(origin);
        offsetX = 0;
        offsetY = 0;
    }

    public int dpToPx(float dp) {
        // Adds 0.5 before truncating to round: 30 dp at density 1.33 is 39.9, plus 0.5 is 40.4,
        // giving 40.
        return (int) (dp * density + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            this.canvas = canvas;
            // Subtracting radius centers the 2*radius bitmap on center.
            canvas.drawBitmap(bitmap, center.x - radius, center.y - radius, paint);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (this.mode == 0) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        distance = UiFileUtils.distance(origin.x, origin.y, event.getX(), event.getY());
                        // Downs beyond maxDistance return before invalidate; either way the event
                        // is consumed, so MOVE events still arrive, and MOVE does not check where
                        // the gesture began.
                        if (distance > maxDistance) {
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        distance = UiFileUtils.distance(origin.x, origin.y, event.getX(), event.getY());
                        if (distance <= maxDistance) {
                            center.set((int) event.getX(), (int) event.getY());
                            // Touch at (300, 240) with origin (260, 260) gives offsetX -40 and
                            // offsetY 20.
                            offsetX = origin.x - event.getX();
                            offsetY = origin.y - event.getY();
                        } else {
                            // Beyond the limit, the knob position comes from projectPoint with
                            // maxDistance, and the offsets follow that point instead of the raw
                            // touch.
                            center = UiFileUtils.projectPoint(origin, new Point((int) event.getX(), (int) event.getY()), maxDistance);
                            offsetX = origin.x - center.x;
                            offsetY = origin.y - center.y;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A fresh copy again keeps origin untouched by later moves.
                        center = new Point(origin);
                        offsetX = 0;
                        offsetY = 0;
                        break;
                }
            }

        } catch (Exception e) {
        }
        invalidate();
        return true;
    }
}
