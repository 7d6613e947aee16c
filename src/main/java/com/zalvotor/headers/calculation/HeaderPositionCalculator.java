/*
 * Layout arithmetic for sticky headers. From the adapter's header ids and the children's current
 * positions it works out which positions start a section, how much space a header reserves, which
 * child's section sticks, and the rect each header is drawn in. HeaderItemDecoration calls
 * startsSection and getHeaderSpace during layout, then findStickyChild, getHeaderOffset and
 * pushBack while drawing. Each method refills the shared margins Rect before reading it, so no
 * result depends on an earlier call.
 */
package com.zalvotor.headers.calculation;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalvotor.headers.HeaderAdapter;
import com.zalvotor.headers.util.OrientationHelper;

import java.util.List;

/**
 * Works out which items start a section and where section headers go, along the list's scroll
 * axis (top to bottom for vertical lists, left to right for horizontal ones).
 */
public class HeaderPositionCalculator {

	private final HeaderAdapter adapter;
	private final OrientationHelper orientationHelper;
	private final HeaderRectHelper rectHelper;
	/**
	 * Scratch Rect that rectHelper refills at the start of each method that needs a header's
	 * margins.
	 */
	private final Rect margins = new Rect();

	public HeaderPositionCalculator(HeaderAdapter adapter, OrientationHelper orientationHelper,
			HeaderRectHelper rectHelper) {
		this.adapter = adapter;
		this.orientationHelper = orientationHelper;
		this.rectHelper = rectHelper;
	}

	/**
	 * True when the item has a header and is the first of its section on screen: the lowest
	 * position of the section, or the highest one in a reverse layout.
	 */
	public boolean startsSection(RecyclerView parent, int position) {
		long headerId = adapter.getHeaderId(position);
		if (headerId < 0) {
			return false;
		}
		// In a normal layout position 5 with id 2 starts a section when position 4 has another id;
		// in a reverse layout position 6 is compared instead, because the higher position appears
		// first on screen.
		int neighbour = orientationHelper.isReverseLayout(parent) ? position + 1 : position - 1;
		// A neighbour outside 0 to getItemCount()-1 counts as another section, so position 0 (or
		// the last position in a reverse layout) always starts one when it has a header.
		return neighbour < 0 || neighbour >= adapter.getItemCount()
				|| adapter.getHeaderId(neighbour) != headerId;
	}

	/**
	 * Space a header takes before its item along the scroll axis, margins included.
	 */
	public int getHeaderSpace(RecyclerView parent, View header) {
		rectHelper.getHeaderMargins(margins, header);
		if (isVertical(parent)) {
			// For example, a header 40 high with margins 4 on top and 6 below reserves 50.
			return header.getHeight() + margins.top + margins.bottom;
		}
		return header.getWidth() + margins.left + margins.right;
	}

	/**
	 * Returns the first of the children (given in screen order) that still shows past the start
	 * of the list, or null when there is none. Its section's header is the one kept stuck.
	 */
	public View findStickyChild(RecyclerView parent, List<View> children) {
		// With clipToPadding set, the start of the list is the top or left padding edge; otherwise
		// it is the view's own edge at 0.
		boolean clip = parent.getLayoutManager().getClipToPadding();
		for (View child : children) {
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			if (isVertical(parent)) {
				// A child qualifies once its far edge plus its margin passes that start: with
				// paddingTop 20, a child at y -30 and 60 high ends at 30, which is more than 20,
				// so it is chosen. The children arrive sorted, so the first match is the topmost
				// visible one.
				if (child.getY() + child.getHeight() + params.bottomMargin > (clip ? parent.getPaddingTop() : 0)) {
					return child;
				}
			} else if (child.getX() + child.getWidth() + params.rightMargin > (clip ? parent.getPaddingLeft() : 0)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Fills out with where the header of child's section is drawn: in the space just before the
	 * child, and when sticky, no earlier than the start of the list.
	 */
	public void getHeaderOffset(Rect out, RecyclerView parent, View header, View child, boolean sticky) {
		rectHelper.getHeaderMargins(margins, header);
		RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
		boolean clip = parent.getLayoutManager().getClipToPadding();
		if (isVertical(parent)) {
			// The cross axis is fixed: the header always starts at the left padding plus its own
			// left margin.
			int left = parent.getPaddingLeft() + margins.left;
			// The child's top, minus its top margin, the header's bottom margin and the header's
			// height, puts the header in the space getItemOffsets reserved; a child at y 200 with
			// margin 0 and a 48-high header with bottom margin 8 gives 144.
			int top = (int) child.getY() - params.topMargin - margins.bottom - header.getHeight();
			if (sticky) {
				// The sticky clamp keeps the header from rising above the list start plus its top
				// margin: with paddingTop 0 and top margin 4, a computed top of -100 becomes 4.
				top = Math.max(top, (clip ? parent.getPaddingTop() : 0) + margins.top);
			}
			out.set(left, top, left + header.getWidth(), top + header.getHeight());
		} else {
			int top = parent.getPaddingTop() + margins.top;
			// This mirrors the vertical case using x, widths and the left and right margins.
			int left = (int) child.getX() - params.leftMargin - margins.right - header.getWidth();
			if (sticky) {
				left = Math.max(left, (clip ? parent.getPaddingLeft() : 0) + margins.left);
			}
			out.set(left, top, left + header.getWidth(), top + header.getHeight());
		}
	}

	/**
	 * Moves the sticky header at stickyOffset back so that it ends before the next section's
	 * header at nextOffset: the next header pushes the stuck one out.
	 */
	public void pushBack(Rect stickyOffset, Rect nextOffset, RecyclerView parent, View stickyHeader) {
		rectHelper.getHeaderMargins(margins, stickyHeader);
		if (isVertical(parent)) {
			// limit is the lowest top that still leaves the stuck header, with both of its own
			// margins, ending before the next header. A next top of 60 with margins 4 and 4 and
			// height 48 gives a limit of 0, so a sticky top of 4 moves up by 4. A next top of 40
			// gives -16, moving it up by 20.
			int limit = nextOffset.top - margins.top - margins.bottom - stickyHeader.getHeight();
			// The header only ever moves back, never forward, so while the next header is still
			// far away the clamped position stays.
			if (stickyOffset.top > limit) {
				// offset shifts both edges together, so the rect keeps its height.
				stickyOffset.offset(0, limit - stickyOffset.top);
			}
		} else {
			int limit = nextOffset.left - margins.left - margins.right - stickyHeader.getWidth();
			if (stickyOffset.left > limit) {
				stickyOffset.offset(limit - stickyOffset.left, 0);
			}
		}
	}

	private boolean isVertical(RecyclerView parent) {
		return orientationHelper.getOrientation(parent) == LinearLayoutManager.VERTICAL;
	}
}
