package com.daltadex.apphistory;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over the given fragments, so getItem gives back the very fragments on screen. When the
 * activity is recreated the pager shows the restored fragments, so they take the new ones' places.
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
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        items.set(position, fragment);
        return fragment;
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
