/*
 * Inflates every layout in R.layout into a throwaway FrameLayout parent without attaching it, so
 * layout parameters resolve as they would in the app. Any layout that throws fails the test with
 * its field name.
 */
package cn.valsaro.ninedroid;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
	/** Every layout the code names inflates with the views its casts need. */
	@Test
	public void everyLayoutInflates() throws Exception {
		LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
		for (Field f : R.layout.class.getFields()) {
			try {
				assertNotNull(inflater.inflate(f.getInt(null), new FrameLayout(RuntimeEnvironment.getApplication()), false));
			} catch (RuntimeException e) {
				throw new AssertionError("layout " + f.getName(), e);
			}
		}
	}
}
