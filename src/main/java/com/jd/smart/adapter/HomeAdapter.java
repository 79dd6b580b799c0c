/*
 * Drives the home list with two row kinds chosen by each DevDetailModel's type. Type 1 is a device
 * row showing connection status, an optional message banner and images. Type 0 is a demo row with
 * a ViewPager of emulated-device images. The adapter listens to page changes and experience-button
 * clicks and keeps currentPage in step, so onClick opens the matching experience screen, or the
 * shop page with buyUrl on the last page. The demo row's views are kept in adapter fields set when
 * that row is inflated. Network calls go through HttpUtils with callbacks that receive this
 * adapter.
 */
package com.jd.smart.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.activity.SmartShopActivity;
import com.jd.smart.activity.experience.AirConditionUI;
import com.jd.smart.activity.experience.AirPurifierUI;
import com.jd.smart.activity.experience.CurtainUI;
import com.jd.smart.activity.experience.LightUI;
import com.jd.smart.fragment.TabHomeFragment;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.utils.ZoomOutPageTransformer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;

public class HomeAdapter extends ArrayListAdapter<DevDetailModel> implements ViewPager.OnPageChangeListener, View.OnClickListener {

    JDBaseFragmentActivty activity;
    ViewPager viewPager;
    /**
     * Five drawable ids, one per pager page. The index order matches the onClick cases 0–4, and
     * onPageSelected treats the last index as the "more" page.
     */
    private int[] emuImages = new int[]{R.drawable.airpurifier, R.drawable.light, R.drawable.curtain, R.drawable.air, R.drawable.emu_more};

   private TextView emuNameView;

    private RelativeLayout container;
    private TextView experienceView;
    /**
     * The selected pager page index. It starts at 0, is updated by onPageSelected, and is read by
     * getView and onClick.
     */
    int currentPage;
    ImagePagerAdapter pagerAdapter;
    private DisplayImageOptions imageOptions;
    /**
     * Page 4 opens the shop only when this is non-null; otherwise the click does nothing.
     */
    String buyUrl;


    public HomeAdapter(Context context, List<DevDetailModel> items) {
        super(context, items);
        // The context must be a JDBaseFragmentActivty, or this cast throws ClassCastException.
        activity = (JDBaseFragmentActivty) context;
        imageOptions = TabHomeFragment.createAdOptions(R.drawable.dev_defalt_img);


    }


    /**
     * Posts msg_types as the JSON array string ["1"] together with msg_id. ReadedMsgCallback
     * receives this adapter and the given view.
     */
    void markMessageRead(String msgId, View view) {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        JSONArray msgTypes = new JSONArray();
        msgTypes.put("1");
        paramMap.put("msg_types", msgTypes.toString());
        paramMap.put("msg_id", msgId);
        HttpUtils.post("https://gateway.example/f/service/readedMsgByTypes", HttpUtils.buildEntity(paramMap), new ReadedMsgCallback(this, view));

    }

