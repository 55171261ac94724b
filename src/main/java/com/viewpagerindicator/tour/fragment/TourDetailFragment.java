/*
 * Builds one tour page from a 1-based page number kept in the fragment arguments. newInstance
 * stores it under PAGE_PARAM, and onCreateView turns it into a 0-based index that picks both the
 * image and the text.
 */
package com.viewpagerindicator.tour.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import nl.evvora.actiecode.R;

/**
 * One page of the tour: its picture and its text. Pages are numbered from 1.
 */
public class TourDetailFragment extends Fragment {

	/**
	 * Page n reads entry n-1, so pages run from 1 to 5 and page 1 shows tour_1.
	 */
	private static final int[] PAGE_IMAGES = {R.drawable.tour_1, R.drawable.tour_2, R.drawable.tour_3,
			R.drawable.tour_4, R.drawable.tour_5};

	public static TourDetailFragment newInstance(int page) {
		TourDetailFragment fragment = new TourDetailFragment();
		Bundle args = new Bundle(1);
		args.putInt("PAGE_PARAM", page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View pageView = inflater.inflate(R.layout.tour_page, container, false);
		// The same index picks the entry of the tour_texts string array, so that array must have
		// an entry for each page too.
		int index = getArguments().getInt("PAGE_PARAM") - 1;
		((ImageView) pageView.findViewById(R.id.tourImage)).setImageResource(PAGE_IMAGES[index]);
		((TextView) pageView.findViewById(R.id.tourText)).setText(getResources().getStringArray(R.array.tour_texts)[index]);
		return pageView;
	}
}
