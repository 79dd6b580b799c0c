/*
 * Base for each step page of the device-binding pager: it inflates a shared frame with a page
 * counter, asks the subclass for its content through createContentView and places that content in
 * layout_content. As a page-change listener it keeps the counter at current/total and calls the
 * overridable onPageShown hook. The static factories build the concrete steps.
 */
package com.jd.smart.fragment.addDevice;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.jdlink.model.ConfigParams;

public abstract class BindStepFragment extends JDBaseFragment implements ViewPager.OnPageChangeListener {
    private View rootView;
    private TextView totalPagesView;
    private TextView pageIndexView;
    private ViewGroup contentContainer;
    /** The position this page was selected at before the pager attached it, or -1. */
    private int selectedPosition = -1;

    public static BindStepFragment createBindingStep(int index, int type, ConfigParams params) {
        return BindingFragment.newInstance(index, type, params);
    }

    public static BindStepFragment createWifiConfigStep(int type, ConfigParams params) {
        return WifiConfigFragment.newInstance(type, params);
    }

    public static BindStepFragment createHelpStep(String url) {
        return BindHelpFragment.newInstance(url);
    }

    protected abstract View createContentView(LayoutInflater inflater);

    /**
     * Returns the pager's current item, not this fragment's own position.
     */
    protected int getCurrentPage() {
        ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.viewpager);
        return viewPager.getCurrentItem();
    }

    public void onPageShown(int position) {

    }

    /**
     * Searches only within rootView, so it works from onCreateView onward; before that, rootView
     * is null and the call throws.
     */
    public View findContentView(int resId) {
        return rootView.findViewById(resId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bindstep_baselayout, null);

        contentContainer = (ViewGroup) findContentView(R.id.layout_content);
        pageIndexView = (TextView) findContentView(R.id.tv_page);
        totalPagesView = (TextView) findContentView(R.id.tv_allpage);

        // A subclass may return null to show only the frame and counter.
        View contentView = createContentView(inflater);
        if (contentView != null) {
            contentContainer.addView(contentView);
        }

        // The pager is looked up in the host activity, so that activity must hold R.id.viewpager.
        // The counter is one-based: a selected position of 2 shows 3.
        ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.viewpager);
        if (viewPager.getAdapter() != null) {
            totalPagesView.setText(viewPager.getAdapter().getCount() + "");
        }
        if (selectedPosition >= 0) {
            pageIndexView.setText((selectedPosition + 1) + "");
        }

        return rootView;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // A page not attached yet (the pager had no layout pass) refreshes itself when it resumes
        // and shows its counter when its view is made.
        if (!isAdded()) {
            selectedPosition = arg0;
            return;
        }
        if (pageIndexView != null) {
            ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.viewpager);
            totalPagesView.setText(viewPager.getAdapter().getCount() + "");
            pageIndexView.setText((arg0 + 1) + "");
        }
        // The position is passed unchanged for every selection; BindingFragment acts only when it
        // equals its own index.
        onPageShown(arg0);
    }
}
