/*
 * Draws a colored progress arc under a shadow image on a CompoundButton whose size comes from that
 * image. init takes max, progress and an optional fixed arc color from layout attributes, then
 * loads the shadow and the arc box size from resources. Each draw centers the shadow square and
 * the arc box, picks the arc color from progress bands unless a fixed color was given, and strokes
 * a clockwise arc of up to 190 degrees from the left before drawing the shadow over it. SavedState
 * carries progress and max across recreation.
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

public class PinProgressButton extends CompoundButton {
    /**
     * Only indexes 1, 2 and 4 are read, feeding progress, max and the fixed arc color; reordering
     * this array changes which layout attribute fills each.
     */
    public static final int[] windowAttrs = {R.attr.windowActionBar, R.attr.windowActionBarOverlay,
            R.attr.windowSplitActionBar, R.attr.windowFixedWidthMajor,
            R.attr.windowFixedHeightMinor};
    private int max;
    private int arcColor;
    /**
     * Set when index 4 was given; otherwise onDraw overwrites arcColor with the band color on
     * every draw.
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
    
    public PinProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowBounds = new Rect();
        arcBounds = new RectF();
        init(context, attrs, 0);
    }

    public PinProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shadowBounds = new Rect();
        arcBounds = new RectF();
        init(context, attrs, defStyleAttr);
    }
    
    private void init(Context context, AttributeSet attrs, int defStyle){
        max=22000;
        progress=0;
        resources=getResources();

        if(attrs!=null) {
            // Values come from attrs, then the defStyle theme attribute; without attrs the
            // defaults max 22000 and progress 0 stay and no fixed color applies.
            attributes=context.obtainStyledAttributes(attrs, windowAttrs,defStyle, 0);
            max = attributes.getInteger(2, max);
            progress = attributes.getInteger(1, progress);
            arcColorSet = attributes.hasValue(4);
            arcColor = attributes.getColor(4, 0);
            attributes.recycle();
        }
        
        shadowDrawable = resources.getDrawable(R.drawable.pin_progress_shadow);
        shadowDrawable.setCallback(this);
        // The intrinsic width sizes both sides, so the shadow is treated as a square.
        shadowSize = shadowDrawable.getIntrinsicWidth();
        innerSize=resources.getDimensionPixelSize(R.dimen.pin_progress_inner_size);
        
        strokePaint=new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        // Raw pixels, not scaled by density; a stroke is centered on its path, so half of it lies
        // outside the arc box.
        strokePaint.setStrokeWidth(100F);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Unconstrained specs get shadowSize, EXACTLY gets the spec size, and AT_MOST gets the
        // smaller of the two.
        setMeasuredDimension(resolveSize(shadowSize, widthMeasureSpec), resolveSize(shadowSize, heightMeasureSpec));

    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (shadowDrawable.isStateful()) {         
            shadowDrawable.setState(getDrawableState());
        }    
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        shadowBounds.set(0,0,shadowSize,shadowSize);
        shadowBounds.offset((getWidth() - shadowSize) / 2, (getHeight() - shadowSize) / 2);
        // Grows the box half a pixel per side before centering: a 300 px view with innerSize 100
        // gives 99.5 to 200.5.
        arcBounds.set(-0.5f,-0.5f,innerSize+0.5f,innerSize+0.5f);
        arcBounds.offset((getWidth() - innerSize) / 2, (getHeight() - innerSize) / 2);
        int progressColor;
        if(0<progress&&progress <=18000){
            progressColor=resources.getColor(R.color.pin_progress_color_1);
        } else if(18000<progress&&progress<=20000){
            progressColor=resources.getColor(R.color.pin_progress_color_2);
        } else if(progress<=10000){
            progressColor=resources.getColor(R.color.pro_top);
        } else{
            progressColor=resources.getColor(R.color.pin_progress_color_3);
        }
        if(!arcColorSet) arcColor=progressColor;
        strokePaint.setColor(arcColor);
        // Integer math: progress 11000 of 22000 gives 190*11000/22000 = 95 degrees; Android counts
        // clockwise from 3 o'clock, so 180 starts at the left and the arc climbs over the top.
        canvas.drawArc(arcBounds, 180, 190*progress/max, false, strokePaint);
        shadowDrawable.setBounds(shadowBounds);
        shadowDrawable.draw(canvas);

    }
    public static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator CREATOR =
            new PinProgressButtonStateCreator();

        private int progress;
        private int max;


        public SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        /**
         * Reads progress then max, matching the write order in writeToParcel; the two orders must
         * stay in step.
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
        // With saving disabled the plain super state goes out, so restore takes the first branch
        // and keeps the current values.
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
        max = savestate.max;
        progress = savestate.progress;
    }

}
