package com.viewpagerindicator.tour.fragment.manager;

import java.util.HashMap;
import java.util.Map;

import com.viewpagerindicator.tour.fragment.TourDetailFragment;

/**
 * Process-wide registry of the tour's page fragments by name, as ImagePagesManager is for the
 * slides.
 */
public class TourPagesManager {

	private static TourPagesManager instance;

	private Map<String, TourDetailFragment> pages = new HashMap<String, TourDetailFragment>();

	private TourPagesManager() {
	}

	public static synchronized TourPagesManager getInstance() {
		if (instance == null) {
			instance = new TourPagesManager();
		}
		return instance;
	}

	public void putFragment(String name, TourDetailFragment fragment) {
		pages.put(name, fragment);
	}

	public TourDetailFragment getFragment(String name) {
		return pages.get(name);
	}

}
