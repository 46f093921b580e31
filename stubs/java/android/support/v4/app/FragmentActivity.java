// Stands in for android.support.v4.app.FragmentActivity (support library): an Activity whose fragments the platform hosts.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        // Each call gives a new wrapper; the support library keeps one manager.
        return new FragmentManager(getFragmentManager());
    }

    /** The back key pops this activity's fragment back stack first. */
    @Override
    public void onBackPressed() {
        if (!getFragmentManager().popBackStackImmediate())
            super.onBackPressed();
    }
}
