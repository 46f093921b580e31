/*
 * Draws a progress indicator shaped as an arc or a full circle: first a track arc in one color,
 * then a progress arc over it whose color depends on where progress sits relative to 80% and 90%
 * of max. The constructor reads colors, sizes, max, angles, style and direction from styled
 * attributes; setProgress clamps to max and schedules a redraw. Style 0 strokes a ring and can
 * show a centered percent label, while style 1 fills a sector from the center. Direction 1 anchors
 * the progress to the end of the track instead of its start.
 */
package cn.valsaro.ninedroid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import cn.valsaro.ninedroid.R;

public class RoundProgressBar extends View {
    
    private Paint paint=new Paint();
    private int firstColor;
    private int secondColor;
    private int thirdColor;
    private int fourthColor;
    private int fifthColor;
    private int textColor;
    private float textSize;
    private float strokeWidth;
    private int max;
    private int progress;
    private boolean showText;
    private int style;
    private int startAngle;
    private int sweepAngle;
    private int direction;
    /**
     * Fractions of max, fixed at 0.8 and 0.9 in the constructor, that separate the low, mid and
     * high colors.
     */
    private double threshold1;
    private double threshold2;

    public RoundProgressBar(Context context) {
        this(context,null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }
    
    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        TypedArray attributes=context.obtainStyledAttributes(attrs,R.styleable.RoundProgressBar);
        firstColor=attributes.getColor(R.styleable.RoundProgressBar_rpb_a_trackColor, Color.RED);
        secondColor=attributes.getColor(R.styleable.RoundProgressBar_rpb_b_outOfRangeColor, Color.GREEN);
        thirdColor=attributes.getColor(R.styleable.RoundProgressBar_rpb_c_lowColor, Color.GREEN);
        fourthColor=attributes.getColor(R.styleable.RoundProgressBar_rpb_d_midColor, Color.YELLOW);
        fifthColor=attributes.getColor(R.styleable.RoundProgressBar_rpb_e_highColor, Color.RED);
        textColor=attributes.getColor(R.styleable.RoundProgressBar_rpb_h_textColor,Color.GREEN);
        textSize=attributes.getDimension(R.styleable.RoundProgressBar_rpb_i_textSize, 15);
        strokeWidth=attributes.getDimension(R.styleable.RoundProgressBar_rpb_f_strokeWidth, 5);
        max=attributes.getInteger(R.styleable.RoundProgressBar_rpb_j_max, 100);
        showText=attributes.getBoolean(R.styleable.RoundProgressBar_rpb_k_showText, true);
        style=attributes.getInt(R.styleable.RoundProgressBar_rpb_l_style, 0);
        startAngle=attributes.getInt(R.styleable.RoundProgressBar_rpb_m_startAngle, 0);
        // out-of-range sweep angles fall back to a full circle
        sweepAngle=attributes.getInt(R.styleable.RoundProgressBar_rpb_n_sweepAngle, 180);
        direction=attributes.getInt(R.styleable.RoundProgressBar_rpb_g_direction, 0);
        if(sweepAngle<0||sweepAngle>360){
            sweepAngle=360;
        }
        threshold1=0.8;
        threshold2=0.9;
        attributes.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);       
        // Half the width serves as both center coordinates, so the circle sits in the top w-by-w
        // square and height is ignored; with width 200 and stroke 10, the center is 100 and the
        // radius 95, keeping the stroke inside.
        int width=getWidth()/2;
        int radius=(int)(width-strokeWidth/2);
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // Truncates: 33 of 100 gives 33, but 1 of 300 gives 0, which hides the label. A max of 0
        // makes the integer division for arc below throw.
        int percent = (int) (((float)progress / (float)max) * 100);
        float textWidth = paint.measureText(percent + "%");

        if(showText&&percent!=0&&style==0) {
            // Putting the baseline half a text size below the center roughly centers the label
            // vertically.
            canvas.drawText(percent+"%", width - textWidth / 2, width + textSize / 2, paint);
        }
        RectF oval=new RectF(width-radius,width-radius,width+radius,width+radius);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(firstColor);
        int progressColor=0;
        canvas.drawArc(oval,startAngle, sweepAngle, false, paint);
        // secondColor remains only when progress is negative or above max.
        progressColor=secondColor;
        int threshold1=(int)(max*this.threshold1);
        int threshold2=(int)(max*this.threshold2);
        // With max 100 the cut points are 80 and 90: progress 80 uses thirdColor, 85 fourthColor
        // and 95 fifthColor.
        if(0<=progress&&progress<=threshold1) {
            progressColor=thirdColor;
        } else if(threshold1<progress&&progress<=threshold2) {
            progressColor=fourthColor;
        } else if(threshold2<progress&&progress<=max) {
            progressColor=fifthColor;
        }
        paint.setColor(progressColor);
        // Integer proportion of the track: sweep 180, progress 50 and max 100 give 90 degrees.
        int arc = sweepAngle * progress / max;
        int finalStartAngle = startAngle;
        switch(direction) {
            // Shifts the start so the arc ends where the track ends: start 0, sweep 180 and arc 90
            // draw from 90 to 180. Any other direction value starts at startAngle.
            case 1:finalStartAngle = startAngle + sweepAngle - arc;break;
        }
        // style 0 draws a ring, style 1 a filled sector
        switch(style){
            case 0:{
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawArc(oval, finalStartAngle, arc, false, paint);
                break;
            }
            case 1:{
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // useCenter true makes a pie slice; zero progress skips it. Style values other
                // than 0 and 1 draw only the track.
                if(progress!=0) {
                    canvas.drawArc(oval, finalStartAngle, arc, true, paint);
                }
                break;
            }
        }
    }
    
    /**
     * postInvalidate schedules the redraw, so this can be called from a non-UI thread. Values
     * above max become max; negatives are stored unchanged and are drawn in secondColor.
     */
    public synchronized void setProgress(int progress){
        if(progress<0){
            this.progress=progress;
        }
        if(progress>max){
            progress=max;
        }
        if(progress<=max){
            this.progress=progress;
        }

        postInvalidate();
    }
}
