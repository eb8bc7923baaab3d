package com.daltadex.apphistory;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over the given fragments, so getItem gives back the very fragments on screen.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final CharSequence[] titles;
    private final int numbOfTabs;
    private final List<Fragment> items;

    public ViewPagerAdapter(FragmentManager fm, CharSequence[] titles, int numbOfTabs, List<Fragment> items) {
        super(fm);
        this.titles = titles;
        this.numbOfTabs = numbOfTabs;
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        return items.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return numbOfTabs;
    }
}
