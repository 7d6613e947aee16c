/*
 * Lets a ViewPager reuse page views. destroyItem files each removed page in a ViewRecycler keyed
 * by position and view type. instantiateItem asks the recycler for a view and hands it to
 * getItemView as convertView. Subclasses implement getItemView and may override the two view-type
 * methods; a type of -1 bypasses the cache.
 */
package com.zendara.cinema.core.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * View Pager 适配器.
 *
 *
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
    private final ViewRecycler viewCache;

    public RecyclingPagerAdapter() {
        this(new ViewRecycler());
    }

    /**
     * getViewTypeCount is called from this constructor, so an override must not depend on subclass
     * fields, which are not yet set. A count below 1 makes ViewRecycler throw
     * IllegalArgumentException.
     */
    RecyclingPagerAdapter(ViewRecycler viewRecycler) {
        viewCache = viewRecycler;
        viewRecycler.setViewTypeCount(getViewTypeCount());
    }

    @Override
    public void notifyDataSetChanged() {
        viewCache.scrapActiveViews();
        super.notifyDataSetChanged();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        final int type = getItemViewType(position);
        View view = null;
        if (type != -1) {
            // Returns the view scrapped at this position if there is one, otherwise the last scrap
            // of that type, or null when that pile is empty.
            view = viewCache.getScrapView(position, type);
        }
        view = getItemView(position, view, container);

        container.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        final View view = (View) object;
        container.removeView(view);

        final int type = getItemViewType(position);
        if (type != -1) {
            viewCache.addScrapView(view, position, type);
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 返回每一页的view.
     *
     * @param position    元素位置
     * @param convertView view
     * @param container   view pager
     */
    public abstract View getItemView(int position, View convertView, ViewGroup container);

    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }

}
