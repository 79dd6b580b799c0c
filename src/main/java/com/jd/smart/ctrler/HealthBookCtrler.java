/*
 * Drives the health-book pager. The constructor builds an adapter over the programs list the
 * controller owns and wires the pager to it. loadArticles posts a list request whose callback
 * receives this controller. initIndicators rebuilds one dot per adapter page, and onPageSelected
 * keeps the checked dot in step with the visible page.
 */
package com.jd.smart.ctrler;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jd.smart.R;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.health_program.ProgramModel;
import com.jd.smart.utils.ScreenUtils;
import com.jd.smart.view.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HealthBookCtrler extends BaseCtrler implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    HealthBookPagerAdapter pagerAdapter;
    LoadingView loadingView;
    ArrayList<ProgramModel> programs = new ArrayList<ProgramModel>();

    private Fragment parentFragment;

    RadioGroup indicatorGroup;

    public HealthBookCtrler(View rootView, Fragment parentFragment) {
        super(rootView);
        this.parentFragment = parentFragment;
        loadingView = (LoadingView) contentView.findViewById(R.id.loadingViewHealthBook);
        loadingView.setBackgroundRes(R.drawable.divider_line);
        viewPager = (ViewPager) findView(R.id.HealthBook_page_view);
        indicatorGroup = (RadioGroup) findView(R.id.indicator_group);
        // The adapter receives the very list instance this controller holds, rather than a
        // separate list.
        pagerAdapter = new HealthBookPagerAdapter(this, this.parentFragment
                .getChildFragmentManager(), programs);

        viewPager.setAdapter(pagerAdapter);
        int pageMargin = ScreenUtils.dpToPx(context, 11.25f);
        viewPager.setPageMargin(pageMargin);
        viewPager.setOnPageChangeListener(this);
    }

    /*为每一页添加一个指示点，并选中第一个*/
    void initIndicators() {
        // Clearing first lets this run again after a reload without piling up duplicate dots.
        indicatorGroup.removeAllViews();
        int count = pagerAdapter.getCount();
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(-2, -2);
        params.leftMargin = ScreenUtils.dpToPx(context, 5.6f);
        // The first dot gets no left margin, so three pages give margins of 0, 5.6 dp and 5.6 dp.
        RadioGroup.LayoutParams firstParams = new RadioGroup.LayoutParams(-2, -2);
        for (int i = 0; i < count; i++) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setButtonDrawable(R.drawable.indicator_background);
            // Disabled dots cannot be tapped, so only page changes check them.
            radioButton.setEnabled(false);
            if (i != 0) {
                indicatorGroup.addView(radioButton, params);
            } else {
                indicatorGroup.addView(radioButton, firstParams);
            }
        }
        ((RadioButton) indicatorGroup.getChildAt(0)).setChecked(true);
    }

    public final void loadArticles() {
        String url = "https://gateway.example/h/service/getArticleListByType";
        Map<String, String> params = new HashMap<String, String>();
        // Asks for type "00", page 1, with six items per page.
        params.put("type_id", "00");
        params.put("current_page", "1");
        params.put("page_size", "6");
        String body = HttpUtils.buildParams(params);

        HttpUtils.post(url, body, new BookListCallback(this));
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // The position is used directly as the dot index, and RadioGroup unchecks the dot that was
        // checked before.
        RadioButton button = (RadioButton) indicatorGroup.getChildAt(position);
        button.setChecked(true);
    }
}
