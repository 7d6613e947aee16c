/*
 * Interface the sticky-header code queries: getHeaderId and getItemCount decide where sections
 * start, and the two holder methods supply the header views that are drawn.
 */
package com.zalvotor.headers;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Adapter side of the sticky headers: tells which section each item belongs to and builds the
 * section header views. Items with equal header ids share one header; a negative id means the item
 * has no header.
 */
public interface HeaderAdapter<VH extends RecyclerView.ViewHolder> {

	/**
	 * @param position
	 * 		Adapter position of the item.
	 * @return Id of the item's section, or a negative value for no header.
	 */
	long getHeaderId(int position);

	VH onCreateHeaderViewHolder(ViewGroup parent);

	void onBindHeaderViewHolder(VH holder, int position);

	/**
	 * Read by HeaderPositionCalculator.startsSection to tell whether a neighbouring position
	 * exists at all.
	 */
	int getItemCount();
}
