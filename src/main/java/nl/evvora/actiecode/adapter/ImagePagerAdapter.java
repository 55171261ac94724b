/*
 * Feeds a ViewPager with one ImagePagerFragment per slide, taking the slide list from
 * SQLDataManager once when the adapter is created. Each fragment is cached in ImagePagesManager
 * under its position as a string. A position first asks the cache and only builds and stores a new
 * fragment when none is found.
 */
package nl.evvora.actiecode.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import nl.evvora.actiecode.bo.IBOObject;
import nl.evvora.actiecode.bo.SlideBO;
import nl.evvora.actiecode.fragment.ImagePagerFragment;
import nl.evvora.actiecode.manager.ImagePagesManager;
import nl.evvora.actiecode.sql.SQLDataManager;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {
    
	/**
	 * Read once when the adapter is created; a null list gives a count of zero pages.
	 */
	List<IBOObject> galeryItems = SQLDataManager.getInstance().getSlides();
	
	public ImagePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        ImagePagesManager manager = ImagePagesManager.getInstance();

        ImagePagerFragment fragment;
        if (null != manager.getFragment(String.valueOf(position))){
            fragment = manager.getFragment(String.valueOf(position));
        }else{
        	SlideBO item = (SlideBO) galeryItems.get(position);
        	fragment = new ImagePagerFragment();
        	fragment.setParam(item);
            manager.putFragment(String.valueOf(position), fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return (null != galeryItems) ? galeryItems.size() : 0;
    }
}
