/*
 * Drives a two-per-page ViewPager of health programs for a category chosen at load time, using a
 * fragment manager handed in by the caller. loadData records the category id and posts a six-item
 * request whose reply goes to HealthMoreHandler. The shared programs list feeds MorePagerAdapter,
 * buildIndicators redraws the page dots and onPageSelected keeps the checked dot on the visible
 * page. Each HealthMoreItem page carries its two models and the category id in its arguments and,
 * when tapped, opens HealthProgramDetailActivity titled by that category.
 */
package com.jd.smart.ctrler.health;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.activity.health_program.HealthProgramActivity;
import com.jd.smart.activity.health_program.HealthProgramDetailActivity;
import com.jd.smart.ctrler.BaseController;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.health_program.ProgramModel;
import com.jd.smart.utils.ScreenUtils;
import com.jd.smart.view.LoadingView;
import com.weltetia.cloud.jbox.utils.NetUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthMoreCtrler extends BaseController implements ViewPager.OnPageChangeListener {
    MorePagerAdapter adapter;
    /**
     * Created in initAdapter and held by MorePagerAdapter by reference; it must be changed in
     * place, since assigning a new list here would leave the adapter on the old one.
     */
    List<ProgramModel> programs;
    private ViewPager viewPager;
    private RadioGroup radioGroup;
    /**
     * Set by loadData and read by getItem, so pages created after a later loadData carry the newer
     * category id.
     */
    private String typeId;
    /**
     * Fragment manager given by the caller; it backs the state pager adapter.
     */
    private FragmentManager fragmentManager;
    LoadingView loadingView;

    /**
     * initViews must run before initAdapter, because the adapter is attached to the viewPager
     * found there.
     */
    public HealthMoreCtrler(View view, FragmentManager fragmentmanager) {
        super(view);
        this.fragmentManager = fragmentmanager;
        initViews();
        initAdapter();
    }

    private void initViews() {
        radioGroup = (RadioGroup) findView(R.id.radiogroup);
        loadingView = (LoadingView) findView(R.id.loadingview);
        loadingView.setDrawableResId(R.drawable.loading);
        viewPager = (ViewPager) findView(R.id.viewpager);
    }

    private void initAdapter() {
        programs = new ArrayList<ProgramModel>();
        adapter = new MorePagerAdapter(fragmentManager, programs);
        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(ScreenUtils.dpToPx(context, 11.25f));
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * Rebuilds one disabled dot per page; the first dot has no margin and is checked as it is
     * added, later dots get a 5.6dp left margin, and zero pages leave the row empty.
     */
    final void buildIndicators() {
        radioGroup.removeAllViews();
        int pages = adapter.getCount();
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        RadioGroup.LayoutParams params1 = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        params1.leftMargin = ScreenUtils.dpToPx(context, 5.6f);
        for (int i = 0; i < pages; i++) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setButtonDrawable(R.drawable.page_selector);
            radioButton.setEnabled(false);
            if (i == 0) {
                radioGroup.addView(radioButton, params);
                radioButton.setChecked(true);
            } else {
                radioGroup.addView(radioButton, params1);
            }
        }
    }

    /**
     * Splits the list into pages of two, page pos showing entries 2*pos and 2*pos+1.
     */
    class MorePagerAdapter extends FragmentStatePagerAdapter {
        private List<ProgramModel> programs;

        public MorePagerAdapter(FragmentManager fm, List<ProgramModel> programs) {
            super(fm);
            this.programs = programs;
        }

        @Override
        public Fragment getItem(int pos) {
            // For pos 0, j is 0 and then 1; both indexes must exist, so the list must have even
            // length before the pager asks for the last page.
            int i = pos + 1;
            int j = i * 2 - 2;
            ProgramModel model1 = programs.get(j);
            j = i * 2 - 1;
            ProgramModel model2 = programs.get(j);
            // Each page receives the typeId current when it is created.
            return HealthMoreItem.newInstance(model1, model2, typeId);
        }

        @Override
        public int getCount() {
            // Rounds up: 5 entries give 3 pages, 6 give 3, an empty list gives 0.
            if (programs != null) {
                if (programs.size() % 2 == 1) {
                    return programs.size() / 2 + 1;
                } else {
                    return programs.size() / 2;
                }
            } else {
                return 0;
            }

        }

        /**
         * POSITION_NONE makes the ViewPager recreate every page on notifyDataSetChanged.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }

    // 加载健康计划中指定分类下的计划
    public void loadData(String uri) {
        String url = "https://gateway.example/h/service/getArticleListByType";
        Map<String, String> params = new HashMap<String, String>();
        // typeId is stored before the request is posted, so pages built from this reply carry the
        // same category.
        typeId = uri;
        params.put("type_id", uri);
        params.put("current_page", "1");
        params.put("page_size", "6");// page_size为6
        HttpUtils.post(url, HttpUtils.buildParams(params), new HealthMoreHandler(this));
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Relies on a dot existing for every page, since the child is cast and used without a check.
     */
    @Override
    public void onPageSelected(int position) {
        ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
    }

    /**
     * One pager page of two programs; models and category id live in the arguments bundle so a
     * recreated fragment can rebuild its view and click target.
     */
    public static class HealthMoreItem extends Fragment implements
            View.OnClickListener {

        /**
         * Restored from the arguments in onCreateView and used by onClick to title the detail
         * screen.
         */
        String typeId;
        private TextView title1, title2;
        private ImageView imageView1, imageView2;
        private View layout1, layout2;

        /**
         * Either model may be null for a padding slot; the category id is stored under "typeid".
         */
        public static HealthMoreItem newInstance(ProgramModel model1,
                                                 ProgramModel model2,
                                                 String typeId) {
            HealthMoreItem fragment = new HealthMoreItem();
            Bundle bundle = new Bundle();
            bundle.putSerializable("model1", model1);
            bundle.putSerializable("model2", model2);
            bundle.putString("typeid", typeId);
            fragment.setArguments(bundle);
            return fragment;
        }

        private void bindItems(ProgramModel model1, ProgramModel model2) {
            // INVISIBLE keeps an empty slot's space so a lone program stays in place, and removing
            // the listener makes the blank slot ignore taps.
            if (model1 == null) {
                layout1.setVisibility(View.INVISIBLE);
                layout1.setOnClickListener(null);
            } else {
                layout1.setVisibility(View.VISIBLE);
                title1.setText(model1.getTitle());
                ImageLoader.getInstance().displayImage(model1.getMini_img(), imageView1);
                layout1.setTag(model1);
                layout1.setOnClickListener(this);
            }

            if (model2 == null) {
                layout2.setVisibility(View.INVISIBLE);
                layout2.setOnClickListener(null);
            } else {
                layout2.setVisibility(View.VISIBLE);
                title2.setText(model2.getTitle());
                ImageLoader.getInstance().displayImage(model2.getMini_img(), imageView2);
                layout2.setOnClickListener(this);
                layout2.setTag(model2);
            }
        }

        @Override
        public void onClick(View v) {
            // Only views bound to a model get this listener, so the tag is always a ProgramModel
            // here.
            ProgramModel model = (ProgramModel) v.getTag();
            if (!NetUtils.checkNetWork()) {
                Toast.makeText(v.getContext(),
                        getString(R.string.warn_no_net_work),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            JDBaseFragmentActivty activity = (JDBaseFragmentActivty) v.getContext();

            Intent intent = new Intent(v.getContext(),
                    HealthProgramDetailActivity.class);

            // The title is looked up from the category id this page was built with.
            intent.putExtra("title",
                    HealthProgramActivity.getTypeTitle(getActivity(), typeId));
            intent.putExtra("data", model.getId());
            activity.startPageForward(intent);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Read before the view exists, so typeId is set by the time any tap reaches onClick.
            typeId = getArguments().getString("typeid");
            ProgramModel model1 = getArguments().getSerializable("model1") == null ? null
                    : (ProgramModel) getArguments().getSerializable("model1");
            ProgramModel model2 = getArguments().getSerializable("model2") == null ? null
                    : (ProgramModel) getArguments().getSerializable("model2");

            // Inflated with no parent, so the root's layout_ attributes are not applied from a
            // container here.
            View view = inflater.inflate(R.layout.health_more_item, null);

            layout1 = view.findViewById(R.id.layout1);
            layout2 = view.findViewById(R.id.layout2);
            imageView1 = (ImageView) view.findViewById(R.id.iv_img1);
            imageView2 = (ImageView) view.findViewById(R.id.iv_img2);
            title1 = (TextView) view.findViewById(R.id.tv_title1);
            title2 = (TextView) view.findViewById(R.id.tv_title2);
            bindItems(model1, model2);

            return view;
        }
    }
}
