/*
 * Renders a sliding on/off switch from bitmap assets on top of CheckBox, keeping its own checked
 * state instead of CheckBox's. A touch drags the thumb between two end positions. On release, a
 * short, still touch counts as a click and animates to the opposite state, while a drag animates
 * toward the nearer end. AnimationTask steps the thumb about every 16 ms through UiHandler until
 * it reaches an end; SetCheckedRunnable then applies the state 10 ms later, which notifies the
 * listeners.
 */
package cn.valsaro.ninedroid.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.valsaro.ninedroid.R;

public class SwitchButton extends CheckBox {

    /**
     * While true, AnimationTask keeps reposting itself.
     */
    private boolean animating;
    private float animPos;
    /**
     * Signed speed in pixels per second, positive toward the checked end.
     */
    private float animStep;
    /**
     * Used as the animation speed per second: 350 dp converted to pixels, e.g. 700 px at density
     * 2.
     */
    private float swipeDistance;

    private Paint paint;
    private Bitmap boardBitmap;
    private Bitmap bgBitmap;
    private Bitmap thumbBitmap;
    private Bitmap thumbUnpressed;
    private Bitmap thumbPressed;
    private Bitmap contentBitmap;
    private PerformClickTask clickTask;

    private RectF bounds;
    private PorterDuffXfermode xfermode;
    /**
     * A vertical margin drawn above and below the content, from 15 dp.
     */
    private float padding;
    private float downY;
    private float downX;

    private int clickTimeout;
    private int touchSlop;

    private ViewParent parentView;
    /**
     * The thumb centre in pixels, kept within [uncheckedPos, checkedPos].
     */
    private float position;
    private float checkedPos;
    private float uncheckedPos;
    private float contentWidth;
    private float contentHeight;
    private float thumbX;
    private float thumbWidth;
    /**
     * The end position at touch-down, which serves as the base for dragging.
     */
    private float pressStartPos;

    /**
     * Stops a listener that calls setChecked from triggering nested notifications.
     */
    private boolean notifying;
    /**
     * Updated only during moves; it decides which end a drag release animates to.
     */
    private boolean nearUnchecked;
    private final int maxAlpha = 255;
    /**
     * The layer opacity used in onDraw: 255 when enabled, 127 when disabled.
     */
    private int alpha = maxAlpha;

    /**
     * isChecked and setChecked use this field rather than CheckBox's own state.
     */
    private boolean checked = false;
    private final float swipeDistanceDp = 350;
    private final float paddingDp = 15;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    private CompoundButton.OnCheckedChangeListener internalListener;