    /**
     * Posts with a null body. It is called each time a demo row is freshly inflated, so a rebuilt
     * demo row requests the config again.
     */
    private void loadConfigItems() {
        HttpUtils.post("https://gateway.example/c/service/getConfigItems", (StringEntity) null, new ConfigCallback(this));
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the model and must be 0 or 1, because getViewTypeCount returns 2 and
        // the list requires types in [0, count).
        return (getList().get(position)).getType();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceHolder dh = null;
        NoLoginHolder mh = null;
        // The list recycles only views of the same view type, so the holder cast in the else
        // branch matches the row kind.
        if ((convertView == null) || (convertView.getTag() == null)) {
            if (getItemViewType(position) == 1) {
                dh = new DeviceHolder();
                convertView = View.inflate(context, R.layout.item_home_list, null);
                dh.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item_home);
                dh.onlineIcon = (ImageView) convertView.findViewById(R.id.iv_online);
                dh.logoIcon = (ImageView) convertView.findViewById(R.id.iv_logo);
                dh.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                dh.statusView = (TextView) convertView.findViewById(R.id.tv_status);
                dh.arrowIcon = (ImageView) convertView.findViewById(R.id.iv_arraw);
                dh.itemImage = (ImageView) convertView.findViewById(R.id.iv_item);
                dh.fromView = (TextView) convertView.findViewById(R.id.tv_from);
                dh.bgLayout = (RelativeLayout) convertView.findViewById(R.id.rl_bg);
                dh.deleteLayout = (LinearLayout) convertView.findViewById(R.id.ll_delete);
                dh.promptView = (TextView) convertView.findViewById(R.id.prompt_tv);
                dh.statusIcon = (ImageView) convertView.findViewById(R.id.iv_status);
                convertView.setTag(dh);
            } else if (getItemViewType(position) == 0) {
                mh = new NoLoginHolder();
                convertView = View.inflate(context, R.layout.tab_device_no_login_item_layout, null);
                container = (RelativeLayout) convertView.findViewById(R.id.rl_container);
                viewPager = (ViewPager) convertView.findViewById(R.id.emu_image);
                pagerAdapter = new ImagePagerAdapter();
                viewPager.setAdapter(pagerAdapter);
                // With five pages and a limit of 3 on each side, every page stays instantiated
                // once the pager has been scrolled through.
                viewPager.setOffscreenPageLimit(3);
                viewPager.setPageMargin(activity.getResources().getDimensionPixelSize(R.dimen.paper_margin));
                viewPager.setOnPageChangeListener(this);
                viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
               emuNameView = (TextView) convertView.findViewById(R.id.emu_name);
                experienceView = (TextView) convertView.findViewById(R.id.virtual_experience_tv);
                experienceView.setOnClickListener(this);
                loadConfigItems();
                mh.experienceButton = (TextView) convertView.findViewById(R.id.virtual_experience_tv);
                convertView.setTag(mh);
            }
        } else {
            if (getItemViewType(position) == 1) {
                dh = (DeviceHolder) convertView.getTag();
                // Resets the name colour on a recycled device row; the status branches below may
                // override it.
                dh.nameView.setTextColor(Color.parseColor("#2f3239"));
            } else if (getItemViewType(position) == 0) {
                mh = (NoLoginHolder) convertView.getTag();
            }
        }
        DevDetailModel model = list.get(position);
        // 设置显示内容
        if (getItemViewType(position) == 1) {
            dh.nameView.setText(model.getDevice_name());
            String status;
            // Defaults to the Wi‑Fi icon; only the Bluetooth and offline cases replace it.
            int resId =R.drawable.icon_status_wifi;
            // The demo product "local_1" gets the experience text and keeps the default icon and
            // reset colour.
            if("local_1".equals(model.getProduct_id())){
                status = "您可以进行虚拟操作体验";
            }else {
                // A non-empty stream type list marks the device as Bluetooth before the online
                // status is checked at all.
                if(model.getStream_type_list() != null && model.getStream_type_list().length>0) {
                    resId = R.drawable.icon_status_ble;
                    status = "蓝牙设备";
                    dh.nameView.setTextColor(Color.parseColor("#333333"));
                }else{
                    // The device counts as online when status is "1" or lanStatus is 1; anything
                    // else is shown as dropped.
                    if ("1".equals(model.getStatus()) || model.lanStatus == 1) {
                        status = "WiFi连接";
                        dh.nameView.setTextColor(Color.parseColor("#333333"));
                    } else {
                        status = "设备掉线";
                        dh.nameView.setTextColor(Color.parseColor("#9b9b9b"));
                        resId = R.drawable.icon_status_break;
                    }
                }
            }
            dh.onlineIcon.setImageResource(resId);

            dh.arrowIcon.setImageResource(R.drawable.icon_arrow);

            if (TextUtils.isEmpty(model.getShare_from())) {
                dh.fromView.setVisibility(View.GONE);
            } else {
                dh.fromView.setVisibility(View.GONE);
            }

            // The banner shows only when msg and sfeed_id are non-null, feed_id equals sfeed_id
            // and login info exists. Otherwise it is hidden, so a recycled row drops a previous
            // banner.
            if (model.getMsg() != null && model.getSfeed_id() != null && model.getFeed_id().equals(model.getSfeed_id()) && JDApplication.getInstance().hasLoginInfo(context)) {
                dh.promptView.setText(model.getMsg());
                dh.bgLayout.setVisibility(View.VISIBLE);
                if (model.getMsg_priority() != null && model.getMsg_priority().equals("0")) {
                    dh.bgLayout.setBackgroundResource(R.drawable.image_03);
                    dh.statusIcon.setImageResource(R.drawable.image_24_h);
                    RelativeLayout bgLayout = dh.bgLayout;
                    // Only priority "0" messages get a delete action; a priority "1" row clears
                    // the delete listener its recycled view had.
                    dh.deleteLayout.setOnClickListener(new HomeMsgClickListener(this, model, bgLayout));
                } else if(model.getMsg_priority() != null && model.getMsg_priority().equals("1")) {
                    dh.bgLayout.setBackgroundResource(R.drawable.image_05);
                    dh.statusIcon.setImageResource(R.drawable.ico_goto_g_h);
                    dh.deleteLayout.setOnClickListener(null);
                }
                // Whenever the banner is visible its click opens the message, whatever the
                // priority.
                dh.bgLayout.setOnClickListener(new MessageClickListener(this, model));
            }else{
                dh.bgLayout.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().displayImage(model.getC_img_url(), dh.logoIcon);
            // Requests the product image with no target view, so it is fetched through the loader
            // but not displayed here.
            ImageLoader.getInstance().loadImage(model.getP_img_url(), (ImageLoadingListener) null);
            dh.statusView.setText(status);
        } else if (getItemViewType(position) == 0) {
            // Takes the name from the string array at currentPage, so a rebound demo row keeps
            // showing the selected page's name.
            emuNameView.setText(activity.getResources().getStringArray(R.array.emu_)[currentPage]);
        }
        return convertView;
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Redraws the demo container on each scroll step while pages move.
        if (container != null) {
            container.invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // On the last page (index 4 of 5), the experience button switches to the "more"
        // background.
        if (emuImages.length == position + 1) {
            experienceView.setBackgroundResource(R.drawable.virtual_experience_more_selector);
        } else {
            experienceView.setBackgroundResource(R.drawable.virtual_experience_selector);
        }
        currentPage = position;
        // The name array is indexed by page, so it needs at least as many entries as emuImages.
        emuNameView.setText(activity.getResources().getStringArray(R.array.emu_)[position]);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.virtual_experience_tv:
                // Cases 0–3 open the four experience screens in emuImages order; case 4 is the
                // "more" page.
                switch (currentPage){
                    case 0:
                        Intent AirPurifierIntent = new Intent(activity, AirPurifierUI.class);
                        activity.startPageForward(AirPurifierIntent);
                        break;
                    case 1:
                        Intent LightIntent = new Intent(activity, LightUI.class);
                        activity.startPageForward(LightIntent);
                        break;
                    case 2:
                        Intent CurtainIntent = new Intent(activity, CurtainUI.class);
                        activity.startPageForward(CurtainIntent);
                        break;
                    case 3:
                        Intent AirConditionIntent = new Intent(activity, AirConditionUI.class);
                        activity.startPageForward(AirConditionIntent);
                        break;
                    case 4:
                        if(buyUrl != null){
                            Intent i = new Intent(activity, SmartShopActivity.class);
                            i.putExtra("buy_url", buyUrl);
                            activity.startPageForward(i);
                        }
                        break;
                    default:
                        break;
                }

                break;
        }
    }


