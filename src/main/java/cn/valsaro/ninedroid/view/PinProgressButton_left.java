/*
 * Draws a colored progress arc under a shadow image on a CompoundButton whose size comes from that
 * image, with the arc running counterclockwise from just below the left side. init reads max
 * (default 814), progress and an optional fixed arc color from layout attributes and loads the
 * shadow and the arc box size from resources. Each draw centers the shadow and the arc box, picks
 * a band color unless a fixed one was given, strokes the arc, then draws the shadow over it.
 * SavedState carries progress and max across recreation.
 */
package cn.valsaro.ninedroid.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import cn.valsaro.ninedroid.R;

public class PinProgressButton_left extends CompoundButton {
    /**
     * Indexes 1, 2 and 4 feed progress, max and the fixed arc color; the order of this array fixes
     * that mapping.
     */
    public static final int[] windowAttrs = {R.attr.windowActionBar, R.attr.windowActionBarOverlay,
            R.attr.windowSplitActionBar, R.attr.windowFixedWidthMajor,
            R.attr.windowFixedHeightMinor};
    private int max;
    private int arcColor;
    /**
     * When false, arcColor is replaced by the band color at each draw.
     */
    private boolean arcColorSet;
    private int innerSize;
    private int progress;
    private int shadowSize;
    private Rect shadowBounds;
    private RectF arcBounds;
    private Drawable shadowDrawable;
    private Paint strokePaint;
    private TypedArray attributes;
    private Resources resources;
    
    public PinProgressButton_left(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowBounds = new Rect();
        arcBounds = new RectF();
        init(context, attrs, 0);
    }

    public PinProgressButton_left(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shadowBounds = new Rect();
        arcBounds = new RectF();
        init(context, attrs, defStyleAttr);
    }
    
    private void init(Context context, AttributeSet attrs, int defStyle){
        max=814;
        progress=0;
        resources=getResources();

        if(attrs!=null) {
            // Without attrs, max stays 814, progress 0 and no fixed color applies; the TypedArray
            // is recycled at once and must not be read afterwards.
            attributes=context.obtainStyledAttributes(attrs, windowAttrs,defStyle, 0);
            max = attributes.getInteger(2, max);
            progress = attributes.getInteger(1, progress);
            arcColorSet = attributes.hasValue(4);
            arcColor = attributes.getColor(4, 0);
            attributes.recycle();
        }
        
        shadowDrawable = resources.getDrawable(R.drawable.pin_progress_shadow);
        // Lets the drawable ask this view to redraw it.
        shadowDrawable.setCallback(this);
        shadowSize = shadowDrawable.getIntrinsicWidth();
        innerSize=resources.getDimensionPixelSize(R.dimen.pin_progress_left_inner_size);
        
        strokePaint=new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        // 60 px, not density scaled; half the stroke spills outside arcBounds because strokes
        // straddle their path.
        strokePaint.setStrokeWidth(60F);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size defaults to the shadow's intrinsic width on both axes, limited or
        // forced by the parent's spec.
        setMeasuredDimension(resolveSize(shadowSize, widthMeasureSpec), resolveSize(shadowSize, heightMeasureSpec));

    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (shadowDrawable.isStateful()) {         
            // Keeps a state-list shadow in step with the pressed or checked state.
            shadowDrawable.setState(getDrawableState());
        }    
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        shadowBounds.set(0,0,shadowSize,shadowSize);
        shadowBounds.offset((getWidth() - shadowSize) / 2, (getHeight() - shadowSize) / 2);
        arcBounds.set(-0.5f,-0.5f,innerSize+0.5f,innerSize+0.5f);
        // Half-pixel growth, then centering: width 300 with innerSize 80 gives 109.5 to 190.5.
        arcBounds.offset((getWidth() - innerSize) / 2, (getHeight() - innerSize) / 2);
        int progressColor;
        // Bands: 556 to 592 color 2, 593 to 740 color 3, 1 to 555 and anything above 740 color 1,
        // zero or less the top color.
        if(592<progress&&progress <=740){
            progressColor=resources.getColor(R.color.pin_progress_color_3);
        } else if(555<progress&&progress<=592){
            progressColor=resources.getColor(R.color.pin_progress_color_2);
        } else if(progress<=0){
            progressColor=resources.getColor(R.color.pro_top);
        } else{
            progressColor=resources.getColor(R.color.pin_progress_color_1);
        }
        if(!arcColorSet) arcColor=progressColor;
        strokePaint.setColor(arcColor);
        // A negative sweep runs counterclockwise: progress 407 of 814 gives 190*407/814 = 95, so
        // the arc goes from 165 back to 70 degrees.
        canvas.drawArc(arcBounds, 180-15, -(190*progress/max), false, strokePaint);
        shadowDrawable.setBounds(shadowBounds);
        shadowDrawable.draw(canvas);

    }
    public static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator CREATOR =
            new PinProgressButtonLeftStateCreator();

        private int progress;
        private int max;


        public SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        /**
         * Field order must match writeToParcel: progress first, then max.
         */
        SavedState(Parcel parcel) {
            super(parcel);
            progress = parcel.readInt();
            max = parcel.readInt();
        }

        @Override
        public void writeToParcel(Parcel write, int flags) {
            super.writeToParcel(write, flags);
            write.writeInt(progress);
            write.writeInt(max);
        }

    }
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable state = super.onSaveInstanceState();
        // Disabled saving returns the plain super state, which onRestoreInstanceState passes
        // straight to super.
        if (isSaveEnabled()) {
            SavedState savestate = new SavedState(state);
            savestate.max = max;
            savestate.progress = progress;
            return savestate;
        }
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savestate = (SavedState) state;
        super.onRestoreInstanceState(savestate.getSuperState());
        // Values are copied without an invalidate, so they appear on the next draw.
        max = savestate.max;
        progress = savestate.progress;
    }

}
