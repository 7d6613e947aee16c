package com.zendara.cinema.core.adapter;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;

/**
 * Keeps detached views in piles keyed by their last position, with one pile per view type.
 */
public class ViewRecycler {
    private SparseArray<View>[] scrapViews;
    private View[] activeViews;
    private int[] activeViewTypes;
    private int viewTypeCount;
    private SparseArray<View> currentScrap;

    public ViewRecycler() {
        activeViews = new View[0];
        activeViewTypes = new int[0];
    }

    /**
     * Must be called before any scrap method; until then the piles are null.
     */
    public void setViewTypeCount(int viewTypeCount) {
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }
        // Each call builds new, empty piles, which drops any views already cached.
        SparseArray<View>[] scrapViews = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            scrapViews[i] = new SparseArray<View>();
        }
        this.viewTypeCount = viewTypeCount;
        currentScrap = scrapViews[0];
        this.scrapViews = scrapViews;
    }

    /**
     * Negative view types are never recycled.
     */
    protected boolean shouldRecycleViewType(int viewType) {
        return viewType >= 0;
    }

    /**
     * Returns a scrap view for the given position and view type, or null if there is none.
     *
     * @param position The position to display
     * @param typeId   The view type
     * @return A scrap view, or null
     */
    View getScrapView(int position, int typeId) {
        // With a single type, typeId is ignored. With several, an out-of-range type returns no
        // view.
        if (viewTypeCount == 1) {
            return retrieveFromScrap(currentScrap, position);
        } else if (typeId >= 0 && typeId < scrapViews.length) {
            return retrieveFromScrap(scrapViews[typeId], position);
        }
        return null;
    }

    /**
     * Puts a view into the list of scrap views.
     *
     * @param scrap    The view to add
     * @param position The view's position within its parent
     * @param typeId   The view type
     */
    void addScrapView(View scrap, int position, int typeId) {
        if (viewTypeCount == 1) {
            currentScrap.put(position, scrap);
        } else {
            scrapViews[typeId].put(position, scrap);
        }

        // setAccessibilityDelegate exists only from API 14, so older devices skip the reset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            scrap.setAccessibilityDelegate(null);
        }
    }

    /**
     * Moves all active views into the scrap piles.
     */
    void scrapActiveViews() {
        final View[] activeViews = this.activeViews;
        final int[] activeViewTypes = this.activeViewTypes;
        final boolean multipleScraps = viewTypeCount > 1;

        SparseArray<View> scrapViews = currentScrap;

        // The slots are emptied and their type set to -1 before the type check, so skipped views
        // are also released.
        for (int i = activeViews.length - 1; i >= 0; i--) {
            final View victim = activeViews[i];
            if (victim != null) {
                final int whichScrap = activeViewTypes[i];

                activeViews[i] = null;
                activeViewTypes[i] = -1;

                if (!shouldRecycleViewType(whichScrap)) {
                    continue;
                }

                if (multipleScraps) {
                    scrapViews = this.scrapViews[whichScrap];
                }
                scrapViews.put(i, victim);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    victim.setAccessibilityDelegate(null);
                }
            }
        }

        pruneScrapViews();
    }

    /**
     * Makes sure that the size of scrapViews does not exceed the size of activeViews.
     */
    private void pruneScrapViews() {
        // Caps each pile at the number of active slots, removing the highest-position entries
        // first.
        final int maxViews = activeViews.length;
        final int viewTypeCount = this.viewTypeCount;
        final SparseArray<View>[] scrapViews = this.scrapViews;
        for (int i = 0; i < viewTypeCount; ++i) {
            final SparseArray<View> scrapPile = scrapViews[i];
            int size = scrapPile.size();
            final int extras = size - maxViews;
            size--;
            for (int j = 0; j < extras; j++) {
                scrapPile.remove(scrapPile.keyAt(size--));
            }
        }
    }

    /**
     * Prefers the view last used at the same position. Otherwise it takes the entry with the
     * highest position key. An empty pile returns null.
     */
    static View retrieveFromScrap(SparseArray<View> scrapViews, int position) {
        int size = scrapViews.size();
        if (size > 0) {
            // See if we still have a view for this position.
            for (int i = 0; i < size; ++i) {
                final int fromPosition = scrapViews.keyAt(i);
                final View view = scrapViews.get(fromPosition);

                if (fromPosition == position) {
                    scrapViews.remove(fromPosition);
                    return view;
                }
            }

            // Otherwise take the last scrap view.
            size = size - 1;
            final View view = scrapViews.valueAt(size);
            scrapViews.remove(scrapViews.keyAt(size));
            return view;
        }
        return null;
    }
}
