// Stands in for android.support.v4.app.FragmentManager (obfuscated support library): wraps the platform's FragmentManager.
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager fm;

    FragmentManager(android.app.FragmentManager fm) {
        this.fm = fm;
    }

    /** beginTransaction */
    public FragmentTransaction a() {
        return new FragmentTransaction(fm.beginTransaction());
    }

    public Fragment findFragmentById(int id) {
        android.app.Fragment h = fm.findFragmentById(id);
        return h instanceof Fragment.Host ? ((Fragment.Host) h).f : null;
    }

    public Fragment a(int id) {
        return findFragmentById(id);
    }

    /** popBackStack */
    public void c() {
        fm.popBackStack();
    }

    public boolean executePendingTransactions() {
        return fm.executePendingTransactions();
    }

    /** getBackStackEntryCount */
    public int d() {
        return fm.getBackStackEntryCount();
    }
}
