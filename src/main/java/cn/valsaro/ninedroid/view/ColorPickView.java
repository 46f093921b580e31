package cn.valsaro.ninedroid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.valsaro.ninedroid.R;

/**
 * Colour wheel drawn in a 2*radius square. The listener gets the wheel bitmap pixel under the knob
 * and the knob's view position.
 */
public class ColorPickView extends View {

	private int radius;
	private int knobRadius;
	private Point centerPoint;
	private Paint wheelPaint;
	private Paint knobPaint;
	private Bitmap colorWheelBitmap;
	private Bitmap knobBitmap;
	private Point knobPosition;
	private Context context;
	private int defaultColor;

	private OnColorPickListener listener;

	public interface OnColorPickListener {
		void onColorPicked(int color, int x, int y);
	}

	public ColorPickView(Context context) {
		super(context);
		this.context = context;
		readAttributes(null);
	}

	public ColorPickView(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		this.context = ctx;
		readAttributes(attrs);
	}

	public void setColor(int color) {
		knobPosition = colorToPoint(color);
		invalidate();
	}

	/**
	 * Hue becomes the angle counter-clockwise from the right, with y subtracted because screen y
	 * grows downward. Saturation becomes the distance from centre, up to radius - 12. Brightness
	 * is ignored. With radius 100, pure red maps to (188, 100).
	 */
	private Point colorToPoint(int color) {
		// 转换成点P(x,y)坐标数组
		float h = 0;
		float s = 0;
		float v = 0;
		float[] hsv = new float[3];

		Color.colorToHSV(color, hsv);
		h = hsv[0];
		s = hsv[1];
		v = hsv[2];
		System.out.println("h=" + h + ",s=" + s + ",v=" + v);

		double angle = (h / 360) * 2.0 * Math.PI;// 角度
		double len = (double) s * (radius - 12);// 半径长度
		double x = (radius + Math.cos(angle) * len);// x坐标
		double y = (radius - Math.sin(angle) * len);// y坐标
		x = (Math.round(x - knobRadius) + knobRadius);
		y = (Math.round(y - knobRadius) + knobRadius);
		System.out.println("x=" + x + ",y=" + y);
		return new Point((int) x, (int) y);
	}

	public ColorPickView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		this.context = ctx;
		readAttributes(attrs);
	}

	public void setOnColorPickListener(OnColorPickListener listener) {
		this.listener = listener;
	}

	/**
	 * Indices 0 to 2 are wheel radius, knob radius and default colour. recycle sits in finally so
	 * the array is returned even if a read throws.
	 */
	private void readAttributes(AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.color_picker);
		try {
			// 0: 色盘半径, 1: 旋钮半径, 2: 默认颜色
			radius = a.getDimensionPixelOffset(R.styleable.color_picker_cp_a_radius, 100);
			knobRadius = a.getDimensionPixelOffset(R.styleable.color_picker_cp_b_knobRadius, 10);
			defaultColor = a.getColor(R.styleable.color_picker_cp_c_defaultColor, 0xffffffff);

		} finally {
			a.recycle();
		}
	}

	/**
	 * The constructors do not call this. It must run before the first draw or touch, which use the
	 * bitmaps and points it creates.
	 */
	public void init() {

		colorWheelBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.img_color_picker);
		// Same size as onMeasure reports, so bitmap pixels match view coordinates and getPixel can
		// take the knob position directly.
		colorWheelBitmap = Bitmap.createScaledBitmap(colorWheelBitmap,
				radius * 2, radius * 2, false);

		centerPoint = new Point(radius, radius);
		knobPosition = new Point(centerPoint);

		knobBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.colorpickerknob);
		knobBitmap = Bitmap.createScaledBitmap(knobBitmap, knobRadius * 2,
				knobRadius * 2, false);

		wheelPaint = new Paint();
		wheelPaint.setAntiAlias(true);

		knobPaint = new Paint();
		knobPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawBitmap(colorWheelBitmap, 0, 0, wheelPaint);
		canvas.drawBitmap(knobBitmap, knobPosition.x - knobRadius,
				knobPosition.y - knobRadius, knobPaint);

	}

	private int touchDistance;

	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDistance = computeDistance(event.getX(), event.getY(),
					centerPoint.x, centerPoint.y);

			// A press outside the usable disc is consumed without a redraw. The knob moves only on
			// drag.
			if (touchDistance > (radius - 12)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			touchDistance = computeDistance(event.getX(), event.getY(),
					centerPoint.x, centerPoint.y);
			// Inside radius - 12 the knob follows the finger. Outside, it is pulled onto that
			// circle, which keeps getPixel inside the bitmap.
			if (touchDistance <= (radius - 12)) {
				this.knobPosition.set((int) event.getX(), (int) event.getY());
			} else {
				this.knobPosition = pointOnCircle(
						centerPoint,
						new Point((int) event.getX(), (int) event.getY()),
						radius - 12);
			}
			// 回调接口方法
			listener.onColorPicked(
					colorWheelBitmap.getPixel(knobPosition.x, knobPosition.y),
					knobPosition.x, knobPosition.y);

			break;
		}
		invalidate();
		return true;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(radius * 2, radius * 2);
	}

	/**
	 * Returns the distance between two given points.
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return int
	 */
	public static int computeDistance(float x1, float y1, float x2, float y2) {
		return (int) Math.sqrt(Math.pow((x1 - x2), 2)
				+ Math.pow((y1 - y2), 2));// Returns the square root of a
											// double value
	}

	/**
	 * Returns the point on a circle where the line from the center of the
	 * circle to an extern point intersect.
	 * 
	 * @param cCenter
	 *            Center point of the circle
	 * @param pExtern
	 *            External point to find the intersection with the circle
	 * @param radius
	 *            Radius of the circle
	 * @return Point where the line from the centre of the circle to an external
	 *         point intersect.
	 */
	public static Point pointOnCircle(Point cCenter, Point pExtern, int radius) {
		float angle = angleBetween(cCenter, pExtern);

		int x = cCenter.x + (int) (radius * Math.cos(angle));
		int y = cCenter.y + (int) (radius * Math.sin(angle));

		return new Point(x, y);
	}

	/**
	 * Returns the angle between the horizontal axis, through the center of
	 * cCenter, and the line from the center of the Circle to pExtern.
	 * 
	 * @param cCenter
	 *            Center of the Circle
	 * @param pExtern
	 *            External point
	 * @return angle between the horizontal axis, through the center of cCenter,
	 *         and the line from the center of the Circle to pExtern.
	 */
	public static float angleBetween(Point cCenter, Point pExtern) {
		float deltaX = (pExtern.x - cCenter.x);
		float deltaY = (pExtern.y - cCenter.y);
		float dist = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
		float ratio = deltaX / dist;
		// acos gives 0..PI, and flipping the sign for points above the centre extends this to
		// -PI..PI in screen coordinates. A point on the centre gives 0 / 0 and so NaN.
		float angle = (float) Math.acos(ratio);
		return angle * (pExtern.y < cCenter.y ? -1 : 1);
	}

}
