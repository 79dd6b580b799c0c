/*
 * Drives the health-food pager. The constructor sizes the pager from the screen width, builds the
 * adapter over the foodModels list the controller owns and wires the page listener. loadFoods
 * posts a list request whose callback receives this controller. initIndicators rebuilds one dot
 * per adapter page, and onPageSelected keeps the checked dot matched to the visible page.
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

public class HealthFoodCtrler extends BaseCtrler implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    HealthFoodPagerAdapter pagerAdapter;
    LoadingView loadingView;
    ArrayList<ProgramModel> foodModels = new ArrayList<ProgramModel>();

    RadioGroup indicatorGroup;

    private Fragment parentFragment;

    public HealthFoodCtrler(View rootView, Fragment parent) {
        super(rootView);
        this.parentFragment = parent;
        loadingView = (LoadingView) contentView.findViewById(R.id.loadingViewHealthFood);
        loadingView.setBackgroundRes(R.drawable.divider_line);
        viewPager = (ViewPager) findView(R.id.health_food_view_pager);
        // The height is a quarter of the screen width minus 78.75 dp; for example, a 1080 px
        // screen with dpToPx returning 236 gives (1080 - 236) / 4 = 211 px, and the int cast
        // truncates any fraction.
        float adHeight = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(context, 78.75f);
        viewPager.getLayoutParams().height = (int) (adHeight / 4);
        int pageMargin = ScreenUtils.dpToPx(context, 11.25f);
        viewPager.setPageMargin(pageMargin);
        indicatorGroup = (RadioGroup) findView(R.id.food_indicator_group);
        // The adapter receives the same list instance this controller holds.
        pagerAdapter = new HealthFoodPagerAdapter(this,
                this.parentFragment.getChildFragmentManager(), foodModels);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
    }

    /*为每一页添加一个指示点，并选中第一个*/
    void initIndicators() {
        indicatorGroup.removeAllViews();
        int count = pagerAdapter.getCount();
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(-2, -2);
        // Only dots after the first get the left margin, so the row starts without a leading gap.
        params.leftMargin = ScreenUtils.dpToPx(context, 5.6f);
        RadioGroup.LayoutParams firstParams = new RadioGroup.LayoutParams(-2, -2);
        for (int i = 0; i < count; i++) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setButtonDrawable(R.drawable.indicator_background);
            radioButton.setEnabled(false);
            if (i != 0) {
                indicatorGroup.addView(radioButton, params);
            } else {
                indicatorGroup.addView(radioButton, firstParams);
            }
        }
        ((RadioButton) indicatorGroup.getChildAt(0)).setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page position maps one-to-one onto dot index, and checking a dot inside the RadioGroup
        // unchecks the previous one.
        RadioButton button = (RadioButton) indicatorGroup.getChildAt(position);
        button.setChecked(true);
    }

    public final void loadFoods() {
        String url = "https://gateway.example/h/service/getArticleListByType";
        Map<String, String> params = new HashMap<String, String>();
        // Asks for type "01", page 1, with twelve items per page, twice the article request's page
        // size.
        params.put("type_id", "01");
        params.put("current_page", "1");
        params.put("page_size", "12");
        String body = HttpUtils.buildParams(params);

        HttpUtils.post(url, body, new FoodListCallback(this));
    }
}
