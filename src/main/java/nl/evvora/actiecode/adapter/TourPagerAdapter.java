/*
 * Supplies a fixed five-page tour to a ViewPager. Each TourDetailFragment is built with a
 * one-based page number and cached in TourPagesManager under its zero-based position. A revisited
 * position gets the cached fragment instead of a new one.
 */
package nl.evvora.actiecode.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.viewpagerindicator.tour.fragment.TourDetailFragment;
import com.viewpagerindicator.tour.fragment.manager.TourPagesManager;

import nl.evvora.actiecode.activity.TourActivity;

public class TourPagerAdapter extends FragmentStatePagerAdapter {
    
	TourActivity activity;
	
	public TourPagerAdapter(FragmentManager fm, TourActivity activity) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        TourPagesManager manager = TourPagesManager.getInstance();

        TourDetailFragment fragment;
        if (null != manager.getFragment(String.valueOf(position))){
            fragment = manager.getFragment(String.valueOf(position));
        }else{
        	// newInstance receives position + 1, so position 0 is built as page 1 and position 4
        	// as page 5.
        	fragment = TourDetailFragment.newInstance(position + 1);
        	manager.putFragment(String.valueOf(position), fragment);
        }
        
        return fragment;
    }

    @Override
    public int getCount() {
        // The page count is fixed and does not depend on the activity or any data.
        return 5;
    }
    
}
