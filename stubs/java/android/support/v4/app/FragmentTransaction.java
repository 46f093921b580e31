// Stands in for android.support.v4.app.FragmentTransaction (obfuscated support library): wraps the platform's transaction.
package android.support.v4.app;

public class FragmentTransaction {
    final android.app.FragmentTransaction t;

    FragmentTransaction(android.app.FragmentTransaction t) {
        this.t = t;
    }

    /** replace(containerViewId, fragment) */
    public FragmentTransaction a(int containerViewId, Fragment fragment) {
        t.replace(containerViewId, fragment.host());
        return this;
    }

    /** addToBackStack(name) */
    public FragmentTransaction a(String name) {
        t.addToBackStack(name);
        return this;
    }

    /** commit: deferred, as the platform does */
    public int b() {
        return t.commit();
    }
}
