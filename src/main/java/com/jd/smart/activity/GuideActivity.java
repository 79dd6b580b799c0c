/*
 * Shows four onboarding pages in a ViewPager, with four indicator views that follow the selected
 * page. The first three pages are full-bleed images. The last page inflates a layout whose button
 * gets a click listener built with its fragment. openMainScreen stores the isFrist flag as false
 * and opens the main screen with CLEAR_TOP.
 */
package com.jd.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.utils.PreferenceUtil;

public class GuideActivity extends JDBaseFragmentActivty implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private SparseArray<View> indicatorViews = new SparseArray<View>();

    /**
     * Indexed by page index; onCreateView never reads the entry at index 3, because the last page
     * inflates a layout instead.
     */
    private static final int[] guideImageIds = new int[]{
            R.drawable.guide_1,
            R.drawable.guide_2,
            R.drawable.guide_3,
            R.drawable.guide_4,
    };

    /**
     * The page index travels in the arguments Bundle, so a fragment recreated by the fragment
     * manager still knows which page it is.
     */
    public static class GuideFragment extends Fragment {
        public static GuideFragment newInstance(int index) {
            GuideFragment f = new GuideFragment();

            Bundle args = new Bundle();
            args.putInt("index", index);
            f.setArguments(args);

            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            int index = getArguments().getInt("index");
            View guideView;
            // Indexes 0 to 2 become FIT_XY images that stretch to fill the page.
            if (index != 3) {
                ImageView imageView = new ImageView(getActivity());
                guideView = imageView;
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(guideImageIds[index]);
            } else {
                guideView = inflater.inflate(R.layout.item_guide_page4, null);
                guideView.findViewById(R.id.btn_go).setOnClickListener(new GuideFragmentClickListener(GuideFragment.this));
            }

            return guideView;
        }
    }

    /**
     * Maps positions 0 to 3 to the same page indexes, giving four pages. Because the adapter is
     * state-based, pages may be destroyed and rebuilt through newInstance.
     */
    private static class GuidePagerAdapter extends FragmentStatePagerAdapter {
        private int[] pageIndexes = new int[]{0, 1, 2, 3};

        public GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageIndexes.length;
        }

        @Override
        public Fragment getItem(int position) {
            return GuideFragment.newInstance(pageIndexes[position]);
        }
    }

    /**
     * The indicator keys 0 to 3 match pager positions. The first indicator is selected by hand
     * because no selection callback fires for the initial page.
     */
    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new GuidePagerAdapter(getSupportFragmentManager()));
        indicatorViews.put(0, findViewById(R.id.rb1));
        indicatorViews.put(1, findViewById(R.id.rb2));
        indicatorViews.put(2, findViewById(R.id.rb3));
        indicatorViews.put(3, findViewById(R.id.rb4));
        viewPager.setOnPageChangeListener(this);
        indicatorViews.get(0).setSelected(true);
    }

    /**
     * The flag is stored with a null user scope, not per user. finish removes the guide once the
     * main screen is started.
     */
    final void openMainScreen() {
        PreferenceUtil.putValue(this,
                null,
                "isFrist",
                Boolean.valueOf(false));
        Intent i = new Intent();
        i.setClass(this, MainFragmentActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startPageForward(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initViewPager();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Clears every indicator and then selects the one for this position; the position must be one
     * of the keys 0 to 3.
     */
    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < indicatorViews.size(); i++) {
            indicatorViews.get(indicatorViews.keyAt(i)).setSelected(false);
        }
        indicatorViews.get(position).setSelected(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
