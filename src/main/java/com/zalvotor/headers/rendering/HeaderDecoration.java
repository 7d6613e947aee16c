/*
 * Draws an already laid-out header view onto a RecyclerView canvas at a given offset, clipping to
 * the padded area when the layout manager clips to padding. drawHeader saves the canvas,
 * optionally clips, translates and draws, then restores, so the clip and translation never leak
 * into later drawing.
 */
package com.zalvotor.headers.rendering;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalvotor.headers.calculation.HeaderRectHelper;
import com.zalvotor.headers.util.OrientationHelper;

public class HeaderDecoration {

	/**
	 * Reused for every draw, so the bounds are computed without allocating.
	 */
	private final Rect headerRect = new Rect();
	private final OrientationHelper orientationHelper;
	private final HeaderRectHelper rectHelper;

	private HeaderDecoration(OrientationHelper orientationHelper, HeaderRectHelper rectHelper) {
		this.orientationHelper = orientationHelper;
		this.rectHelper = rectHelper;
	}

	public HeaderDecoration(OrientationHelper orientationHelper) {
		this(orientationHelper, new HeaderRectHelper());
	}

	public void drawHeader(RecyclerView parent, Canvas c, View header, Rect offset) {
		c.save();

		if (parent.getLayoutManager().getClipToPadding()) {
			updateHeaderBounds(headerRect, parent, header);
			c.clipRect(headerRect);
		}

		c.translate(offset.left, offset.top);
		header.draw(c);
		c.restore();
	}

	private void updateHeaderBounds(Rect headerRect, RecyclerView parent, View header) {
		// The set calls below read headerRect.right or headerRect.bottom as written here before
		// overwriting the rect, and trim that amount off the far edge across the scroll axis.
		rectHelper.getHeaderMargins(headerRect, header);

		int orientation = orientationHelper.getOrientation(parent);
		if (orientation == LinearLayoutManager.VERTICAL) {
			headerRect.set(
					parent.getPaddingLeft(),
					parent.getPaddingTop(),
					parent.getWidth() - parent.getPaddingRight() - headerRect.right,
					parent.getHeight() - parent.getPaddingBottom()
			);
		} else {
			headerRect.set(
					parent.getPaddingLeft(),
					parent.getPaddingTop(),
					parent.getWidth() - parent.getPaddingRight(),
					parent.getHeight() - parent.getPaddingBottom() - headerRect.bottom
			);
		}
	}
}
