// Stands in for android.support.v4.app.FragmentManager (support library): wraps the platform's FragmentManager.
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager fm;

    FragmentManager(android.app.FragmentManager fm) {
        this.fm = fm;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(fm.beginTransaction());
    }

    public Fragment findFragmentById(int id) {
        android.app.Fragment h = fm.findFragmentById(id);
        return h instanceof Fragment.Host ? ((Fragment.Host) h).f : null;
    }

    public void popBackStack() {
        fm.popBackStack();
    }

    public boolean executePendingTransactions() {
        return fm.executePendingTransactions();
    }

    public int getBackStackEntryCount() {
        return fm.getBackStackEntryCount();
    }
}
