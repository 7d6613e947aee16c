/*
 * Builds, measures and caches one header view per header id taken from a HeaderAdapter, ready to
 * be drawn over a RecyclerView. getHeaderView looks up the id for a position in a LongSparseArray.
 * On a miss it asks the adapter to create and bind a holder. It then measures the view against the
 * RecyclerView size and the OrientationHelper's orientation, lays it out at the origin and stores
 * it. clearCache empties the map, so the next request rebuilds from the adapter.
 */
package com.zalvotor.headers.provider;

import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zalvotor.headers.HeaderAdapter;
import com.zalvotor.headers.util.OrientationHelper;

public class CachedHeaderProvider implements HeaderProvider {

	/**
	 * Keyed by header id rather than position, so every position sharing an id gets the same view,
	 * bound once with the first position that asked for it.
	 */
	private final LongSparseArray<View> viewCache = new LongSparseArray<View>();
	private final HeaderAdapter adapter;
	private final OrientationHelper orientationHelper;

	public CachedHeaderProvider(HeaderAdapter adapter, OrientationHelper orientationHelper) {
		this.adapter = adapter;
		this.orientationHelper = orientationHelper;
	}

	@Override
	public View getHeaderView(RecyclerView recyclerView, int position) {
		final long headerId = adapter.getHeaderId(position);
		View headerView = viewCache.get(headerId);

		if (headerView == null) {
			RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(recyclerView);
			adapter.onBindHeaderViewHolder(holder, position);
			headerView = holder.itemView;

			if (headerView.getLayoutParams() == null) {
				headerView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// Along the scroll axis the header keeps its natural size. Across it the spec is
			// EXACTLY the RecyclerView size, reduced by padding through getChildMeasureSpec: width
			// 1080 with padding 16 and 16 and MATCH_PARENT gives EXACTLY 1048.
			int widthSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(),
					View.MeasureSpec.UNSPECIFIED);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getHeight(),
					View.MeasureSpec.UNSPECIFIED);

			if (orientationHelper.getOrientation(recyclerView) == LinearLayoutManager.VERTICAL) {
				widthSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(),
						View.MeasureSpec.EXACTLY);
			} else {
				heightSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getHeight(),
						View.MeasureSpec.EXACTLY);
			}

			int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
					recyclerView.getPaddingLeft() + recyclerView.getPaddingRight(),
					headerView.getLayoutParams().width);
			int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
					recyclerView.getPaddingTop() + recyclerView.getPaddingBottom(),
					headerView.getLayoutParams().height);

			headerView.measure(childWidth, childHeight);

			headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());

			viewCache.put(headerId, headerView);
		}

		return headerView;
	}

	@Override
	public void clearCache() {
		viewCache.clear();
	}
}
