// Stands in for com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity (library): a FragmentActivity whose window is a SlidingMenu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
    private static final String OPEN = "SlidingFragmentActivity:open";
    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
    }

    /** The menu is closed once creation is done, unless it was open when the state was saved. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Nothing checks that the content and the menu were both set; the library throws
        // IllegalStateException here when one is missing.
        if (savedInstanceState != null && savedInstanceState.getBoolean(OPEN))
            slidingMenu.showMenu();
        else
            slidingMenu.showContent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(OPEN, slidingMenu.isMenuShowing());
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void showContent() {
        // The back key never closes an open menu here, unlike the library, which shows the content
        // first.
        slidingMenu.showContent();
    }

    private void attach() {
        if (slidingMenu.getParent() == null)
            super.setContentView(slidingMenu);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(-1, -1));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        slidingMenu.setContent(view, params);
        attach();
    }

    public void setBehindContentView(int layoutResID) {
        slidingMenu.setMenu(layoutResID);
        attach();
    }

    /** Finds views in the menu's behind view too. */
    @Override
    public <T extends View> T findViewById(int id) {
        T v = super.findViewById(id);
        return v != null ? v : slidingMenu.getMenu().findViewById(id);
    }
}
