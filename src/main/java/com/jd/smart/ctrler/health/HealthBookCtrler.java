/*
 * Drives a ViewPager of health book entries shown two per page inside a host fragment. loadData
 * asks for six articles of type "00"; HealthBookCallback fills the shared programs list, which
 * BookPagerAdapter reads directly, and then calls buildIndicators to redraw the dot row. Each page
 * is a HealthBookItem fragment that receives its two models through arguments and opens
 * HealthProgramDetailActivity when an entry is tapped. onPageSelected keeps the checked dot in
 * step with the visible page.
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

public class HealthBookCtrler extends BaseController implements ViewPager.OnPageChangeListener {
    /**
     * Same list instance the adapter reads; HealthBookCallback changes it in place, and after a
     * response it holds at most six entries, with null padding so its length is even.
     */
    ArrayList<ProgramModel> programs = new ArrayList<ProgramModel>();
    BookPagerAdapter adapter;
    private ViewPager viewPager;
    private RadioGroup radioGroup;
    /**
     * Host fragment; its child fragment manager backs the adapter, and its isAdded() decides
     * whether a response is applied.
     */
    Fragment fragment;

    /**
     * Shown and hidden by HealthBookCallback around each request.
     */
    LoadingView loadingView;

    /**
     * Views are looked up here, so the given view must already contain them; nothing is loaded
     * until loadData is called.
     */
    public HealthBookCtrler(View view, Fragment fragment) {
        super(view);
        this.fragment = fragment;
        initViews();
    }

    private void initViews() {
        loadingView = (LoadingView) view.findViewById(R.id.loadingView2);
        loadingView.setDrawableResId(R.drawable.loading);
        viewPager = (ViewPager) findView(R.id.viewpager1);
        radioGroup = (RadioGroup) findView(R.id.rgroup1);
        // The adapter keeps a reference to programs itself, so the callback's clear and addAll are
        // seen without passing a new list.
        adapter = new BookPagerAdapter(fragment.getChildFragmentManager(),
                programs);
        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(ScreenUtils.dpToPx(context, 11.25f));
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * Recreates the dot row from scratch after every load, one disabled dot per page so taps do
     * nothing; the first dot has no left margin, later ones 5.6dp.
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
        // With zero pages there is no child, so the null check avoids checking a missing dot.
        RadioButton button = (RadioButton) radioGroup.getChildAt(0);
        if (button != null) {
            button.setChecked(true);
        }
    }

    /**
     * Pages the list two entries at a time, page pos showing entries 2*pos and 2*pos+1.
     */
    class BookPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<ProgramModel> programs;

        public BookPagerAdapter(FragmentManager fm, ArrayList<ProgramModel> programs) {
            super(fm);
            this.programs = programs;
        }

        @Override
        public Fragment getItem(int pos) {
            // For pos 1, i is 2, so j is 2 and then 3; both indexes must exist, which is why the
            // callback pads with null.
            int i = pos + 1;
            int j = i * 2 - 2;
            ProgramModel model1 = programs.get(j);
            j = i * 2 - 1;
            ProgramModel model2 = programs.get(j);
            return HealthBookItem.newInstance(model1, model2);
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
         * POSITION_NONE makes the ViewPager discard and recreate every page on
         * notifyDataSetChanged, so pages pick up new models.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Requests the first page of six articles with type_id "00"; HealthBookCallback applies the
     * reply to this controller.
     */
    public void loadData() {
        String url = "https://gateway.example/h/service/getArticleListByType";
        Map<String, String> params = new HashMap<String, String>();
        params.put("type_id", "00");
        params.put("current_page", "1");
        params.put("page_size", "6");// page_size为6。
        HttpUtils.post(url, HttpUtils.buildParams(params), new HealthBookCallback(this));
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Relies on buildIndicators having made one dot per page after the latest data change, since
     * getChildAt is cast and used without a check.
     */
    @Override
    public void onPageSelected(int position) {
        ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
    }

    /**
     * One pager page showing two book entries; the models travel in the arguments bundle so a
     * recreated fragment can rebuild its view.
     */
    public static class HealthBookItem extends Fragment implements
            View.OnClickListener {

        private TextView title1, title2;
        private ImageView imageView1, imageView2;
        private View layout1, layout2;

        /**
         * Either model may be null for a padding slot; the null is stored as is and read back as
         * null in onCreateView.
         */
        public static HealthBookItem newInstance(ProgramModel model1,
                                                 ProgramModel model2) {
            HealthBookItem fragment = new HealthBookItem();
            Bundle bundle = new Bundle();
            bundle.putSerializable("model1", model1);
            bundle.putSerializable("model2", model2);
            fragment.setArguments(bundle);
            return fragment;
        }

        //绑定数据，当无医书时，展示透明view，不能点击,防止两个都为空时点击
        private void bindItems(ProgramModel model1, ProgramModel model2) {
            // INVISIBLE rather than GONE keeps the slot's space, so a lone entry does not shift,
            // and the cleared listener keeps the blank slot from reacting.
            if (model1 == null) {
                layout1.setVisibility(View.INVISIBLE);
                layout1.setOnClickListener(null);
            } else {
                layout1.setVisibility(View.VISIBLE);
                title1.setText(model1.getTitle());
                ImageLoader.getInstance().displayImage(model1.getMini_img(), imageView1);
                // The model is kept as the view tag so onClick can read it back.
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
            // The analytics event is sent on every tap, before the network check can stop the
            // navigation.
            MobJaAgentProxy.onEvent(getActivity(),
                    "JDweilink_201506253|44");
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
            intent.putExtra("title", getString(R.string.health_sport));
            intent.putExtra("data", model.getId());
            activity.startPageForward(intent);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // getArguments() is set by newInstance; missing or null entries come back as null and
            // are hidden by bindItems.
            ProgramModel model1 = getArguments().getSerializable("model1") == null ? null
                    : (ProgramModel) getArguments().getSerializable("model1");
            ProgramModel model2 = getArguments().getSerializable("model2") == null ? null
                    : (ProgramModel) getArguments().getSerializable("model2");

            // Inflated with no parent, so the root's layout_ attributes are not applied from a
            // container here.
            View view = inflater.inflate(R.layout.health_book_item, null);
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
