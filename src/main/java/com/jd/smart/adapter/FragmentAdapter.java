package com.jd.smart.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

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

    /**
     * A page the system brought back when the activity was made again (the phone turned) is the
     * one shown at its position: it takes the place of the list's new page there, so the
     * activity works with the page the user sees.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment page = (Fragment) super.instantiateItem(container, position);
        ((List<Fragment>) fragments).set(position, page);
        return page;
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
