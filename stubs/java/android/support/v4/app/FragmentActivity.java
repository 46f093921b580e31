// Stands in for android.support.v4.app.FragmentActivity (obfuscated support library): an Activity whose fragments the platform hosts.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    /** getSupportFragmentManager */
    public FragmentManager e() {
        return new FragmentManager(getFragmentManager());
    }

    public FragmentManager getSupportFragmentManager() {
        return e();
    }

    /** The back key pops this activity's fragment back stack first. */
    @Override
    public void onBackPressed() {
        if (!getFragmentManager().popBackStackImmediate())
            super.onBackPressed();
    }
}
