/*
 * Base for paged category lists. Subclasses set rootView and parse page data in onDataLoaded.
 * setPage records the page and asks DeviceListActivity to load it, and updatePage records the page
 * number and passes data on only when increase is true.
 */
package com.jd.smart.fragment.category;

import android.view.View;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.activity.category.DeviceListActivity;

/**
 * 按分类搜索商品的Fragment 的超类
 */
public abstract class BaseCategoryFragment extends JDBaseFragment {

    /**
     * 根布局
     */
    protected View rootView;
    /**
     * 当前显示的页码
     */
    protected int currentPage;

    /**
     * 更新当前页面
     */
    public void updatePage(String dataResult, int currentPage, boolean increase) {
        // The page number is stored even when increase is false and the data is dropped.
        this.currentPage = currentPage;
        if (increase)
            onDataLoaded(dataResult);
    }

    protected abstract void onDataLoaded(String dataResult);

    /**
     * Valid only after rootView has been assigned in onCreateView.
     */
    public View findView(int rId) {
        return rootView.findViewById(rId);
    }

    /**
     * 从新设置页码
     *
     * @param page
     */
    protected void setPage(int page) {
        // The cast below requires the host activity to be a DeviceListActivity.
        this.currentPage = page;
        ((DeviceListActivity) getActivity()).loadPage(currentPage);
    }

}
