/*
 * A circular seek bar drawn as a grey disc, a pie slice for progress and a black inner disc that
 * leaves a ring, with a thumb bitmap at the end of the slice. onMeasure fits the circle into the
 * smaller side and places the knob for the current sweep. Touches in the ring become an angle;
 * setSweepAngle converts it to percent and progress, and setProgress notifies the listener.
 * Calling setProgress from code goes the other way, from progress to sweep to knob position. The
 * fromAngle flag stops the two methods from recomputing each other.
 */
package cn.valsaro.ninedroid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.valsaro.ninedroid.R;

public class CircularSeekBar extends View {

	// position variables
	private int viewWidth;
	private int viewHeight;
	private float radius;
	private float innerRadius;
	private float centerX;
	private float centerY;
	private float left;
	private float right;
	private float top;
	private float bottom;
	private float knobX;
	private float knobY;
	private float anchorX;
	private float anchorY;
	private float thumbX;
	private float thumbY;

	// // tool
	private Context context;

	// // properties
	private int sweep = 0;
	/**
	 * 270 in Android arc angles is the top of the circle, so the slice grows clockwise from twelve
	 * o'clock, matching the anchor point and the knob formulas.
	 */
	private int startAngle = 270;
	private int strokeWidth = 5;

	// progress
	private int progress;

	private int max = 100;

	private int percent;

	// the distance the pointer is from the circle
	private float touchTolerance = 100;

	// flag 用于指定thumb是凹下去的
	private boolean pressed = false;

	/**
	 * setSweepAngle sets this just before calling setProgress, so that setProgress skips
	 * converting back to an angle; setProgress clears it on every exit.
	 */
	private boolean fromAngle = false;

	// // beans
	private boolean thumbVisible = true;
	private Paint progressPaint;
	private Paint innerPaint;
	private Paint outerPaint;
	private Bitmap normalBitmap;
	private Bitmap pressedBitmap;
	// 定义外部矩形边界
	private RectF arcBounds = new RectF();

	private OnProgressChangedListener listener = new NoOpProgressListener(this);

	public interface OnProgressChangedListener {
		void onProgressChanged(CircularSeekBar seekBar, int progress);
	}

