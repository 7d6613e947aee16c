/*
 * Abstract page source for the picker's own ViewPager. The pager asks getCount, then creates and
 * destroys pages around the current one between startUpdate and finishUpdate. It matches its child
 * views back to pages with isViewFromObject.
 */
package com.zendara.cinema.core.selectImg;

import android.os.Parcelable;
import android.view.View;

/**
 * Supplies the pages of the picker's own ViewPager. instantiatePage adds the page to the container
 * and returns the object that stands for it; destroyPage removes it again.
 */
public abstract class BasePagerAdapter {

    public abstract int getCount();

    public abstract Object instantiatePage(View container, int position);

    public abstract void destroyPage(View container, int position, Object page);

    /**
     * Called before the pager adds or removes pages.
     */
    public void startUpdate(View container) {
    }

    /**
     * Called after the pager has added or removed pages.
     */
    public void finishUpdate(View container) {
    }

    /**
     * The pager lays out only children for which this returns true for some live page object; any
     * other child is left unplaced.
     */
    public abstract boolean isViewFromObject(View view, Object object);

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
