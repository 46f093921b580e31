/*
 * A scrolling line chart for up to two integer series inside a framed plot area. init sets
 * defaults, and updateScale derives the grid line count, grid spacing, point capacity and zero
 * line from range, size and margins; onMeasure refreshes these once the real size is known.
 * addPrimaryValue and addValues convert each value to a pixel Point at once through appendPoint,
 * shifting earlier points sideways. Stored points therefore keep the coordinates of the range and
 * size in effect when they were added. onDraw draws the frame, the labels or zero line and an
 * optional title, then joins consecutive points of each series.
 */
package cn.valsaro.ninedroid.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CurveChart extends View {
	// 坐标系的四边距
	private int leftMargin;
	private int rightMargin;
	private int topMargin;
	private int bottomMargin;
	// 坐标系的宽高
	private int width;
	private int height;

	// 滚动方向
	private int scrollDirection;// 值为"0-右",值为"1-左"
	// Y坐标
	private int yOrientation;// 值为"0-从x轴",值为"1-到x轴"
	// 曲线线条宽度
	private int lineStrokeWidth;
	// 坐标轴的最大/最小值
	private int maxValue;
	private int minValue;
	// 纵坐标系量每格是多少格
	private int gridLines;
	// 纵坐标系量每格是多少值
	private int valueStep;
	// 第0格与坐标系线的距离
	private int labelMargin;
	// 每格的像素高度
	private int gridSpacing;

	// 标题文字大小
	private int titleTextSize;
	// 刻度文字大小
	private int labelTextSize;
	// 是否显示刻度
	private boolean withAxisLabels;
	// 第一序列颜色
	private int primaryColor;
	// 第二序列颜色
	private int secondaryColor;
	// 图表颜色
	private int gridColor;
	// 标题颜色
	private int titleColor;
	// 相邻点的X间距
	private int pointSpacing;
	// 最大点数
	private int maxPoints;
	// 数值等于0时浮标所在点Y坐标轴的值
	private int zeroLineY;
	// 坐标系头部的文字
	private String title;

	/**
	 * Raw lists holding android.graphics.Point in pixel coordinates, oldest first.
	 */
	private List firstSeries;
	private List secondSeries;

	/**
	 * 构造方法
	 */
	public CurveChart(Context context) {
		super(context);
		this.init(context);
	}

	public CurveChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	public CurveChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		width = this.measureWidth(widthMeasureSpec);
		height = this.measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
		updateScale();
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawAxes(canvas);
		drawCurves(canvas);
	}

	/**
	 * 初始化表格数值参数
	 * 
	 * @param context
	 */
	private void init(Context context) {
		// 整个坐标系的宽高
		width = 800;
		height = 500;
		// 滚动方向
		scrollDirection = 0;// 从左往右
		// 高度坐标，和初始参数
		yOrientation = 1;
		valueStep = 10;
		labelMargin = 30;
		labelTextSize = 30;
		maxValue = 30;
		minValue = -30;
		// 标题大小
		titleTextSize = 30;
		// 坐标系刻度
		withAxisLabels = false;
		primaryColor = Color.BLUE;
		secondaryColor = Color.CYAN;
		gridColor = Color.BLACK;
		titleColor = Color.BLACK;
		// 边距
		leftMargin = 100;
		rightMargin = 20;
		topMargin = 10;
		bottomMargin = 10;
		// 标题
		title = null;
		// 线条
		firstSeries = new ArrayList();
		secondSeries = new ArrayList();
		lineStrokeWidth = 8;
		// 更新坐标系
		updateScale();

	}

	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// In UNSPECIFIED mode neither branch runs and the default of 500 px is used; AT_MOST and
		// EXACTLY both take the offered size.
		int result = 500;
		if (specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		return result;
	}

	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = 500;
		if (specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		return result;
	}

	/**
	 * 更新坐标系刻度，如果中心点在0刻度处，中心点坐标.
	 */
	private void updateScale() {
		// 最大值比最小值多的值格
		long maxScale = maxValue - minValue;
		// 最大值比最小值多的值格/值系 * Y坐标系高 = 坐标系值格长高，
		gridLines = (int) (maxScale / valueStep);
		// With the defaults, range -30 to 30 and step 10 give 6 grid lines; height 500 minus
		// margins of 10 and 10 leaves 480, so each step spans 10 * 480 / 60 = 80 px.
		gridSpacing = valueStep * (height - topMargin - bottomMargin) / (maxValue - minValue);
		pointSpacing = 20;
		if (withAxisLabels) {// 带度量值示
			// With labels and width 800, (800 - 100 - 20) / 20 = 34 points fit.
			maxPoints = (width - leftMargin - rightMargin) / pointSpacing;
		} else {
			maxPoints = (width - rightMargin - rightMargin) / pointSpacing;
		}

		// 如果最小值比初始坐标系值小，0初距Y轴的值* Y坐标系高 / 最大值比最小值多的值格 = 0刻度在Y轴的长度
		// Measured from the top, where orientation 0 puts minValue and the default puts maxValue.
		zeroLineY = (yOrientation == 0 ? 0 - minValue : maxValue - 0) * (height - lineStrokeWidth)
				/ (maxValue - minValue);
		invalidate();
	}

	/**
	 * 画坐标轴
	 * 
	 * @param canvas
	 *            画布
	 */
	private void drawAxes(Canvas canvas) {
		// 画线
		Paint p = new Paint();
		p.setColor(gridColor);
		p.setStyle(Paint.Style.STROKE);
		// 画边框
		Rect r = (withAxisLabels) ? new Rect(leftMargin, topMargin, width
				- rightMargin, height - bottomMargin) : new Rect(rightMargin,
				topMargin, width - rightMargin, height - bottomMargin);
		canvas.drawRect(r, p);
		// 画等分横线,并画度量值
		if (withAxisLabels) {
			p.setTextSize(labelTextSize);
			// Labels sit left of the frame, at 100 - 30 - 30 = 40 px by default.
			int labelX = leftMargin - labelMargin - labelTextSize;
			if (yOrientation == 0) {
				// Y轴刻度值
				canvas.drawText(String.valueOf(minValue), labelX, labelTextSize
						+ topMargin, p);
				for (int i = 1; i < gridLines; i++) {
					canvas.drawText(String.valueOf((minValue + i * valueStep)),
							labelX, labelTextSize + topMargin + i * gridSpacing, p);
				}

				canvas.drawText(String.valueOf(maxValue), labelX, height
						- bottomMargin, p);
			} else {
				// Y轴刻度值
				canvas.drawText(String.valueOf(minValue), labelX, height
						- bottomMargin, p);
				for (int i = 1; i < gridLines; i++) {
					canvas.drawText(String.valueOf((minValue + i * valueStep)),
							labelX, height - bottomMargin - i * gridSpacing
									+ labelTextSize, p);
				}
				canvas.drawText(String.valueOf(maxValue), labelX, labelTextSize
						+ topMargin, p);
			}
			Path path = new Path();
			DashPathEffect dpe = new DashPathEffect(
					new float[] { 2, 2, 2, 2 }, 1);

			p.setStyle(Paint.Style.STROKE);
			p.setAntiAlias(false);// 取消锯齿
			p.setPathEffect(dpe);

			// 等分线
			for (int i = 0; i < gridLines; i++) {
				path.moveTo(leftMargin, topMargin + i * gridSpacing);
				path.lineTo(width - rightMargin, topMargin + i * gridSpacing);

				canvas.drawPath(path, p);
			}

		}
		// 如果最小值小于0画X坐标线
		else if (minValue < 0) {
			Path path = new Path();
			DashPathEffect dpe = new DashPathEffect(new float[] { 2, 2, 2, 2 },
					1);

			p.setStyle(Paint.Style.STROKE);
			p.setAntiAlias(false);// 取消锯齿
			p.setPathEffect(dpe);
			// x 轴
			path.moveTo(rightMargin, topMargin + zeroLineY);
			path.lineTo(width - rightMargin, topMargin + zeroLineY);

			canvas.drawPath(path, p);
		}
		// 描述文字
		if (title != null) {
			Path titlePath = new Path();
			// The title is drawn along a vertical path at x 30, running from mid-height toward y
			// 300.
			p.setStyle(Paint.Style.FILL);
			titlePath.moveTo(30, height / 2);
			titlePath.lineTo(30, 300);
			p.setTextSize(titleTextSize);
			p.setColor(titleColor);
			p.setAntiAlias(true);

			canvas.drawTextOnPath(title, titlePath, 0, 0, p);
		}
	}

	/**
	 * 画曲线
	 * 
	 * @param canvas
	 *            画布
	 */
	private void drawCurves(Canvas canvas) {
		// 画线
		Paint p = new Paint();
		p.setColor(primaryColor);
		p.setStrokeWidth(lineStrokeWidth);
		p.setAntiAlias(true);
		// A series needs two points to form a segment; each line joins point i to point i+1.
		if (firstSeries.size() >= 2) {
			for (int i = 0; i < firstSeries.size() - 1; i++) {
				canvas.drawLine(((Point) firstSeries.get(i)).x,
						((Point) firstSeries.get(i)).y,
						((Point) firstSeries.get(i + 1)).x,
						((Point) firstSeries.get(i + 1)).y, p);
			}
		}
		p.setColor(secondaryColor);
		if (secondSeries.size() >= 2) {
			for (int i = 0; i < secondSeries.size() - 1; i++) {
				canvas.drawLine(((Point) secondSeries.get(i)).x,
						((Point) secondSeries.get(i)).y,
						((Point) secondSeries.get(i + 1)).x,
						((Point) secondSeries.get(i + 1)).y, p);
			}
		}
	}

	/**
	 * 添加数据
	 * 
	 * @param value
	 *            值
	 * @param series
	 *            线条
	 */
	private void appendPoint(int value, List series) {
		if (series != null) {
			// Clamping puts out-of-range values on the frame's edge.
			if (value > maxValue) {
				value = maxValue;
			} else if (value < minValue) {
				value = minValue;
			}
			int y = 0;
			if (yOrientation == 0) {// 数值越大越靠下
				y = topMargin
						+ lineStrokeWidth
						/ 2
						+ (height - bottomMargin - topMargin) * (value - minValue)
						/ (maxValue - minValue);

			} else {// 数值越大越靠上
				// Default orientation, height 500: value 0 gives 500 - 4 - 480 * 30 / 60 = 256,
				// and value 30 gives 16.
				y = height
						- lineStrokeWidth
						/ 2
						- (height - bottomMargin - topMargin) * (value - minValue)
						/ (maxValue - minValue);

			}
			if (scrollDirection == 0) {// 向右滚动
				Point p = (withAxisLabels) ? new Point(leftMargin, y)
						: new Point(rightMargin, y);
				// At capacity the oldest point, at index 0 and farthest from the entry edge, is
				// dropped before the new one is added, so the list keeps its size instead of
				// growing.
				if (series.size() >= maxPoints + 1) {
					// 移除第一坐标点，所有后面点都前移，最后在追加一个点
					series.remove(0);
					for (int i = 0; i < maxPoints; i++) {
						// After the removal, the new first point moves 2 px less than the others.
						if (i == 0)
							((Point) series.get(i)).x += (pointSpacing - 2);
						else
							((Point) series.get(i)).x += pointSpacing;
					}
					series.add(p);
				} else {
					for (int i = 0; i < series.size(); i++) {
						((Point) series.get(i)).x += pointSpacing;
					}
					series.add(p);
				}
			} else {// 向左滚动
				// Left scrolling mirrors the branch above: points enter at the right frame edge
				// and shift left.
				Point p = new Point(width - rightMargin, y);
				if (series.size() >= maxPoints + 1) {
					// 移除第一坐标点，所有后面点都前移，最后在追加一个点
					series.remove(0);
					for (int i = 0; i < maxPoints; i++) {
						if (i == 0)
							((Point) series.get(i)).x -= (pointSpacing - 2);
						else
							((Point) series.get(i)).x -= pointSpacing;
					}
					series.add(p);
				} else {
					for (int i = 0; i < series.size(); i++) {
						((Point) series.get(i)).x -= pointSpacing;
					}
					series.add(p);
				}
			}
		}
	}

	/**
	 * 添加第一序列值
	 * 
	 * @param value
	 *            值
	 */
	public void addPrimaryValue(int value) {
		// 添加数据
		appendPoint(value, firstSeries);
		invalidate();
	}

	/**
	 * 添加序列一，二的数值
	 * 
	 * @param value1
	 *            第一序列
	 * @param value2
	 *            第二序列
	 */
	public void addValues(int value1, int value2) {
		// Both series shift in the same call, so their points stay aligned on x.
		appendPoint(value1, this.firstSeries);
		appendPoint(value2, this.secondSeries);
		invalidate();
	}

	/*
	 * Public methods
	 */
	// Range值
	public void setRange(int minValue, int maxValue) {
		// Requiring minValue < maxValue keeps the divisions by maxValue - minValue in updateScale
		// and appendPoint away from zero; any other pair is ignored.
		if (minValue < maxValue) {
			this.maxValue = maxValue;
			this.minValue = minValue;
			this.updateScale();
		}
	}

	// 显示度量值
	public void setWithAxisLabels(boolean withAxisLabels) {
		this.withAxisLabels = withAxisLabels;
		this.updateScale();
	}

	// 值的间距
	public void setValueStep(int valueStep) {
		// A positive step keeps the division that computes gridLines defined; any other value is
		// ignored.
		if (valueStep > 0) {
			this.valueStep = valueStep;
			this.updateScale();
		}
	}

	// 度量值到坐标轴的距离
	public void setLabelMargin(int labelMargin) {
		this.labelMargin = labelMargin;
		// Only invalidates, because labelMargin is read only while drawing and nothing in
		// updateScale depends on it.
		this.invalidate();
	}
}
