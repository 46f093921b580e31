// Stands in for android.support.v4.widget.DrawerLayout (support library); only its LayoutParams is used.
package android.support.v4.widget;

import android.view.ViewGroup;

public class DrawerLayout {

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
