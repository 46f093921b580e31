/*
 * Shows instruction pages in a ViewPager with a circle indicator attached to it, one page for each
 * PAGE_TITLES entry.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.viewpagerindicator.CirclePageIndicator;

public class InstructionActivity extends FragmentActivity {
	
	/**
	 * Its length sets the page count; entry 0 is never shown as text, because page 0 is an
	 * InstructionFragment.
	 */
	protected static final String[] PAGE_TITLES = new String[] {
        "This", "Is", "A", "Test"
    };
	
	private InstructionPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private CirclePageIndicator pageIndicator;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);

        pagerAdapter = new InstructionPagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager)findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        
        pageIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        // The adapter is set first, so the pager already has its pages when the indicator is
        // attached.
        pageIndicator.setViewPager(viewPager);
    }
	
	
    class InstructionPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        public InstructionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
        	Fragment f;
        	if(position == 0){
        		f= new InstructionFragment();
        	} else {
        		// getCount is the array length, so position is always below it and the modulo
        		// leaves it unchanged: position 2 gives "A".
        		f = TextContentFragment.newInstance(PAGE_TITLES[position % PAGE_TITLES.length]);
        	}
               
            return f;
        }

        @Override
        public int getCount() {
            return PAGE_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Defers to the base adapter, which keeps PagerAdapter's default title of null.
            return super.getPageTitle(position);

        }
    }
}