    public SwitchButton(Context context) {
        this(context, null);
        init(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
        init(context);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // initialize variables
        paint = new Paint();
        paint.setColor(Color.WHITE);
        final Resources resources = context.getResources();
        // A touch shorter than this many milliseconds can count as a tap.
        clickTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // load the switch graph material
        bgBitmap = BitmapFactory.decodeResource(resources, R.drawable.bg_switch_button);
        thumbPressed = BitmapFactory.decodeResource(resources, R.drawable.btn_switch_pressed);
        thumbUnpressed = BitmapFactory.decodeResource(resources, R.drawable.btn_switch_unpressed);
        boardBitmap = BitmapFactory.decodeResource(resources, R.drawable.btn_switch_board);
        contentBitmap = BitmapFactory.decodeResource(resources, R.drawable.btn_switch_content);
        thumbBitmap = thumbUnpressed;

        // initialize variables which should based on the graph material
        thumbWidth = thumbPressed.getWidth();
        contentWidth = contentBitmap.getWidth();
        contentHeight = contentBitmap.getHeight();
        // Positions are the thumb's centre in pixels. For example, a 40 px thumb on 100 px content
        // gives uncheckedPos 20 and checkedPos 80.
        uncheckedPos = thumbWidth / 2;
        checkedPos = contentWidth - thumbWidth / 2;
        position = checked ? checkedPos : uncheckedPos;
        thumbX = thumbLeft(position);

        // initialize variables which should not be based on the graph material
        final float density = getResources().getDisplayMetrics().density;
        swipeDistance = (int) (swipeDistanceDp * density + 0.5f);
        padding = (int) (paddingDp * density + 0.5f);
        // Covers the content bitmap shifted down by padding; it limits the saved layer in onDraw.
        bounds = new RectF(0, padding, contentBitmap.getWidth(), contentBitmap.getHeight() + padding);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void setEnabled(boolean enabled) {
        alpha = enabled ? maxAlpha : maxAlpha / 2;
        super.setEnabled(enabled);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * Flips the state immediately, with no animation.
     */
    public void toggle() {
        setChecked(!checked);
    }

    private void postSetChecked(boolean checked) {
        postDelayed(new SetCheckedRunnable(this, checked), 10);
    }

    public void setChecked(boolean checked) {
        // Setting the current value again changes nothing and calls no listener.
        if (this.checked != checked) {
            this.checked = checked;
            position = checked ? checkedPos : uncheckedPos;
            thumbX = thumbLeft(position);
            invalidate();
            // The state still changes during a nested call, but only the outer call notifies, with
            // the user listener first.
            if (!notifying) {
                notifying = true;
                if (checkedListener != null) {
                    checkedListener.onCheckedChanged(this, this.checked);
                }
                if (internalListener != null) {
                    internalListener.onCheckedChanged(this, this.checked);
                }
                notifying = false;
            }
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        // Distances from the last touch-down point, used only for the tap test on release.
        final float dx = Math.abs(x - downX);
        final float dy = Math.abs(y - downY);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag.
                disallowParentIntercept();
                downX = x;
                downY = y;
                thumbBitmap = thumbPressed;
                pressStartPos = checked ? checkedPos : uncheckedPos;
                break;

            case MotionEvent.ACTION_MOVE:
                // For example, starting unchecked at 20 and dragging 45 px gives 65, which is
                // clamped to the range 20 to 80.
                position = pressStartPos + event.getX() - downX;
                if (position >= checkedPos) {
                    position = checkedPos;
                }
                if (position <= uncheckedPos) {
                    position = uncheckedPos;
                }
                // True while the thumb is nearer the unchecked end, before the midpoint of the two
                // ends. For example, ends 20 and 80 give a midpoint of 50.
                nearUnchecked = position < (uncheckedPos - checkedPos) / 2 + checkedPos;
                thumbX = thumbLeft(position);
                break;

            case MotionEvent.ACTION_UP:
                thumbBitmap = thumbUnpressed;
                final float time = event.getEventTime() - event.getDownTime();
                // It counts as a tap only if the touch moved less than touchSlop on both axes and
                // lasted less than clickTimeout.
                if (dy < touchSlop && dx < touchSlop && time < clickTimeout) {
                    if (clickTask == null) {
                        clickTask = new PerformClickTask();
                    }
                    // If posting fails, the click runs directly.
                    if (!post(clickTask)) {
                        performClick();
                    }
                } else {
                    // A drag ending at 65, against a midpoint of 50, has nearUnchecked false, so
                    // it animates to checked.
                    animateTo(!nearUnchecked); // continue to animate
                }
                break;
        }
        invalidate();
        // The event counts as consumed only while the view is enabled.
        return isEnabled();
    }

    public boolean performClick() {
        // Only starts the slide; the checked state changes when the animation reaches an end.
        animateTo(!checked); // continue to animate
        return true;
    }

    private void disallowParentIntercept() {
        parentView = getParent();
        if (parentView != null) {
            parentView.requestDisallowInterceptTouchEvent(true);
        }
    }

    private float thumbLeft(float position) {
        // For example, position 80 with a 40 px thumb gives a left edge of 60.
        return position - thumbWidth / 2;
    }

    private final class AnimationTask implements Runnable {
        public void run() {
            if (animating) {
                stepAnimation();
                // Repeats about one frame later, until stepAnimation clears animating.
                UiHandler.postToUi(this);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The separate layer lets SRC_IN mask against the content only, and applies alpha to the
        // whole switch when restored.
        canvas.saveLayerAlpha(bounds, alpha, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(contentBitmap, 0, padding, paint);
        // SRC_IN keeps the background only where the content bitmap already has pixels, so the
        // sliding background is clipped to the switch shape.
        paint.setXfermode(xfermode);
        canvas.drawBitmap(bgBitmap, thumbX, padding, paint);
        paint.setXfermode(null);
        // The board and the thumb are drawn normally on top of the masked background.
        canvas.drawBitmap(boardBitmap, 0, padding, paint);
        canvas.drawBitmap(thumbBitmap, thumbX, padding, paint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs: the width is the content width, and the height is the content
        // height plus padding above and below.
        setMeasuredDimension((int) contentWidth, (int) (contentHeight + 2 * padding));
    }

    private void animateTo(boolean checked) {
        animating = true;
        animStep = checked ? swipeDistance : -swipeDistance;
        animPos = position;
        // Runs the first step at once; later steps come through UiHandler.
        new AnimationTask().run();
    }

    private void stopAnimation() {
        animating = false;
    }

    private void stepAnimation() {
        // Moves by one 16 ms frame of travel, e.g. 700 * 16 / 1000 = 11.2 px, so a 60 px run takes
        // about 6 steps.
        animPos += animStep * 16 / 1000;
        if(animPos >= checkedPos) {
            stopAnimation();
            animPos = checkedPos;
            // Reaching either end stops the animation and sets the matching state.
            postSetChecked(true); // update checked status when animation done
        } else if(animPos <= uncheckedPos) {
            stopAnimation();
            animPos = uncheckedPos;
            postSetChecked(false); // update checked status when animation done
        }
        // At an end, animPos has been clamped exactly to checkedPos or uncheckedPos before it is
        // drawn.
        setThumbPosition(animPos);
    }

    private void setThumbPosition(float position) {
        this.position = position;
        thumbX = thumbLeft(this.position);
        invalidate();
    }

    private final class PerformClickTask implements Runnable {
        public void run() {
            performClick();
        }
    }
}
