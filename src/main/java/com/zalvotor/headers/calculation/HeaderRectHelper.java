/*
 * Supplies header margins to HeaderPositionCalculator by writing them into the caller's Rect, so
 * no object is created per call.
 */
package com.zalvotor.headers.calculation;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Reads a header view's margins.
 */
public class HeaderRectHelper {

	/**
	 * Fills out with the header's left, top, right and bottom margins. Layout params without
	 * margins give all zero.
	 */
	public void getHeaderMargins(Rect out, View header) {
		ViewGroup.LayoutParams params = header.getLayoutParams();
		// instanceof is false for null, so a header with no layout params at all is also treated
		// as having zero margins.
		if (params instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
			out.set(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
		} else {
			out.set(0, 0, 0, 0);
		}
	}
}