    static class DeviceHolder {
        RelativeLayout itemLayout;
        ImageView onlineIcon;
        ImageView logoIcon;
        TextView nameView;
        TextView statusView;
        TextView promptView;
        ImageView arrowIcon;
        ImageView itemImage;
        ImageView statusIcon;
        TextView fromView;
        RelativeLayout bgLayout;
        LinearLayout deleteLayout;
    }

    /**
     * Holds only the experience button; the other demo-row views live in adapter fields.
     */
    static class NoLoginHolder {


        TextView experienceButton;

    }

    /**
     * Builds one ImageView per emuImages entry for the demo pager.
     */
    class ImagePagerAdapter extends PagerAdapter {
        final HomeAdapter homeAdapter = HomeAdapter.this;

        public ImagePagerAdapter() {
        }

        @Override
        public int getCount() {
            return emuImages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ImageView imageView = new ImageView(activity);
            // Each page image gets fixed 480 by 800 pixel layout params.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(480, 800);
            imageView.setLayoutParams(params);
            imageView.setImageResource(emuImages[position]);
            // Inserts the page view at child index position and gives it a HomeItemClickListener
            // bound to this pager adapter.
            container.addView(imageView, position);
            imageView.setOnClickListener(new HomeItemClickListener(this));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works here because instantiateItem returns the ImageView itself as the page
            // key.
            return view == object;
        }

        @Override
        public Parcelable saveState() {
            return super.saveState();
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }
    }

}
