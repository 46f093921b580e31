// Stand-in for the chart library's factory (org.achartengine.a_2).
package org.achartengine;

import android.content.Context;
import org.achartengine.b.b;
import org.achartengine.c.d;

public class a_2 {
    /** A smoothed line chart view of the dataset. */
    public static b_2 a(Context context, b dataset, d renderer, float smoothness) {
        return new b_2(context, dataset, renderer, smoothness);
    }
}
