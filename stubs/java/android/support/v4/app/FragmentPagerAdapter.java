// Stands in for android.support.v4.app.FragmentPagerAdapter (support library): one fragment per page, shown one at a time in a ViewPager.
package android.support.v4.app;

import android.support.v4.view.ViewPager;
import android.util.SparseArray;

public abstract class FragmentPagerAdapter {
    final FragmentManager fm;
    final SparseArray<Fragment> pages = new SparseArray<Fragment>();

    public FragmentPagerAdapter(FragmentManager fm) {
        this.fm = fm;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** Shows the page at position in the pager and hides the others; its fragment is made on first use. */
    public void show(ViewPager pager, int position) {
        android.app.FragmentTransaction t = fm.fm.beginTransaction();
        if (pages.get(position) == null) {
            pages.put(position, getItem(position));
            t.add(pager.getId(), pages.get(position).host());
        }
        // Pages that are not shown are only hidden and keep their views, unlike the support
        // library, which detaches them.
        for (int i = 0; i < pages.size(); i++) {
            if (pages.keyAt(i) == position)
                t.show(pages.valueAt(i).host());
            else
                t.hide(pages.valueAt(i).host());
        }
        t.commitAllowingStateLoss();
    }

    /** Removes the page fragments (their pager has left the screen). */
    public void clear() {
        android.app.FragmentTransaction t = fm.fm.beginTransaction();
        for (int i = 0; i < pages.size(); i++)
            t.remove(pages.valueAt(i).host());
        pages.clear();
        t.commitAllowingStateLoss();
    }
}
