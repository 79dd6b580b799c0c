package com.jd.smart.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager from a list of fragments that may grow or shrink while shown (pages
 * appended after a failure, removed on a retry): a page no longer in the list is dropped.
 */
public class FragmentAdapter extends FragmentStatePagerAdapter {
    private final List<? extends Fragment> fragments;

    public FragmentAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        int index = fragments.indexOf(object);
        return index < 0 ? PagerAdapter.POSITION_NONE : index;
    }
}
