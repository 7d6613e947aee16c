/*
 * Wires the sticky-header parts together for one RecyclerView. The constructor builds one
 * LinearOrientationHelper and hands it to the cached header provider, the renderer and the
 * position calculator. RecyclerView first calls getItemOffsets for each child, which reserves
 * space before every section start. It then calls onDrawOver, which sorts the children by screen
 * position and picks the section that sticks. onDrawOver draws each visible section header in its
 * reserved space, then draws the stuck one last, after the next header has pushed it back. Header
 * views stay cached across frames until invalidateHeaders drops them.
 */
package com.zalvotor.headers;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalvotor.headers.calculation.HeaderPositionCalculator;
import com.zalvotor.headers.calculation.HeaderRectHelper;
import com.zalvotor.headers.provider.CachedHeaderProvider;
import com.zalvotor.headers.provider.HeaderProvider;
import com.zalvotor.headers.rendering.HeaderDecoration;
import com.zalvotor.headers.util.LinearOrientationHelper;
import com.zalvotor.headers.util.OrientationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Section headers for a RecyclerView with a LinearLayoutManager. Each section's header is drawn in
 * the space left before its first item, and the header of the section at the top of the list
 * stays stuck there until the next section's header pushes it out.
 */
public class HeaderItemDecoration extends RecyclerView.ItemDecoration {

	private final HeaderAdapter adapter;
	private final OrientationHelper orientationHelper;
	private final HeaderProvider headerProvider;
	private final HeaderDecoration headerDecoration;
	private final HeaderPositionCalculator positionCalculator;
	/**
	 * Reused on every draw pass instead of being allocated per frame: stickyOffset holds the stuck
	 * header's rect, and offset holds the rect of the section header currently being drawn.
	 */
	private final Rect stickyOffset = new Rect();
	private final Rect offset = new Rect();
	/**
	 * Scratch list of the children, refilled and sorted at the start of each onDrawOver.
	 */
	private final List<View> children = new ArrayList<View>();

	/**
	 * All three helpers share one OrientationHelper and the same adapter, so they agree on
	 * orientation and on where sections begin.
	 */
	public HeaderItemDecoration(HeaderAdapter adapter) {
		this.adapter = adapter;
		orientationHelper = new LinearOrientationHelper();
		headerProvider = new CachedHeaderProvider(adapter, orientationHelper);
		headerDecoration = new HeaderDecoration(orientationHelper);
		positionCalculator = new HeaderPositionCalculator(adapter, orientationHelper, new HeaderRectHelper());
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		// Children that are not bound to an adapter item report NO_POSITION and get no space, and
		// items that do not start their section get none either.
		int position = parent.getChildAdapterPosition(view);
		if (position == RecyclerView.NO_POSITION || !positionCalculator.startsSection(parent, position)) {
			return;
		}
		// The header view is fetched here so its size is known when the item's offset is set.
		int space = positionCalculator.getHeaderSpace(parent, headerProvider.getHeaderView(parent, position));
		// Space goes on the leading edge of the scroll axis: above the item in a vertical list,
		// left of it in a horizontal one.
		if (orientationHelper.getOrientation(parent) == LinearLayoutManager.VERTICAL) {
			outRect.top = space;
		} else {
			outRect.left = space;
		}
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		super.onDrawOver(c, parent, state);
		final boolean vertical = orientationHelper.getOrientation(parent) == LinearLayoutManager.VERTICAL;
		// Refilled every frame because the set of attached children changes as the list scrolls.
		children.clear();
		for (int i = 0; i < parent.getChildCount(); i++) {
			children.add(parent.getChildAt(i));
		}
		// Screen order, which a reverse layout or running animations may not keep in child order.
		Collections.sort(children, new Comparator<View>() {
			@Override
			public int compare(View a, View b) {
				// getY and getX include the view's translation, so children that are being
				// animated are ordered where they currently appear.
				return vertical ? Float.compare(a.getY(), b.getY()) : Float.compare(a.getX(), b.getX());
			}
		});

		// With no children this is null, and then nothing sticks.
		View stickyChild = positionCalculator.findStickyChild(parent, children);
		int stickyPosition = stickyChild == null ? RecyclerView.NO_POSITION : parent.getChildAdapterPosition(stickyChild);
		View stickyHeader = null;
		// An item with a negative header id has no header, so nothing sticks while such an item is
		// at the top.
		if (stickyPosition != RecyclerView.NO_POSITION && adapter.getHeaderId(stickyPosition) >= 0) {
			stickyHeader = headerProvider.getHeaderView(parent, stickyPosition);
			// Passing true clamps the rect to the start of the list, so the header stays at the
			// top while its section scrolls under it.
			positionCalculator.getHeaderOffset(stickyOffset, parent, stickyHeader, stickyChild, true);
		}

		// afterSticky turns true once the loop passes the stuck child in screen order, and pushed
		// makes sure pushBack runs at most once per frame.
		boolean afterSticky = false;
		boolean pushed = false;
		for (View child : children) {
			if (child == stickyChild) {
				afterSticky = true;
				continue;
			}
			int position = parent.getChildAdapterPosition(child);
			if (position == RecyclerView.NO_POSITION || !positionCalculator.startsSection(parent, position)) {
				continue;
			}
			View header = headerProvider.getHeaderView(parent, position);
			// Passing false leaves the rect directly before the child, even when that puts it
			// partly off screen.
			positionCalculator.getHeaderOffset(offset, parent, header, child, false);
			// Only the first section after the stuck one can reach it.
			if (stickyHeader != null && afterSticky && !pushed) {
				positionCalculator.pushBack(stickyOffset, offset, parent, stickyHeader);
				pushed = true;
			}
			headerDecoration.drawHeader(parent, c, header, offset);
		}
		// Drawn last so it stays above the item it covers.
		if (stickyHeader != null) {
			headerDecoration.drawHeader(parent, c, stickyHeader, stickyOffset);
		}
	}

	/**
	 * Drops the cached header views, so they are built, bound and measured again. Call it after the
	 * adapter's data changes.
	 */
	public void invalidateHeaders() {
		// Only the provider's cache is dropped; the offsets reserved for items change only when
		// RecyclerView next calls getItemOffsets.
		headerProvider.clearCache();
	}
}
