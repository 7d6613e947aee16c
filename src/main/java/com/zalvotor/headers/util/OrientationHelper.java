/*
 * Gives the header code orientation and reverse-layout state through one interface;
 * HeaderItemDecoration uses a LinearOrientationHelper.
 */
package com.zalvotor.headers.util;

import android.support.v7.widget.RecyclerView;

/**
 * Reads the layout direction of a RecyclerView's layout manager.
 */
public interface OrientationHelper {

	/**
	 * @return LinearLayoutManager.VERTICAL or LinearLayoutManager.HORIZONTAL.
	 */
	int getOrientation(RecyclerView parent);

	/**
	 * Read by startsSection to choose which neighbour decides a section start.
	 */
	boolean isReverseLayout(RecyclerView parent);
}
