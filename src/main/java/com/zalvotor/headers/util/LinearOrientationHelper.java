/*
 * Reads the orientation and reverse-layout flags from a RecyclerView whose layout manager must be
 * a LinearLayoutManager or a subclass such as GridLayoutManager.
 */
package com.zalvotor.headers.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class LinearOrientationHelper implements OrientationHelper {

	@Override
	public int getOrientation(RecyclerView parent) {
		RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
		requireLinearLayoutManager(layoutManager);
		return ((LinearLayoutManager) layoutManager).getOrientation();
	}

	@Override
	public boolean isReverseLayout(RecyclerView parent) {
		RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
		requireLinearLayoutManager(layoutManager);
		return ((LinearLayoutManager) layoutManager).getReverseLayout();
	}

	private void requireLinearLayoutManager(RecyclerView.LayoutManager layoutManager) {
		// A null layout manager also fails this check, so both getters throw IllegalStateException
		// instead of returning a default.
		if (!(layoutManager instanceof LinearLayoutManager)) {
			throw new IllegalStateException("HeaderItemDecoration can only be used with a LinearLayoutManager.");
		}
	}
}
