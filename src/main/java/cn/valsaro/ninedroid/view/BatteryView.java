/*
 * Draws a battery-style bar of up to ten filled segments for a level from 0 to 100. The size comes
 * from onMeasure, or from a 200 by 100 fallback in init. layoutSegments turns that size into gap,
 * segment width and bar height. onDraw passes level to drawSegments, which picks a colour and
 * fills level/10 segments from the left; setLevel clamps the value and triggers the redraw.
 */
package cn.valsaro.ninedroid.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * This view class draw the battery presenter
 * 
 */
public class BatteryView extends View {

	private int width;

	private int height;

	/**
	 * Horizontal inset; layout subtracts it on both sides, and drawing offsets every segment by
	 * it.
	 */
	private final int leftPadding = 6;
	/**
	 * Vertical inset; segments span from this y to barHeight plus it, which is height minus
	 * topPadding.
	 */
	private final int topPadding = 12;
	/**
	 * the distance between two segement
	 */
	private int segmentGap;

	/**
	 * the segment's width
	 */
	private int segmentWidth;

	/**
	 * the height that a segment should be
	 */
	private int barHeight;

	private Paint paint;

	/**
	 * the maximum
	 */
	private float maxLevel = 100f;

	/**
	 * the top flag where color going to fill
	 */
	private float fillLevel = maxLevel;

	/**
	 * current level
	 */
	private int level = 0;

	public BatteryView(Context context) {
		super(context);
		init();
	}

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BatteryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * initial works here
	 */
	public void init() {
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		level = 0;

		// In a constructor width and height are still 0, so this branch runs and lays out for 200
		// by 100 until onMeasure supplies the real size.
		if (this.height <= topPadding && this.width <= 4 * leftPadding) {
			// logic here to initial the width and height
			this.width = 200;
			this.height = 100;
		}
		layoutSegments(width - 2 * leftPadding, height - 2 * topPadding);
	}

	/**
	 * mathod that draw the view
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.save();

		drawSegments(canvas, level);

		canvas.restore();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		this.width = MeasureSpec.getSize(widthMeasureSpec);
		this.height = MeasureSpec.getSize(heightMeasureSpec);
		layoutSegments(width - 2 * leftPadding, height - 2 * topPadding);
		setMeasuredDimension(this.width, this.height);
	}

	/**
	 * set the level
	 * 
	 * @param newLevel
	 */
	public void setLevel(int newLevel) {

		if (newLevel < 0) {
			newLevel = 0;
		} else if (newLevel > 100) {
			newLevel = 100;
		}
		this.level = newLevel;
		invalidate();
	}

	// private method

	private void layoutSegments(int w, int h) {

		// Starts from 6 px and is clamped into w/31 to w/21; for example w 188 gives 6 to 8, so 6
		// stays.
		segmentGap = 6;

		int segmentGapMin = w / 31;
		int segmentGapMax = w / 21;
		if (segmentGap < segmentGapMin)
			segmentGap = segmentGapMin;
		else if (segmentGap > segmentGapMax)
			segmentGap = segmentGapMax;

		// Ten segments share the width with eleven gaps, one before each segment and one after the
		// last; w 188 and gap 6 give (188 - 66) / 10 = 12.
		segmentWidth = (w - (segmentGap * 11)) / 10;

		barHeight = h;

	}

	private void drawSegments(Canvas canvas, int level) {

		if (level > 100)
			level = 100;
		else if (level < 0)
			level = 0;

		// White at 40 and above, red below 20, orange in between.
		if (level >= 40)
			paint.setColor(Color.WHITE);
		else if (level < 20)
			paint.setColor(Color.RED);
		else
			paint.setColor(0xFFFF8000);

		int totalsegments = 10;
		// The cast truncates, so each full 10 percent lights one segment: level 57 gives 5, level
		// 9 gives none.
		int segments = (int) (((float) level / 100) * totalsegments);

		for (int i = 1; i <= segments; i++) {
			// Segment i starts one gap past the end of segment i-1; with padding 6, gap 6 and
			// width 12, segment 1 starts at x 12 and segment 2 at x 30.
			int x0 = leftPadding + ((i - 1) * (segmentWidth + segmentGap))
					+ segmentGap;
			canvas.drawRect(x0, topPadding, x0 + segmentWidth, barHeight
					+ topPadding, paint);
		}
	}

}
