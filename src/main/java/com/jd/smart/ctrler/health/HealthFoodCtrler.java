/*
 * Drives a ViewPager of recipe images shown four per page inside a host fragment. loadData asks
 * for twelve articles of type "01"; FoodListCallback fills the shared programs list, pads it to
 * whole pages, refreshes FoodPagerAdapter and calls buildIndicators. Each page is a
 * FoodItemFragment that receives its four models through arguments, hides empty slots and opens
 * HealthProgramDetailActivity with the recipe title when an image is tapped. onPageSelected moves
 * the checked dot with the visible page.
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
import android.widget.Toast;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.activity.health_program.HealthProgramDetailActivity;
import com.jd.smart.ctrler.BaseController;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.health_program.ProgramModel;
import com.jd.smart.utils.ScreenUtils;
import com.jd.smart.view.LoadingView;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.weltetia.cloud.jbox.utils.NetUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 健康食谱
 */
public class HealthFoodCtrler extends BaseController implements ViewPager.OnPageChangeListener {
    /**
     * Shared by reference with FoodPagerAdapter and changed in place by FoodListCallback; after a
     * response its length is a multiple of four and at most twelve.
     */
    ArrayList<ProgramModel> programs = new ArrayList<ProgramModel>();
    FoodPagerAdapter adapter;
    private ViewPager viewPager;
    private RadioGroup radioGroup;
    /**
     * Host fragment; supplies the child fragment manager for the pages and is checked with
     * isAdded() before a response is applied.
     */
    Fragment fragment;

    /**
     * Toggled by FoodListCallback in onStart and onFinish.
     */
    LoadingView loadingView;

    /**
     * Views and the adapter are set up here; data arrives only after loadData.
     */
    public HealthFoodCtrler(View view, Fragment fragment) {
        super(view);
        this.fragment = fragment;
        initViews();
    }

    private void initViews() {
        loadingView = (LoadingView) view.findViewById(R.id.loadingView3);
        loadingView.setDrawableResId(R.drawable.loading);
        viewPager = (ViewPager) findView(R.id.viewpager2);
        //重新设置viewPager的高度
        float width = ScreenUtils.getScreenWidth()
                - ScreenUtils.dpToPx(context, 78.75f);
        // The pager is as tall as a quarter of the screen width less 78.75dp; if that margin
        // converts to 240px, a 1080px screen gives (1080 - 240) / 4 = 210px.
        float scale = width / 4;
        ViewGroup.LayoutParams params = viewPager
                .getLayoutParams();
        // The cast truncates, so 210.75 becomes 210.
        params.height = (int) scale;
        viewPager.setPageMargin(ScreenUtils.dpToPx(context, 11.25f));

        radioGroup = (RadioGroup) findView(R.id.rgroup2);
        // The adapter holds the same list object as programs, so in-place updates by the callback
        // reach it.
        adapter = new FoodPagerAdapter(fragment
                .getChildFragmentManager(), programs);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(HealthFoodCtrler.this);
    }

