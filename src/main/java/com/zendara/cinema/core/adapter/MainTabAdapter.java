/*
 * Supplies the home screen's pager with fragments from a caller-provided list and with three tab
 * titles loaded from string resources.
 */
package com.zendara.cinema.core.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zendara.cinema.XiangTanMangGuo43032301.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页Tab数据适配器
 */
public class MainTabAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;
    private Context context;
    public MainTabAdapter(Context context, FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
        // Titles are fixed at three, in the order hotLine, willPlay, dailyUpdate. getCount uses
        // fragments.size(), so the fragment list must have at most three entries, or getPageTitle
        // throws IndexOutOfBoundsException.
        titles = new ArrayList<>();
        titles.add(context.getString(R.string.main_tab_title_hotLine));
        titles.add(context.getString(R.string.main_tab_title_willPlay));
        titles.add(context.getString(R.string.main_tab_title_dailyUpdate));
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