	public CircularSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		progressPaint = new Paint();
		progressPaint.setColor(Color.parseColor("#ff33b5e5"));
		innerPaint = new Paint();
		innerPaint.setColor(Color.BLACK);
		outerPaint = new Paint();
		outerPaint.setColor(Color.GRAY);
		progressPaint.setAntiAlias(true);
		innerPaint.setAntiAlias(true);
		outerPaint.setAntiAlias(true);
		progressPaint.setStrokeWidth(strokeWidth);
		innerPaint.setStrokeWidth(strokeWidth);
		outerPaint.setStrokeWidth(strokeWidth);
		progressPaint.setStyle(Paint.Style.FILL);
		this.context = context;
		loadBitmaps();
	}

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressPaint = new Paint();
		progressPaint.setColor(Color.parseColor("#ff33b5e5"));
		innerPaint = new Paint();
		innerPaint.setColor(Color.BLACK);
		outerPaint = new Paint();
		outerPaint.setColor(Color.GRAY);
		progressPaint.setAntiAlias(true);
		innerPaint.setAntiAlias(true);
		outerPaint.setAntiAlias(true);
		progressPaint.setStrokeWidth(strokeWidth);
		innerPaint.setStrokeWidth(strokeWidth);
		outerPaint.setStrokeWidth(strokeWidth);
		progressPaint.setStyle(Paint.Style.FILL);
		this.context = context;
		loadBitmaps();
	}

	public void loadBitmaps() {
		normalBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.scrubber_control_normal_holo);
		pressedBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.scrubber_control_pressed_holo);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
		int min;

		if (viewWidth > viewHeight) {
			min = viewHeight;
		} else {
			min = viewWidth;
		}
		// 以下值都为实际的像素值
		centerX = viewWidth / 2;
		centerY = viewHeight / 2;
		// For example, 300 by 200 gives min 200, radius 100, innerRadius 95, and arc bounds
		// forming the 200 px square centred in the view.
		radius = min / 2;
		innerRadius = radius - strokeWidth;
		left = centerX - radius;
		right = centerX + radius;
		top = centerY - radius;
		bottom = centerY + radius;
		anchorX = centerX;
		anchorY = centerY - radius;
		// The knob sits at the end of the sweep, the anchor while the sweep is 0.
		knobX = (float) (centerX + (radius * Math.cos(Math.toRadians(sweep) - (Math.PI / 2))));
		// Subtracting PI/2 makes 0 degrees point straight up: sweep 90 gives cos 0 = 1 and sin 0 =
		// 0, so the knob lands at (centerX + radius, centerY).
		knobY = (float) (centerY + (radius * Math.sin(Math.toRadians(sweep) - (Math.PI / 2))));

		arcBounds.set(left, top, right, bottom);
	}

	protected void onDraw(Canvas canvas) {
		// 画外边框
		canvas.drawCircle(centerX, centerY, radius, outerPaint);

		// 画进度
		canvas.drawArc(arcBounds, startAngle, sweep, true, progressPaint);

		// 画内边框，以当前的画笔颜色去画圆
		canvas.drawCircle(centerX, centerY, innerRadius, innerPaint);

		// 画滚动球
		if (thumbVisible) {
			thumbX = getThumbX();
			thumbY = getThumbY();
			drawThumb(canvas);
		}

		super.onDraw(canvas);
	}

	/**
	 * 画Thumb，如果没有被点击则画pic1，否则画pic2
	 * 
	 * @param canvas
	 */
	public void drawThumb(Canvas canvas) {
		if (pressed) {
			canvas.drawBitmap(pressedBitmap, thumbX, thumbY, null);
		} else {
			canvas.drawBitmap(normalBitmap, thumbX, thumbY, null);
		}
	}

	/**
	 * 获得滚动条转换后的x坐标 坐标系以原点在左上角开始算
	 * 
	 * @return
	 */
	public float getThumbX() {
		int w1 = normalBitmap.getWidth();
		int w2 = pressedBitmap.getWidth();
		// Offsets by half the wider of the two bitmaps so whichever one is drawn is centred on the
		// knob; a 48 px bitmap is drawn from knobX - 24.
		int tw = w1 > w2 ? w1 : w2;
		return knobX - (tw / 2);
	}

	/**
	 * 获得滚动条转换后的y坐标
	 * 
	 * @return
	 */
	public float getThumbY() {
		int h1 = normalBitmap.getHeight();
		int h2 = pressedBitmap.getHeight();
		int th = h1 > h2 ? h1 : h2;
		return knobY - (th / 2);
	}

	public void setSweepAngle(int sweepAngle) {
		this.sweep = sweepAngle;

		// 90 degrees gives percent 25 and, with max 100, value 25; both are rounded before use.
		float percent = (((float) sweep) / 360) * 100;

		float value = (percent / 100) * getMax();

		setPercent(Math.round(percent));
		fromAngle = true;

		setProgress(Math.round(value));
	}

	public int getMax() {
		return max;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		// Only a real change updates state and notifies; passing the same value only clears
		// fromAngle.
		if (this.progress != progress) {
			this.progress = progress;
			if (!fromAngle) {
				// Integer maths truncates: progress 33 of 100 gives 33 percent and a sweep of 118
				// rather than 118.8.
				int newPercent = this.progress * 100 / max;
				int newSweepAngle = newPercent * 360 / 100;
				// This re-enters setProgress with fromAngle set; progress already holds the value,
				// so that inner call returns without notifying, and the listener fires once,
				// below.
				setSweepAngle(newSweepAngle);
				// The knob moves to the end of the new sweep, where a touch at that angle puts it.
				knobX = (float) (centerX + (radius * Math.cos(Math.toRadians(newSweepAngle) - (Math.PI / 2))));
				knobY = (float) (centerY + (radius * Math.sin(Math.toRadians(newSweepAngle) - (Math.PI / 2))));
				invalidate();

				setPercent(newPercent);
			}
			listener.onProgressChanged(this, getProgress());
		}
		fromAngle = false;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handleTouch(x, y, false);
			break;
		case MotionEvent.ACTION_MOVE:
			handleTouch(x, y, false);
			break;
		case MotionEvent.ACTION_UP:
			handleTouch(x, y, true);
			break;
		}
		// Returning true for every event keeps MOVE and UP events arriving after DOWN.
		return true;
	}

	/**
	 * 
	 * @param x
	 *            x坐标
	 * @param y
	 *            y坐标
	 * @param ignoreTouch
	 *            是否为抬起事件
	 */
	private void handleTouch(float x, float y, boolean ignoreTouch) {
		double xd = Math.pow((x - centerX), 2.0d);
		double yd = Math.pow((y - centerY), 2.0d);
		float distance = (float) Math.sqrt(xd + yd);

		// only handle touch inputs near the ring between inner and outer circles
		if ((distance < radius + touchTolerance)
				&& (distance > innerRadius - touchTolerance) && !ignoreTouch) {
			pressed = true;
			// this an equation that really has no explanation, it just is.
			// actually it is translating the x and y into a value that can be
			// compared to an angle.
			double radians = Math.atan2(x - centerX, centerY - y);
			knobX = (float) (centerX + (radius * Math.cos(radians - (Math.PI / 2))));
			knobY = (float) (centerY + (radius * Math.sin(radians - (Math.PI / 2))));
			float angle = (float) (Math.toDegrees(radians) + 360f) % 360f;
			if (angle < 0) {
				angle += (2 * Math.PI);
			}
			setSweepAngle(Math.round(angle));
			invalidate();
		} else {
			pressed = false;
			invalidate();
		}
	}

}
