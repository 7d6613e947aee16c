package com.zalvotor.headers.provider;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Provider of header view inflated from {@link com.zalvotor.headers.HeaderAdapter}.
 */
public interface HeaderProvider {

	/**
	 * Provide header view for given item.
	 *
	 * @param recyclerView
	 * 		RecyclerView.
	 * @param position
	 * 		Position of item to provide header view for.
	 * @return Header view
	 */
	View getHeaderView(RecyclerView recyclerView, int position);

	/**
	 * Clears header view cache.
	 */
	void clearCache();
}
