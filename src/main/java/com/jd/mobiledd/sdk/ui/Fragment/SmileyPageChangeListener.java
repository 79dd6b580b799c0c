package com.jd.mobiledd.sdk.ui.Fragment;

import android.support.v4.view.ViewPager;

import com.jd.mobiledd.sdk.R;

/**
 * Paging through FragmentChatBottom's smiley panel: the dot of the page shown is the pressed one.
 */
final class SmileyPageChangeListener implements ViewPager.OnPageChangeListener {

    final FragmentChatBottom fragment;

    SmileyPageChangeListener(FragmentChatBottom fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < fragment.indicatorViews.size(); i++) {
            fragment.indicatorViews.get(i).setImageResource(i == position
                    ? R.drawable.jd_dongdong_sdk_page_tag_pressed : R.drawable.jd_dongdong_sdk_page_tag_normol);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
