/*
 * Draws a colored progress arc under a shadow image on a CompoundButton whose size comes from that
 * image, with the arc running clockwise from just below the right side. init reads max (default
 * 1430), progress and an optional fixed arc color from layout attributes, then loads the shadow
 * and reads the arc box size from pin_progress_left_inner_size. Each draw centers the shadow and
 * the arc box, picks a band color unless a fixed one was given, strokes the arc and draws the
 * shadow over it. SavedState keeps progress and max across recreation.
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

public class PinProgressButton_right extends CompoundButton {
    /**
     * init reads only indexes 1, 2 and 4, as progress, max and the fixed arc color, so the order
     * here decides which attribute supplies each.
     */
    public static final int[] windowAttrs = {R.attr.windowActionBar, R.attr.windowActionBarOverlay,
            R.attr.windowSplitActionBar, R.attr.windowFixedWidthMajor,
            R.attr.windowFixedHeightMinor};
    private int max;
    private int arcColor;
    /**
     * Decided once in init; when false, every draw replaces arcColor with the current band color.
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
    
    public PinProgressButton_right(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowBounds = new Rect();
        arcBounds = new RectF();
        init(context, attrs, 0);
    }

    public PinProgressButton_right(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shadowBounds = new Rect();
        arcBounds = new RectF();
        init(context, attrs, defStyleAttr);
    }
    
    private void init(Context context, AttributeSet attrs, int defStyle){
        max=1430;
        progress=0;
        resources=getResources();

        if(attrs!=null) {
            // Attribute values win over the defStyle theme values; the array is recycled
            // immediately after the reads.
            attributes=context.obtainStyledAttributes(attrs, windowAttrs,defStyle, 0);
            max = attributes.getInteger(2, max);
            progress = attributes.getInteger(1, progress);
            arcColorSet = attributes.hasValue(4);
            arcColor = attributes.getColor(4, 0);
            attributes.recycle();
        }
        
        shadowDrawable = resources.getDrawable(R.drawable.pin_progress_shadow);
        shadowDrawable.setCallback(this);
        // Used for both width and height, treating the shadow as square.
        shadowSize = shadowDrawable.getIntrinsicWidth();
        innerSize=resources.getDimensionPixelSize(R.dimen.pin_progress_left_inner_size);
        
        strokePaint=new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        // Stroke width is in raw pixels; strokes straddle the path, so the arc extends 30 px
        // outside arcBounds.
        strokePaint.setStrokeWidth(60F);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // shadowSize is the wanted size on both axes, adjusted by resolveSize to the parent's
        // spec.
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
        // Centering example: a 300 px view and a 200 px shadow give offset 50, spanning 50 to 250.
        shadowBounds.offset((getWidth() - shadowSize) / 2, (getHeight() - shadowSize) / 2);
        arcBounds.set(-0.5f,-0.5f,innerSize+0.5f,innerSize+0.5f);
        arcBounds.offset((getWidth() - innerSize) / 2, (getHeight() - innerSize) / 2);
        int progressColor;
        // Bands: 1 to 1170 color 1, 1171 to 1300 color 2, above 1300 color 3, zero or less the top
        // color.
        if(0<progress&&progress <=1170){
            progressColor=resources.getColor(R.color.pin_progress_color_1);
        } else if(1170<progress&&progress<=1300){
            progressColor=resources.getColor(R.color.pin_progress_color_2);
        } else if(progress<=0){
            progressColor=resources.getColor(R.color.pro_top);
        } else{
            progressColor=resources.getColor(R.color.pin_progress_color_3);
        }
        // Re-run on every draw because arcColor itself holds the last band color.
        if(!arcColorSet) arcColor=progressColor;
        strokePaint.setColor(arcColor);
        // Starts at 10 degrees, just below 3 o'clock, and sweeps clockwise through the bottom:
        // progress 715 of 1430 gives 190*715/1430 = 95, ending at 105; full progress ends at 200.
        canvas.drawArc(arcBounds, 10, 190*progress/max, false, strokePaint);
        shadowDrawable.setBounds(shadowBounds);
        shadowDrawable.draw(canvas);

    }
    public static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator CREATOR =
            new PinProgressButtonRightStateCreator();

        private int progress;
        private int max;


        public SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        /**
         * Reads in the same order writeToParcel writes: progress, then max.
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
        // Without saving enabled the super state is returned as is, and restore then leaves
        // progress and max untouched.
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
        // The base state has to be unwrapped for super before the two fields are copied back.
        super.onRestoreInstanceState(savestate.getSuperState());
        max = savestate.max;
        progress = savestate.progress;
    }

}
