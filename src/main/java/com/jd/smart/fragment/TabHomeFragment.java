/*
 * Shows the shopping home tab: two auto-scrolling banner pagers with dot indicators, four menu
 * entries, three activity images and a horizontal strip of recommended products. All of it comes
 * from one JSON document. That document is read first from a preference cache when the view is
 * built, and then from the network when the user pulls down to refresh. parseHomeData refills five
 * lists in place and rebinds each section in turn; the adapters hold those same list objects, so
 * the lists must only be cleared and refilled, never replaced. Menu and activity taps go to one
 * shared click listener, and recommended products open the shop page.
 */
package com.jd.smart.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.activity.SmartShopActivity;
import com.jd.smart.activity.health_program.HealthProgramActivity;
import com.jd.smart.adapter.HorizontalScrollViewAdapter;
import com.jd.smart.adapter.TabAdAdapter;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.RequestParams2;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.ProductDataInfo;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.ScreenUtils;
import com.jd.smart.view.MyHorizontalScrollView;
import com.jd.smart.view.MyViewPager;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页商城
 */
public class TabHomeFragment extends JDBaseFragment implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener,
        PullToRefreshBase.OnRefreshListener<ScrollView>,
        MyHorizontalScrollView.OnItemClickListener {

    /**
     * Built once and kept for the fragment's life, so later onCreateView calls return the same
     * tree with its bound data instead of inflating again.
     */
    private View rootView;
    
    PullToRefreshScrollView refreshScrollView;
    
    /**
     * 上Banner
     */
    MyViewPager topPager;
    
    /**
     * 下Banner
     */
    MyViewPager bottomPager;
    
    private MyHorizontalScrollView horizontalScrollView;
    
    private HorizontalScrollViewAdapter horizontalAdapter;
    
    /**
     * Handed to topAdAdapter at construction, so parseProductList must refill this instance;
     * assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<ProductDataInfo> topCarouselList = new ArrayList<ProductDataInfo>();
    
    private ArrayList<ProductDataInfo> midCarouselList = new ArrayList<ProductDataInfo>();
    
    /**
     * Entry i is bound to menuTextViews entry i in bindMenus.
     */
    private ArrayList<ProductDataInfo> menuList = new ArrayList<ProductDataInfo>();
    
    /**
     * Entry i goes to image view i in bindActivityImages: the large image first, then the two
     * small ones.
     */
    private ArrayList<ProductDataInfo> activeList = new ArrayList<ProductDataInfo>();
    
    /**
     * Given to horizontalAdapter and read by onItemClick with the strip's position, so both see
     * the same order.
     */
    private ArrayList<ProductDataInfo> recommendList = new ArrayList<ProductDataInfo>();

    private TabAdAdapter topAdAdapter;
    private TabAdAdapter bottomAdAdapter;
    
    /**
     * Holds the four menu text views in layout order.
     */
    private ArrayList<TextView> menuTextViews = new ArrayList<TextView>();
    
    /**
     * Shared by menu text views and activity images; each view carries its URL as the plain tag,
     * plus a source number (1 for menus, 2 for activity images) and its index under id-keyed tags.
     */
    private View.OnClickListener itemClickListener = new ShopEntryClickListener(this);
    
    private Gson gson;
    
    RadioGroup topPageIndicator;
    RadioGroup bottomPageIndicator;
    
    /**
     * On the first call this builds the views, wires listeners and adapters and shows cached data.
     * On later calls the kept root is first removed from its old parent, because a view that still
     * has a parent cannot be added to a new container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            gson = new Gson();
            rootView = View.inflate(activity, R.layout.fragment_home, null);
            refreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.refreshScrollView);
            horizontalScrollView = (MyHorizontalScrollView) rootView.findViewById(R.id.id_horizontalScrollView);
            horizontalAdapter = new HorizontalScrollViewAdapter(getActivity());
            RelativeLayout rl_main_title = (RelativeLayout) rootView.findViewById(R.id.rl_main_title);
            horizontalScrollView.setOnItemClickListener(this);
            topPager = (MyViewPager) rootView.findViewById(R.id.auto_pager);
            topAdAdapter = new TabAdAdapter(getChildFragmentManager(), topCarouselList,
                    "top", R.drawable.topad_defalt_img);
            topPager.setAdapter(topAdAdapter);
            topPager.setPageMargin(ScreenUtils.dpToPx(activity, 10.0F));
            topPageIndicator = (RadioGroup) rootView.findViewById(R.id.pagepoint1);
            topPager.setOnPageChangeListener(new HomeBannerPageListener(this));

            bottomPager = (MyViewPager) rootView.findViewById(R.id.auto_pager2);
            bottomAdAdapter = new TabAdAdapter(getChildFragmentManager(),
                    midCarouselList, "bottom", R.drawable.bottomad_defalt_img);
            bottomPager.setAdapter(bottomAdAdapter);
            bottomPager.setPageMargin(ScreenUtils.dpToPx(activity, 10.0F));
            bottomPageIndicator = (RadioGroup) rootView.findViewById(R.id.pagepoint2);
            bottomPager.setOnPageChangeListener(new HomeSecondBannerPageListener(this));
            menuTextViews.add((TextView) rootView.findViewById(R.id.tv_menu1));
            menuTextViews.add((TextView) rootView.findViewById(R.id.tv_menu2));
            menuTextViews.add((TextView) rootView.findViewById(R.id.tv_menu3));
            menuTextViews.add((TextView) rootView.findViewById(R.id.tv_menu4));
            rootView.findViewById(R.id.tv_scan_all).setOnClickListener(this);
            //设置活动图片位置尺寸
            View layout_img = rootView.findViewById(R.id.layout_img);
            // Activity image block is half the screen width high, e.g. 540 px on a 1080 px screen.
            layout_img.getLayoutParams().height = ScreenUtils.getScreenWidth() / 2;
            rootView.findViewById(R.id.tv_health_sport).setOnClickListener(this);
            rootView.findViewById(R.id.tv_health_menu).setOnClickListener(this);
            refreshScrollView.setOnRefreshListener(this);
            refreshScrollView.getHeaderView().getViewTreeObserver().addOnGlobalLayoutListener(this);
            // Cached JSON lets the page show content before any network result; when nothing is
            // cached, parsing is skipped.
            String cacheData = PreferenceUtil.getValue(activity, "home_data", "home_data_key", "");
			if (!TextUtils.isEmpty(cacheData)) {
				parseHomeData(cacheData);
			}

            rootView.findViewById(R.id.iv_left).setOnClickListener(this);
            rootView.findViewById(R.id.tv_left_txt).setVisibility(View.VISIBLE);
            TextView tv_left_title = ((TextView) rootView.findViewById(R.id.tv_left_txt));
            tv_left_title.setText("商城");
        } else {
            ViewGroup mParent = (ViewGroup) rootView.getParent();
            if (mParent != null) {
                mParent.removeView(rootView);
            }
        }

        return rootView;
    }
    
    /**
     * Sizes the banners to a 640-wide design: usable width is screen width less 20 dp, the top
     * height is width × 256/640 and the bottom height is width × 160/640. For example a 1080 px
     * screen at 3× density gives 1080 − 60 = 1020, so 408 px and 255 px.
     */
    @Override
    public void onViewCreated(View view,Bundle savedInstanceState){
    	super.onViewCreated(view, savedInstanceState);
    	float minusWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(activity, 20.0F);
        float topHeight = minusWidth * 256.0F / 640.0F;
        topPager.getLayoutParams().height =   (int) topHeight;
        float middleHeight = minusWidth * 160.0F / 640.0F;
        bottomPager.getLayoutParams().height = (int) middleHeight;
    }
    
    /**
     * Rebuilds the dot row from scratch so its count follows the current banner list; dots are
     * disabled so tapping them does nothing, the first has no left margin and the rest 5.6 dp.
     */
    private void setupPageIndicator(RadioGroup radioGroup, int pageNum, int current){
    	radioGroup.removeAllViews();
    	// 页面导航点
        RadioGroup.LayoutParams pageIndicatorParam2 = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        pageIndicatorParam2.leftMargin = ScreenUtils.dpToPx(activity, 5.6f);
        RadioGroup.LayoutParams pageIndicatorParamFirst = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < pageNum; i++) {
            RadioButton radioButton = new RadioButton(activity);
            radioButton.setButtonDrawable(R.drawable.page_selector);
            radioButton.setEnabled(false);
            if (i != 0){
            	radioGroup.addView(radioButton, pageIndicatorParam2);
            } else{
            	radioGroup.addView(radioButton, pageIndicatorParamFirst);
            }
        }
        // The current page is clamped to the last dot, e.g. current 4 with three pages checks dot
        // 2; with no pages nothing is checked.
        if (pageNum > 0) {
            ((RadioButton) radioGroup.getChildAt(Math.min(current, pageNum - 1))).setChecked(true);
        }
    }

    /**
     * Each section is parsed and then rebound before the next, so if anything throws, the catch
     * logs it and earlier sections keep their new data while later ones keep the old. A missing
     * "result" object makes the first parse throw, leaving the page unchanged.
     */
    void parseHomeData(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject resultObject = jsonObject.optJSONObject("result");
            parseProductList(resultObject, "top_carousel", topCarouselList);
            setupPageIndicator(topPageIndicator, topCarouselList.size(), topPager.getCurrentItem());
            topAdAdapter.notifyDataSetChanged();
            parseProductList(resultObject, "mid_carousel", midCarouselList);
            setupPageIndicator(bottomPageIndicator, midCarouselList.size(), bottomPager.getCurrentItem());
            bottomAdAdapter.notifyDataSetChanged();
            parseProductList(resultObject, "menu", menuList);
            bindMenus();
            parseProductList(resultObject, "active", activeList);
            bindActivityImages();
            parseProductList(resultObject, "recomm", recommendList);
            horizontalAdapter.setProducts(recommendList);
            horizontalScrollView.setAdapter(horizontalAdapter);
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }

    /**
     * The list is cleared only when the key holds a non-empty array, so a missing or empty section
     * keeps what was shown before instead of blanking it.
     */
    private void parseProductList(JSONObject jsonObject, String key, ArrayList<ProductDataInfo> list) {
        JSONArray array = jsonObject.optJSONArray(key);
        if (array != null && array.length() > 0) {
            list.clear();
            for (int i = 0; i < array.length(); i++) {
                ProductDataInfo p = ProductDataInfo.parserJson(array.optJSONObject(i));
                list.add(p);
            }
        }
    }
    

    /**
     * This fetches the home data; the refresh handler is what receives the
     * result.
     */
    private void loadHomeData() {
        // Sends no query parameters; HomeDataHandler is given this fragment along with the
        // response.
        HttpUtils.get("https://gateway.example/c/service/getIndexLinks", (RequestParams2) null,
                new HomeDataHandler(this));
    }

    /**
     * This binds the activity images: index 0 goes to the large image, 1 and 2
     * to the small ones.
     */
    private void bindActivityImages() {
        // Big and small images use different placeholder drawables for loading, empty URL and
        // failure.
        DisplayImageOptions bigImageOptions = createAdOptions(R.drawable.leftad_defalt_img);
        DisplayImageOptions smallImageOptions = createAdOptions(R.drawable.rightad_defalt_img);
        //重设活动图片
        ImageView imgBig = (ImageView) rootView.findViewById(R.id.img_big);
        ImageView img1 = (ImageView) rootView.findViewById(R.id.img_1);
        ImageView img2 = (ImageView) rootView.findViewById(R.id.img_2);
        ArrayList<ImageView> imgViews = new ArrayList<ImageView>();
        imgViews.add(imgBig);
        imgViews.add(img1);
        imgViews.add(img2);
        // Runs once per activity entry, so image views beyond the list's size keep whatever they
        // showed before.
        for (int i = 0; i < activeList.size(); i++) {
            imgViews.get(i).setTag(R.id.homepage_click_source, 2);
            imgViews.get(i).setTag(R.id.index, i);
            if (i == 0) {
                ImageLoader.getInstance().displayImage(activeList.get(i).getImg(), imgViews.get(i), bigImageOptions);
            } else {
                ImageLoader.getInstance().displayImage(activeList.get(i).getImg(), imgViews.get(i), smallImageOptions);
            }
            imgViews.get(i).setTag(activeList.get(i).getUrl());
            imgViews.get(i).setOnClickListener(itemClickListener);
        }
    }
    
    /**
     * Uses one drawable for loading, empty URI and failure, caches in memory and on disk, does no
     * scaling and decodes at full 32-bit colour.
     */
    public static DisplayImageOptions createAdOptions(int defaultResource){
    	return new DisplayImageOptions.Builder()
        .showImageOnLoading(defaultResource)
        .showImageForEmptyUri(defaultResource)
        .showImageOnFail(defaultResource)
        .resetViewBeforeLoading(false)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.NONE)
        .bitmapConfig(Bitmap.Config.ARGB_8888) 
        .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
        .build();
    }

    private void bindMenus() {
        // Icon width on the 640-wide design is 90 units, e.g. 1080 × 90 / 640 = 151.875, truncated
        // to 151 px.
        int iconWidth = (int)(ScreenUtils.getScreenWidth() * 90f / 640.0f);
        for (int i = 0; i < menuList.size(); i++) {
            ProductDataInfo menu = menuList.get(i);
            TextView tvMenu = menuTextViews.get(i);
            tvMenu.setText(menu.getName());
            tvMenu.setTag(menu.getUrl());
            tvMenu.setTag(R.id.homepage_click_source, 1); //菜单数据统计为1
            tvMenu.setTag(R.id.index, i);
            tvMenu.setOnClickListener(itemClickListener);
            // Icons load asynchronously; TabIconLoadListener is given the target view and width to
            // apply once the bitmap arrives.
            ImageLoader.getInstance().loadImage(menu.getImg(), new TabIconLoadListener(this,iconWidth,tvMenu));
        }

    }

    private void loadConfigItems() {
        HttpUtils.post("https://gateway.example/c/service/getConfigItems", (StringEntity) null,
                new ShopUrlHandler(this));
    }

    /**
     * position indexes recommendList, the list given to horizontalAdapter. Nothing opens when the
     * entry or its URL is null; otherwise the shop page starts with the URL as "buy_url" and an
     * analytics event is logged.
     */
    @Override
	public void onItemClick(View view,int position) {
        ProductDataInfo productDataInfo = recommendList.get(position);
        if (productDataInfo != null) {
            String buyUrl = productDataInfo.getUrl();
            if (buyUrl != null) {
                Intent intent = new Intent(getActivity(), SmartShopActivity.class);
                intent.putExtra("buy_url", buyUrl);
                startPageForward(intent);
                MobJaAgentProxy.onEvent(activity, "JDweilink_201506253|27");
            }
        }
	}

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        JdLog.logAndPersist("TabHomeFragment", "onRefresh");
        // 下拉刷新数据
        loadHomeData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Top banner advances every 3 s and the bottom one every 5 s; onPause stops both so they
        // do not run while the tab is hidden.
        topPager.startAutoScroll(3000L);
        bottomPager.startAutoScroll(5000L);
        setFullscreen(false);
        setTitleBarBackground(R.color.titile_bar_bg);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        topPager.stopAutoScroll();
        bottomPager.stopAutoScroll();
    }

    /**
     * tv_scan_all requests config items rather than opening a page directly. The two health
     * entries open the same activity and differ only in the "data" extra, "00" or "01". iv_left
     * finishes the host activity.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_scan_all: {
            	MobJaAgentProxy.onEvent(getActivity(), "JDweilink_201506253|26");
                loadConfigItems();

            }
                break;
            case R.id.tv_health_sport: {
            	MobJaAgentProxy.onEvent(getActivity(), "JDweilink_201506253|43");
                Intent intent = new Intent(getActivity(), HealthProgramActivity.class);
                intent.putExtra("data", "00");
                startPageForward(intent);
            }
                break;
            case R.id.tv_health_menu: {
            	MobJaAgentProxy.onEvent(getActivity(), "JDweilink_201506253|45");
                Intent intent = new Intent(getActivity(), HealthProgramActivity.class);
                intent.putExtra("data", "01");
                startPageForward(intent);
            }
                break;
            case R.id.iv_left:
                activity.finish();
                break;
        }
    }
    
    /**
     * Fires on each layout pass of the refresh header until its loading layout reports a non-zero
     * content size. Then k() is called and the listener removes itself, so this runs once.
     */
    @Override
    public void onGlobalLayout() {
        JdLog.logAndPersist("TabHomeFragment", "onGlobalLayout");
        if (((LoadingLayout) refreshScrollView.getHeaderView()).getContentSize() != 0) {
            refreshScrollView.k();
            refreshScrollView.getHeaderView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

}
