/*
 * Shows one device's native detail page: a header with logo, name and online status, a bottom
 * custom menu, a dynamic layout of data streams, and an optional prompt message. onCreate reads
 * the arguments and creates the ModelDetailCache presenter, and loadData asks it for the model.
 * Its callbacks drive the page: onJsonReady parses the detail into the shared result field,
 * requests a snapshot, fetches the menu through MenuResponseHandler and builds the
 * DynamicLayoutManager. Settings open with request code 100, and their reply updates result and
 * the name view.
 */
package com.jd.smart.fragment.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.activity.DeviceSettingActivity;
import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.activity.msg_center.DevicePromptActivity;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.ctrler.modeldetail.ModelDetailCache;
import com.jd.smart.dynamiclayout.util.DynamicLayoutManager;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.CustomMenu;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.model.dev.Stream;
import com.jd.smart.model.dev.circletask.Result;
import com.jd.smart.model.dev.circletask.ResultDevice;
import com.jd.smart.model.dev.circletask.ResultProduct;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.AesKeyUtil;
import com.jd.smart.utils.FileUtils2;
import com.jd.smart.utils.ScreenUtils;
import com.jd.smart.view.CustomerToast;
import com.jd.smart.view.RoundedImageView;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for its own presenter and as the click handler for the back, more, share,
 * logo, prompt and offline views.
 */
