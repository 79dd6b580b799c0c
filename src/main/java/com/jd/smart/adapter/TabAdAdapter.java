/*
 * Gives a fragment pager one new AdItemFragment per ProductDataInfo and passes each fragment its
 * item, the source string and a default image resource through its arguments Bundle.
 * getItemPosition returns POSITION_NONE, so after notifyDataSetChanged the pager rebuilds every
 * page instead of keeping its existing fragments.
 */
package com.jd.smart.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jd.smart.fragment.health.AdItemFragment;
import com.jd.smart.model.ProductDataInfo;

import java.util.List;

public class TabAdAdapter extends FragmentStatePagerAdapter {
    /**
     * Holds the list passed to the constructor, so later changes to that list show up after the
     * pager is notified.
     */
    private List<ProductDataInfo> items;
    private String source;

    private int defaultImageRes;

    public TabAdAdapter(FragmentManager fm, List<ProductDataInfo> items, String source, int defalt) {
        super(fm);
        this.items = items;
        this.source = source;
        this.defaultImageRes = defalt;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return (null == items) ? 0 : items.size();
    }

    @Override
    public Fragment getItem(int position) {
        if (null == items) {
            return null;
        }

        Fragment fragment = new AdItemFragment();
        Bundle bundle = new Bundle();
        // The keys item, source and defalt_imgres are how AdItemFragment receives its data.
        bundle.putSerializable("item", items.get(position));
        bundle.putSerializable("source",source);
        bundle.putInt("defalt_imgres", defaultImageRes);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
