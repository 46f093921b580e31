/*
 * Builds the app's custom views in code under Robolectric, gives them a fixed size with laidOut,
 * and drives them directly. Touches go through dispatchTouchEvent. Drawing goes onto a bitmap
 * canvas whose drawArc is overridden to record paint colours. The tests check the ring seek bar's
 * touch and knob position, the pin progress buttons' arc count and colour, that the search rings
 * draw, the colour wheel's default size, and UiHandler running a task posted from another thread
 * on the main looper.
 */
package cn.valsaro.ninedroid.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import cn.valsaro.ninedroid.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Views that no screen of the app builds, or not this way: built in code, then measured, drawn or touched. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
	/**
	 * The application context Robolectric sets up for each test.
	 */
	final Context context = RuntimeEnvironment.getApplication();

	/** Measures and lays out the view once, as a screen's first layout pass does. */
	static <V extends View> V laidOut(V view, int width, int height) {
		// EXACTLY specs force the given size, and layout then places the view at the origin.
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		return view;
	}

	static void touch(View view, int action, float x, float y) {
		// A single-pointer event at (x, y) in the view's own coordinates, with zero times and no
		// meta state.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void ringTakesATouchAfterItsFirstLayout() {
		CircularSeekBar ring = laidOut(new CircularSeekBar(context, null), 300, 200);
		// The 300 by 200 ring centres at (150, 100), and the touch at (250, 100) is straight to
		// its right. That is a quarter turn clockwise from the top, so progress is 25.
		touch(ring, MotionEvent.ACTION_DOWN, 250, 100); // right of the centre: a quarter turn
		assertEquals(25, ring.getProgress());
	}

	@Test
	public void ringKnobFollowsProgressSetInCode() {
		CircularSeekBar ring = laidOut(new CircularSeekBar(context, null), 300, 200);
		float x = ring.getThumbX(), y = ring.getThumbY(); // at the top
		ring.setProgress(50);
		assertEquals(x, ring.getThumbX(), 0.5f);
		// Progress 50 is half a turn, so the knob goes from the top to the bottom of the ring, 200
		// px lower; the radius is therefore 100.
		assertEquals(y + 200, ring.getThumbY(), 0.5f); // at the bottom
		CircularSeekBar early = new CircularSeekBar(context, null);
		// Progress set before layout must still place the knob once the size is known: 25 puts it
		// at the right, 100 px right of and 100 px below the top position.
		early.setProgress(25); // before its first layout
		laidOut(early, 300, 200);
		assertEquals(x + 100, early.getThumbX(), 0.5f); // at the right
		assertEquals(y + 100, early.getThumbY(), 0.5f);
	}

	@Test
	public void ringTakesProgressSetInCodeAfterATouchThatKeptIt() {
		CircularSeekBar ring = laidOut(new CircularSeekBar(context, null), 300, 200);
		float y = ring.getThumbY();
		// A touch on the knob where it already sits keeps progress 0, and the setProgress that
		// follows must still move the knob.
		touch(ring, MotionEvent.ACTION_DOWN, 150, 0); // on the knob at the top: progress stays 0
		touch(ring, MotionEvent.ACTION_UP, 150, 0);
		ring.setProgress(50);
		assertEquals(y + 200, ring.getThumbY(), 0.5f);
	}

	/** Draws the view and returns the colour of each arc it draws. */
	static List<Integer> arcColours(View view) {
		List<Integer> colours = new ArrayList<>();
		// The Canvas subclass records each arc's paint colour and draws no arc, so the list holds
		// one colour per drawArc call.
		laidOut(view, 300, 300).draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
				colours.add(paint.getColor());
			}
		});
		return colours;
	}

	AttributeSet progress(int progress) {
		// The tests rely on the pin progress views taking the value of
		// R.attr.windowActionBarOverlay as their progress.
		return Robolectric.buildAttributeSet().addAttribute(R.attr.windowActionBarOverlay, String.valueOf(progress)).build();
	}

	@Test
	public void pinProgressViewsDrawWithOrWithoutAttributes() {
		// Both with no attributes and with a progress set, each of the three button variants must
		// draw exactly one arc.
		for (AttributeSet attrs : new AttributeSet[] { null, progress(100) }) {
			assertEquals(1, arcColours(new PinProgressButton(context, attrs)).size());
			assertEquals(1, arcColours(new PinProgressButton_left(context, attrs)).size());
			assertEquals(1, arcColours(new PinProgressButton_right(context, attrs)).size());
		}
	}

	@Test
	public void pinProgressArcsTakeTheColourOfTheirProgress() {
		Resources res = context.getResources();
		// Progress picks the arc colour: 19000 on the centre button, 600 on the left one and 1200
		// on the right one give these colours.
		assertEquals(Arrays.asList(res.getColor(R.color.pin_progress_color_2)), arcColours(new PinProgressButton(context, progress(19000))));
		assertEquals(Arrays.asList(res.getColor(R.color.pin_progress_color_3)), arcColours(new PinProgressButton_left(context, progress(600))));
		assertEquals(Arrays.asList(res.getColor(R.color.pin_progress_color_2)), arcColours(new PinProgressButton_right(context, progress(1200))));
	}

	@Test
	public void searchRingsBuiltInCodeDraw() {
		SearchView rings = new SearchView(context);
		// The centre must exist right after construction in code, before any layout.
		assertNotNull(rings.getCenter());
		// The drawing must finish without throwing; nothing else is checked here.
		laidOut(rings, 300, 300).draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void colourWheelBuiltInCodeTakesItsDefaultSize() {
		ColorPickView wheel = new ColorPickView(context);
		wheel.init();
		// UNSPECIFIED specs leave the size to the view, so the measured width is its default,
		// twice the radius.
		wheel.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		assertEquals(200, wheel.getMeasuredWidth()); // a radius of 100 px
	}

	@Test
	public void uiHandlerRunsATaskPostedFromAWorkerOnTheMainThread() throws Exception {
		// One-element arrays let the lambda, which can capture only effectively final locals, hand
		// back its thread and any throwable.
		Thread[] ranOn = new Thread[1];
		Throwable[] failed = new Throwable[1];
		Thread worker = new Thread(() -> {
			try {
				UiHandler.postToUi(() -> ranOn[0] = Thread.currentThread());
			} catch (Throwable t) {
				failed[0] = t;
			}
		});
		worker.start();
		// join ensures the post has been made before the main looper runs.
		worker.join();
		// Running the main looper for 100 ms of its clock executes the posted task on the test's
		// main thread.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNull(failed[0]);
		assertSame(Looper.getMainLooper().getThread(), ranOn[0]);
	}
}