    /**
     * Rebuilds one disabled dot per page after each load; the first dot has no left margin, the
     * rest 5.6dp, and the first is checked when present.
     */
    final void buildIndicators() {
        radioGroup.removeAllViews();
        int pages = adapter.getCount();
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = ScreenUtils.dpToPx(context, 5.6f);
        RadioGroup.LayoutParams params1 = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < pages; i++) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setButtonDrawable(R.drawable.page_selector);
            radioButton.setEnabled(false);
            if (i != 0) {
                radioGroup.addView(radioButton, params);
            } else {
                radioGroup.addView(radioButton, params1);
            }
        }
        RadioButton button = (RadioButton) radioGroup.getChildAt(0);
        if (button != null) {
            button.setChecked(true);
        }
    }

    /**
     * Splits the list into pages of four, page pos reading entries 4*pos through 4*pos+3.
     */
    class FoodPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<ProgramModel> programs;

        public FoodPagerAdapter(FragmentManager fm,
                                ArrayList<ProgramModel> programs) {
            super(fm);
            this.programs = programs;
        }

        @Override
        public Fragment getItem(int pos) {
            // For pos 2, i is 3 and j runs 8, 9, 10, 11; all four indexes must exist, so the
            // callback pads the list with nulls to a multiple of four.
            int i = pos + 1;
            int j = i * 4 - 4;
            ProgramModel model1 = programs.get(j);
            j = i * 4 - 3;
            ProgramModel model2 = programs.get(j);
            j = i * 4 - 2;
            ProgramModel model3 = programs.get(j);
            j = i * 4 - 1;
            ProgramModel model4 = programs.get(j);
            return FoodItemFragment.newInstance(model1, model2, model3, model4);
        }

        @Override
        public int getCount() {
            // Rounds up: 9 entries give 3 pages, 12 give 3, 0 give 0.
            if(programs!=null){
                if(programs.size()%4!=0){
                    return programs.size() / 4+1;
                }else{
                    return programs.size() / 4;
                }
            }else{
                return 0;
            }

        }

        /**
         * POSITION_NONE forces every page to be recreated on notifyDataSetChanged, so new models
         * replace the old ones.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Requests the first page of recipes with type_id "01"; the callback's cap of twelve matches
     * the page_size sent here.
     */
    public void loadData() {
        String url = "https://gateway.example/h/service/getArticleListByType";
        Map<String, String> params = new HashMap<String, String>();
        params.put("type_id", "01");
        params.put("current_page", "1");
        params.put("page_size", "12");
        HttpUtils.post(url, HttpUtils.buildParams(params), new FoodListCallback(this));
    }

    /**
     * One pager page of four recipe images; models come in through the arguments bundle so the
     * fragment can be rebuilt by the state adapter.
     */
    public static class FoodItemFragment extends Fragment implements
            View.OnClickListener {

        private ImageView imageView1, imageView2, imageView3, imageView4;

        /**
         * Any model may be null for a padding slot and is stored and read back as null.
         */
        public static FoodItemFragment newInstance(ProgramModel model1,
                                                   ProgramModel model2,
                                                   ProgramModel model3,
                                                   ProgramModel model4) {
            FoodItemFragment fragment = new FoodItemFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("model1", model1);
            bundle.putSerializable("model2", model2);
            bundle.putSerializable("model3", model3);
            bundle.putSerializable("model4", model4);
            fragment.setArguments(bundle);
            return fragment;
        }

        //绑定数据，当无食谱时，展示透明view，不能点击
        private void bindItems(ProgramModel model1, ProgramModel model2,
                               ProgramModel model3, ProgramModel model4) {
            // INVISIBLE keeps the grid slot's space so remaining images stay in place, and the
            // cleared listener makes the empty slot ignore taps.
            if (model1 == null) {
                imageView1.setVisibility(View.INVISIBLE);
                imageView1.setOnClickListener(null);
            } else {
                imageView1.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(model1.getMini_img(), imageView1);
                imageView1.setOnClickListener(this);
                // The tag carries the model to onClick.
                imageView1.setTag(model1);
            }

            if (model2 == null) {
                imageView2.setVisibility(View.INVISIBLE);
                imageView2.setOnClickListener(null);
            } else {
                imageView2.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(model2.getMini_img(), imageView2);
                imageView2.setOnClickListener(this);
                imageView2.setTag(model2);
            }

            if (model3 == null) {
                imageView3.setVisibility(View.INVISIBLE);
                imageView3.setOnClickListener(null);
            } else {
                imageView3.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(model3.getMini_img(), imageView3);
                imageView3.setOnClickListener(this);
                imageView3.setTag(model3);
            }
            if (model4 == null) {
                imageView4.setVisibility(View.INVISIBLE);
                imageView4.setOnClickListener(null);
            } else {
                imageView4.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(model4.getMini_img(), imageView4);
                imageView4.setOnClickListener(this);
                imageView4.setTag(model4);
            }
        }

        @Override
        public void onClick(View v) {
            // The analytics event is sent on every tap, even when the network check below then
            // stops the navigation.
            MobJaAgentProxy.onEvent(getActivity(),
                    "JDweilink_201506253|46");
                // Only views bound to a model get this listener, so the tag is always a
                // ProgramModel here.
                ProgramModel model = (ProgramModel) v.getTag();
                if (!NetUtils.checkNetWork()) {
                    Toast.makeText(v.getContext(),
                            getString(R.string.warn_no_net_work),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // The cast requires the view's context to be a JDBaseFragmentActivty.
                JDBaseFragmentActivty activity = (JDBaseFragmentActivty) v.getContext();

                Intent intent = new Intent(v.getContext(),
                        HealthProgramDetailActivity.class);
                // The detail screen gets the recipe section title and the program id.
                intent.putExtra("title", getString(R.string.health_food));
                intent.putExtra("data", model.getId());
                activity.startPageForward(intent);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // getArguments() is set by newInstance; null entries stay null and their slots are
            // hidden by bindItems.
            ProgramModel model1 = getArguments().getSerializable("model1") == null ? null
                    : (ProgramModel) getArguments().getSerializable("model1");
            ProgramModel model2 = getArguments().getSerializable("model2") == null ? null
                    : (ProgramModel) getArguments().getSerializable("model2");
            ProgramModel model3 = getArguments().getSerializable("model3") == null ? null
                    : (ProgramModel) getArguments().getSerializable("model3");
            ProgramModel model4 = getArguments().getSerializable("model4") == null ? null
                    : (ProgramModel) getArguments().getSerializable("model4");

            // Inflated with no parent, so the root's layout_ attributes are not applied from a
            // container here.
            View view = inflater.inflate(R.layout.health_food_item, null);

            imageView1 = (ImageView) view.findViewById(R.id.iv1);
            imageView2 = (ImageView) view.findViewById(R.id.iv2);
            imageView3 = (ImageView) view.findViewById(R.id.iv3);
            imageView4 = (ImageView) view.findViewById(R.id.iv4);
            bindItems(model1, model2, model3, model4);

            return view;
        }

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Relies on buildIndicators having made a dot for every page, since the child is cast and used
     * without a null check.
     */
    @Override
    public void onPageSelected(int position) {
        ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
    }

}