public class NativeDetailFragment extends DetailBaseFragment
        implements View.OnClickListener, ModelDetailCache.Listener {
    /**
     * Taken from the arguments in onCreate; keys the snapshot request, the menu request, settings
     * and the prompt page.
     */
    private String feedId;
    /**
     * Not used for loading here; it is only passed on to the settings and prompt activities.
     */
    private String url;
    /**
     * Set from each accepted detail reply; sent with the one-time analytics event.
     */
    private String productUuid;
    private TextView mddNumber;//中枢的数量字段
    private ImageView backButton; //返回按钮
    private RelativeLayout titleLayout;//标题布局
    private TextView deviceNameView;
    private ImageView logoView;//logo图片
    private ImageView shareButton;

    private LinearLayout menuLayout;//底部菜单
    private DynamicLayoutManager dynamicLayout;
    private RelativeLayout moreLayout;//更多
    private View offlinePanel;

    // 设备设置时所需数据
    private int count;
    private String deviceId;
    private String deviceName;

    // 设备消息提示
    private RelativeLayout promptLayout;
    private TextView messageView;
    /**
     * The prompt is shown only when both msgId and content came in the arguments.
     */
    private String msgId = null;
    private String content = null;
    /**
     * Holds the latest prompt timer so onDestroy can cancel it.
     */
    private PromptTimer promptTimer;
    /**
     * Null until handleDetailResponse runs; settings, onActivityResult, getResult and
     * updateOnlineStatus all read it.
     */
    public Result result;
    public ImageView headImage;

    private ModelDetailCache presenter;
    /**
     * The list-page model from the arguments; may be null, in which case the header waits for the
     * presenter.
     */
    private DevDetailModel detailModel;

    /**
     * Sizes a ListView so every row shows without scrolling. Each row is forced to the height
     * ScreenUtils.dpToPx returns for 40, whatever its content. Example: three rows at 80 px with a
     * 2 px divider give 3*80 + 2*2 = 244. A null adapter leaves the view untouched.
     */
    public static void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
                // Each row is inflated fresh with a null convertView, so the cost grows with the
                // item count.
                View listItem = listAdapter.getView(i, null, listView);
                listItem.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ScreenUtils.dpToPx(listView.getContext(), 40)));
                totalHeight += listItem.getLayoutParams().height; // 计算子项View 的高度

            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            if (params == null) {
                // Only the height of this fallback is replaced below; the width stays
                // MATCH_PARENT.
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            int divHeight = listView.getDividerHeight(); // 获取子项间分隔符占用的高度
            // With an empty adapter no divider is counted, so the height is zero.
            params.height = totalHeight + Math.max(listAdapter.getCount() - 1, 0) * divHeight;
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        }
    }

    /**
     * The status is updated before the image, so the offline panel and dot change even if the logo
     * load throws. With no image URL, the logo keeps the visibility its layout gives it. The name
     * is set after the try block, so an image error never skips it.
     */
    private void showHeader(String imageUrl, String deviceName, String status) {
        updateOnlineStatus(status);
        try {
            if (!TextUtils.isEmpty(imageUrl)) {
                logoView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(imageUrl,
                        logoView,
                        displayOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        deviceNameView.setText(deviceName);
    }

    /**
     * Inflates a new row from layoutResId on every call, with no view reuse, and writes the menu's
     * show text into R.id.text1. The layout must contain that id.
     */
    public static class MenuAdapter extends ArrayAdapter<CustomMenu> {
        private LayoutInflater inflater;
        private int layoutResId;

        public MenuAdapter(Context context, int textViewResourceId, List<CustomMenu> objects) {
            super(context, textViewResourceId, objects);
            layoutResId = textViewResourceId;
            inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CustomMenu menu = getItem(position);
            convertView = inflater.inflate(layoutResId, null);
            TextView text1 = (TextView) convertView.findViewById(R.id.text1);
            text1.setText(menu.show);
            return convertView;
        }
    }

    /**
     * Builds the bottom bar from the parsed menus. Every item has weight 1, so items split the
     * width equally. A separator image goes before each item but the first: three menus give five
     * children, item, split, item, split, item. A null or empty list keeps whatever is already
     * shown.
     */
    void addMenuItems(ArrayList<CustomMenu> menus) {
        if (menus == null || menus.size() == 0) {
            return;
        }
        // the menu answered again (a LAN device's cached detail, then the network's) replaces the one shown
        menuLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        for (int i = 0; i < menus.size(); i++) {
            final CustomMenu menu = menus.get(i);
            View menuItem = LayoutInflater.from(activity).inflate(
                    R.layout.layout_bottom_menuitem, null);
            ((TextView) menuItem.findViewById(R.id.txt)).setText(menu.show);
            View img = menuItem.findViewById(R.id.image);
            // Items with sub-buttons show the image and get MenuClickListener. The rest get
            // ViewMenuClickListener, which acts only on the view type.
            if (menu.sub_button != null && menu.sub_button.size() != 0) {
                img.setVisibility(View.VISIBLE);
                menuItem.setOnClickListener(new MenuClickListener(this, menu));
            } else {
                img.setVisibility(View.GONE);
                menuItem.setOnClickListener(new ViewMenuClickListener(this, menu));
            }
            if (i != 0) {
                ImageView split = new ImageView(activity);
                split.setBackgroundResource(R.drawable.bg_custom_menu_split);
                LinearLayout.LayoutParams splitParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                this.menuLayout.addView(split, splitParams);
            }
            menuLayout.addView(menuItem, params);
            // Called on every pass; the bar becomes visible once the first item is added.
            menuLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the detail JSON from the presenter. On an accepted reply, the result text is parsed
     * twice: by Gson into Result, and as a JSONObject for the streams. Device ids, the one-time
     * event and the snapshot request come before result is stored. The header and menu load only
     * when both device and product are present. Then streams are copied in and the dynamic layout
     * is built from the final result.
     */
    private void handleDetailResponse(String responseCotent) {
        if (ApiResponseHandler.handleApiResult(activity, responseCotent)) {
            Gson gson = new Gson();
            String resultStr = "";
            JSONObject jo = null;
            try {
                JSONObject object = new JSONObject(responseCotent);
                resultStr = object.getString("result");
                jo = new JSONObject(resultStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Parsed again on each reply, so a later reply replaces result and everything built
            // from it.
            Result result = gson.fromJson(resultStr, Result.class);
            ResultDevice resultDevice = result.getDevice();
            productUuid = result.getProduct().getProduct_uuid();
            deviceId = resultDevice.getDevice_id();
            deviceName = resultDevice.getDevice_name();
            reportOnce();
            requestSnapshot(feedId);

            ResultProduct product = result.getProduct();
            this.result = result;
            if (resultDevice != null && product != null) {
                showHeader(product.getP_img_url(), resultDevice.getDevice_name(),resultDevice.getStatus());
                loadCustomMenu();
            }
            // Without a streams array, the streams Gson parsed are kept. A stream entry missing a
            // key gets an empty string from optString.
            JSONArray streamArray = jo.optJSONArray("streams");
            if (streamArray != null) {
                ArrayList<Stream> streams = new ArrayList<Stream>();
                for (int i = 0; i < streamArray.length(); i++) {
                    JSONObject data = streamArray.optJSONObject(i);
                    Stream stream = new Stream();
                    stream.setCurrent_value(data.optString("current_value"));
                    stream.setStream_id(data.optString("stream_id"));
                    streams.add(stream);
                }
                result.setStreams(streams);
            }
            initDynamicLayout();
        }else {
            // On a rejected reply, the error object is itself a JSON string, parsed for errorCode.
            // Only code 203 closes the activity, and any missing field is caught and logged.
            try {
                JSONObject jsonObject = new JSONObject(responseCotent);
                String status =jsonObject.getString("status");
                String error = jsonObject.getString("error");
                String errorCode =  new JSONObject(error).getString("errorCode");
                if ("203".equals(errorCode)) {
                    activity.finish();
                }
            } catch (Exception e) {
                JdLog.logThrowable(e);
            }

        }

        // Runs after both branches, so the prompt appears whether or not the reply was accepted.
        // PromptTimer hides it after 2000 ms.
        if (msgId != null && content != null) {
            messageView.setText(content);
            promptLayout.setVisibility(View.VISIBLE);
            promptTimer = new PromptTimer(2000, 1000);
            promptTimer.start();
        }
    }

    /**
     * Needs the host to be a JDBaseFragmentActivty and the layout to have rl_container. The
     * manager is kept in a field so pause, resume and destroy reach it.
     */
    private void initDynamicLayout() {
        dynamicLayout = new DynamicLayoutManager((JDBaseFragmentActivty) activity, result, (ViewGroup) findView(R.id.rl_container));
        dynamicLayout.load();
    }

    /**
     * Does nothing until a detail reply has set result. Most extras come straight from result. The
     * shared-info values go through Integer.parseInt, so a non-numeric count or flag throws
     * NumberFormatException. An empty or missing count becomes 0.
     */
    private void openSettings() {
        if (result != null) {
            MobJaAgentProxy.onEvent(activity, "weilian_201607054|22");
            Intent intent = new Intent(activity, DeviceSettingActivity.class);
            String count = "";
            if (result != null && result.getShared_info() != null) {
                count = result.getShared_info().getShared_count();
            }
            intent.putExtra("share_count", TextUtils.isEmpty(count) ? 0 : Integer.parseInt(count));
            intent.putExtra("sub_display_in_list", result.getDevice().getSub_display_in_list());
            // Like the count above, isShared is sent only when the shared info is present.
            if (result.getShared_info() != null) {
                intent.putExtra("isShared", Integer.parseInt(result.getShared_info().getIsShared()));
            }
            intent.putExtra("feed_id", feedId);
            intent.putExtra("share_flag", result.getProduct().getShare_flag());
            intent.putExtra("is_show_resetjoinnet", result.getProduct().is_show_resetjoinnet());
            if (result.getShared_info() != null) {
                intent.putExtra("isshare", result.getShared_info().getIsShared());
            }
            intent.putExtra("img_url", result.getProduct().getP_img_url());
            intent.putExtra("product_id", result.getProduct().getProduct_id());
            intent.putExtra("product_uuid", result.getProduct().getProduct_uuid());
            intent.putExtra("config_type", result.getProduct().getConfig_type());
            intent.putExtra("protocol_version", result.getProduct().getProtocol_version());
            intent.putExtra("description", result.getProduct().getP_description());
            intent.putExtra("name", result.getProduct().getProduct_name());
            intent.putExtra("count", this.count);
            intent.putExtra("url", url);
            intent.putExtra("device_id", result.getDevice().getDevice_id());
            intent.putExtra("status", result.getDevice().getStatus());
            intent.putExtra("main_sub_type", result.getDevice().getMain_sub_type());
            intent.putExtra("newdesc", result.getNewdesc());
            intent.putExtra("config_key", result.getProduct().getSecret_key());
            String device_name = result.getDevice().getDevice_name();
            // An empty name leaves the device_name extra out, so the settings screen sees it as
            // missing rather than empty.
            if (!TextUtils.isEmpty(device_name)) {
                intent.putExtra("device_name", device_name);
            }
            // Request code 100 is the only one onActivityResult acts on.
            startPageForResult(intent, 100);
        }
    }


    /**
     * The feed id both fills the URL format and goes as a POST parameter. The reply arrives later
     * in MenuResponseHandler, which calls addMenuItems.
     */
    private void loadCustomMenu() {
        String url = String.format(ApiUrls.getMenusUrl, feedId);
        JdLog.logDefault("自定义菜单="+url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("feed_id", feedId);
        HttpUtils.post(url, HttpUtils.buildParams(params), new MenuResponseHandler(this));
    }

    /**
     * Fires the analytics event once per fragment instance, however many detail replies arrive.
     */
    private void reportOnce() {
        if (!eventReported) {
            eventReported = true;
            MobJaAgentProxy.onEvent(activity, "JDweilink_201510163|12", productUuid);
        }
    }

    boolean eventReported = false;

    /**
     * Fully transparent, so while loading, for an empty URI or on failure, the image view shows
     * nothing.
     */
    Drawable placeholder = new ColorDrawable(Color.parseColor("#00000000"));

    /**
     * Shared by the logo and the head image. Images are cached in memory and on disk, left
     * unscaled and decoded as ARGB_8888.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(placeholder).showImageForEmptyUri(placeholder).showImageOnFail(placeholder)
            .resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
            .build();

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout_ attributes are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_nativedetail, null);
    }

    /**
     * When the presenter fails, only the prompt message is shown; the header keeps what the list
     * model gave it.
     */
    @Override
    public void onFailed() {
        if (msgId != null && content != null) {
            messageView.setText(content);
            promptLayout.setVisibility(View.VISIBLE);
            promptTimer = new PromptTimer(2000, 1000);
            promptTimer.start();
        }
    }

    @Override
    public void onResult(Result result) {
        ResultProduct product = result.getProduct();
        ResultDevice device = result.getDevice();
        // The cache file name comes from AesKeyUtil.encrypt over the template URL plus the product
        // id, so each product maps to one file name.
        String fileName = AesKeyUtil.encrypt(ApiUrls.productTemplateUrl + "?productId=" + product.getProduct_id());
        if (DynamicLayoutManager.isCached(fileName)) {
            try {
                File file = new File(DynamicLayoutManager.getCacheDir(activity), fileName);
                // The head image of a cached template is drawn here (a template fetched later draws
                // it when it arrives); any read or parse error is ignored.
                showHeadImage(ModelDetailActivity.parseHeadImage(FileUtils2.readFile(file.getAbsolutePath())));
            } catch (Exception e) {
            }
        }
        // Runs whether or not a cached template was found.
        showHeader(product.getP_img_url(), device.getDevice_name(), device.getStatus());
    }

    /**
     * Template files that become ready later are not handled by this fragment.
     */
    @Override
    public void onFileReady(String fileName) {

    }

    /**
     * Requires rootView from createContentView. Every findView here expects the id to be present
     * in fragment_nativedetail. The logo and share clicks reach onClick but match no case there.
     */
    @Override
    public void initViews() {
        backButton = (ImageView) findView(R.id.iv_left);
        deviceNameView = (TextView) findView(R.id.device_name);
        backButton.setOnClickListener(this);
        titleLayout = (RelativeLayout) findView(R.id.iv_title);
        moreLayout = (RelativeLayout) findView(R.id.iv_more);
        moreLayout.setOnClickListener(this);
        mddNumber = (TextView) findView(R.id.mdd_number);
        shareButton = (ImageView) findView(R.id.iv_share);
        shareButton.setOnClickListener(this);
        headImage = (ImageView) findView(R.id.headimage_model);
        logoView = (ImageView) findView(R.id.iv_logo);
        logoView.setOnClickListener(this);
        menuLayout = (LinearLayout) findView(R.id.layout_menu);
        promptLayout = (RelativeLayout) findView(R.id.ll_prompt_msg);
        promptLayout.setOnClickListener(this);
        messageView = (TextView) findView(R.id.device_msg_show);
        offlinePanel = findView(R.id.offline_panel);
        offlinePanel.setOnClickListener(this);

        // The list model's numeric status becomes a string, so 1 reads as online. This must run
        // after offlinePanel is found, because showHeader uses it.
        if(this.detailModel != null){
            showHeader(detailModel.getP_img_url(), detailModel.getDevice_name(), detailModel.getStatus() + "");
        }
    }

    @Override
    public void onJsonReady(String json) {
        // The same handler serves every detail reply, so it may run more than once.
        handleDetailResponse(json);
    }

    @Override
    public void loadData() {
        // Relies on onCreate having created the presenter and set this fragment as its listener.
        presenter.fetchModel(feedId);
    }

    @Override
    public void bindData() {
        if (this.detailModel != null) {
            showHeader(detailModel.getP_img_url(), detailModel.getDevice_name(), detailModel.getStatus() + "");
        }
    }

    public void showHeadImage(String url) {
        // ImageLoadListener runs a PaletteTask on the loaded bitmap, which may restyle the title
        // bar from its vibrant color.
        ImageLoader.getInstance().displayImage(url, headImage, displayOptions, new ImageLoadListener(this));
    }


    /**
     * Only the string 1 counts as online: it hides the offline panel and colors the dot green. Any
     * other value, null included, shows the panel and a red dot. It also writes a .sta file named
     * by the current time in milliseconds, holding the status, under logs in external storage.
     * Write errors are printed and ignored.
     */
    public void updateOnlineStatus(String status) {
        // Before the detail reply result is null, so only the views change.
        if (result != null) {
            result.getDevice().setStatus(status);
        }
        offlinePanel.setVisibility("1".equals(status) ? View.GONE : View.VISIBLE);
        View layout = findView(R.id.status_layout);
        layout.setVisibility(View.VISIBLE);

        RoundedImageView iv = (RoundedImageView) layout.findViewById(R.id.iv_online);
        TextView status_tv = (TextView) layout.findViewById(R.id.tv_status);

        // 保存记录文件到SDCard
        File dir = new File(Environment.getExternalStorageDirectory(), "logs");
        dir.mkdirs();
        if ("1".equals(status)) {
            status_tv.setText("设备在线");
            iv.setBackgroundColor(Color.parseColor("#26da83"));
        } else {
            try {
                StringBuilder content = new StringBuilder();
                content.append("在线状态").append(status);
                FileUtils2.writeFile(content.toString(), dir.getAbsolutePath() + File.separator
                        + System.currentTimeMillis() + ".sta");
            } catch (Exception e) {
                e.printStackTrace();
            }
            status_tv.setText("设备不在线");
            iv.setBackgroundColor(Color.parseColor("#f52326"));
        }
    }

    @Override
    public Result getResult() {
        // Null until a detail reply has been handled.
        return this.result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                switch (resultCode) {
                    case 102:
                        activity.finish();
                        break;
                    case 111:
                        if (result != null && data != null) {
                            String name = data.getStringExtra("rename");
                            int share_count = data.getIntExtra("share_count", 0);
                            int subWeChat = data.getIntExtra("sub_display_in_list", 0);
                            result.getDevice().setSub_display_in_list(subWeChat);
                            result.getShared_info().setShared_count("" + share_count);
                            result.getDevice().setDevice_name(name);
                            deviceNameView.setText(name);
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.iv_left:
                activity.finish();
                break;
            case R.id.iv_more:
            case R.id.i_more:
                openSettings();
                break;
            case R.id.ll_prompt_msg:
                intent = new Intent(activity, DevicePromptActivity.class);
                intent.putExtra("feed_id", feedId);
                intent.putExtra("url", url);
                startPageForward(intent);
                break;
            case R.id.offline_panel:
                CustomerToast.makeText(activity, "设备不在线，请连接后重试", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedId = getArguments().getString("feed_id");
        url = getArguments().getString("url");
        if (getArguments().getString("msg_id") != null) {
            msgId = getArguments().getString("msg_id");
        }
        if (getArguments().getString("content") != null) {
            content = getArguments().getString("content");
        }

        detailModel = (DevDetailModel) getArguments().getSerializable("list_model");
        presenter = new ModelDetailCache((ModelDetailActivity) activity);
        presenter.setListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (promptTimer != null) {
            promptTimer.cancel();
        }
        if (dynamicLayout != null) {
            dynamicLayout.destroy();
        }
        releaseFeed(feedId);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dynamicLayout != null) {
            dynamicLayout.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dynamicLayout != null) {
            dynamicLayout.resume();
        }
    }

    /**
     * Hides the prompt 2000 ms after start; the 1000 ms ticks do nothing.
     */
    private class PromptTimer extends CountDownTimer {
        public PromptTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            promptLayout.setVisibility(View.GONE);
            promptTimer.cancel();
        }
    }
}
