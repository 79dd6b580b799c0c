/*
 * Shows the settings screen for one device. onCreate copies the launching intent's extras into
 * fields, initViews binds the rows, and each onStart runs refreshViews, which picks the visible
 * rows and the bottom button's action from isHealth, shareFlag, isShare, mainSubType and pIshare.
 * Row clicks open other screens; the rename and share screens use request code 100, and
 * onActivityResult writes their results back into fields and views. Server requests go through
 * HttpUtils.post with handler objects that receive this activity. Leaving returns result 111
 * through finishWithResult, while a removed device returns 102.
 */
package com.jd.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.adddevice.AddDeviceActivity;
import com.jd.smart.activity.adddevice.Step21Activity;
import com.jd.smart.activity.ota.FirmwareDescriptionUI;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.jdlink.model.ConfigParams;
import com.jd.smart.model.FirmwareModel;
import com.jd.smart.model.ProductModel;
import com.jd.smart.utils.NetworkUtils;
import com.jd.smart.view.RoundedImageView;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceSettingActivity extends JDBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    String tag = "DeviceSettingActivity";
    String feedId = "";
    /**
     * Compared with "1" in refreshViews: "1" keeps the share row visible with delete actions, and
     * any other value gives the give-up-share button.
     */
    private String isShare;
    /**
     * Any value other than "1" sends refreshViews into its first branch, the same branch
     * sub-devices take.
     */
    private String shareFlag;
    private String deviceName = "";
    private CheckBox showInListCheckBox;
    private RoundedImageView deviceLogo;
    private View showInListLayout;
    private View firmwareLayout;
    private View shareLayout;
    private String configType;
    int isShared;
    /**
     * refreshFirmwareStatus does nothing while this is null, and the firmware row click passes it
     * to FirmwareDescriptionUI as it is.
     */
    FirmwareModel firmwareModel;
    /**
     * Reset to false each time showDeleteCheckDialog opens, so a toggle from an earlier dialog
     * does not carry over.
     */
    boolean deleteChecked;
    TextView shareCountView;
    private TextView deviceNameView;
    private LinearLayout editNameItemLayout;
    private LinearLayout editNameLayout;
    Button unbindButton;
    /**
     * Starts from the "share_count" extra, is replaced by result 110 from the share screen, and
     * goes back to the caller in finishWithResult.
     */
    int shareCount;
    private String productUuid;
    private boolean isHealth = false;
    private String status;
    private String imgUrl;
    private String url;
    private int deviceCount = 0;
    private View resetNetLayout;
    private boolean isLan;
    View shareDeviceLayout;
    /**
     * Read only in setupDeleteButton, where it decides whether the reset-network row is shown.
     */
    private boolean isShowResetJoinNet;
    /**
     * Stays null when the "subDevice" extra is absent.
     */
    private List<String> subDevices;

    private String displayName = "";
    /**
     * The value 2 marks a sub-device in initViews, refreshViews and finishWithResult; the int
     * extra defaults to 0 when it is missing.
     */
    int mainSubType;
    // 父设备feedid
    private String pFeedId;
    // 父设备是否分享
    private String pIshare;
    // 设备是否展示在列表
    private int subDisplayInList;

    /**
     * Long.parseLong throws NumberFormatException if feedId is empty or not numeric. The same
     * holds in unbindDeviceForce.
     */
    void unbindDevice(String feedId, String isDeleteData) {
        Map<String, Object> params = new HashMap();
        params.put("feed_id", Long.parseLong(feedId));
        params.put("is_delete_data", isDeleteData);
        HttpUtils.post("https://gateway.example/f/service/unbindHealthDevices", HttpUtils.buildParams(params), new UnbindResponseHandler2(this));
    }

    /**
     * 解绑设备--强制解绑
     */
    final void unbindDeviceForce(String feedId, String isForce) {
        Map<String, Object> params = new HashMap();
        params.put("feed_id", Long.parseLong(feedId));
        params.put("force", isForce);
        // Posts to ApiUrls.unbindDeviceUrl, not to the health endpoint that unbindDevice uses, and
        // sends "force" instead of "is_delete_data".
        HttpUtils.post(ApiUrls.unbindDeviceUrl, HttpUtils.buildParams(params), new ForceUnbindResponseHandler(this));
    }

    /**
     * Must run after onCreate has filled imgUrl, isHealth, mainSubType, subDisplayInList and
     * productUuid. shareCountView is assigned only for non-health devices, and refreshViews reads
     * it only in that case.
     */
    private void initViews() {
        this.editNameItemLayout = (LinearLayout) findViewById(R.id.editname_item);
        this.deviceLogo = (RoundedImageView) findViewById(R.id.ads_logo);
        this.deviceLogo.setOnClickListener(this);
        ImageLoader.getInstance().displayImage(this.imgUrl, this.deviceLogo);
        this.deviceNameView = (TextView) findViewById(R.id.ads_name);
        this.editNameLayout = (LinearLayout) findViewById(R.id.ads_edit_name);
        this.editNameLayout.setOnClickListener(this);

        this.shareLayout = findViewById(R.id.layout2);
        this.shareDeviceLayout = findViewById(R.id.layout7);
        this.firmwareLayout = findViewById(R.id.layout4);
        this.resetNetLayout = findViewById(R.id.layout5);
        this.showInListLayout = findViewById(R.id.layout8);
        // This row gets its listener whatever isHealth is, unlike the share, firmware and reset
        // rows below.
        this.shareDeviceLayout.setOnClickListener(this);


        this.unbindButton = (Button) findViewById(R.id.btn_unbind);

        ImageView backBtn = (ImageView) findViewById(R.id.iv_left);
        backBtn.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("设置");
        // Health devices get no listeners on these rows and no shareCountView.
        if (!isHealth) {


            this.shareLayout.setOnClickListener(this);
            this.firmwareLayout.setOnClickListener(this);
            this.resetNetLayout.setOnClickListener(this);
            ((TextView) this.shareLayout.findViewById(R.id.txt_1)).setText("共享给家人");

            ((TextView) this.firmwareLayout.findViewById(R.id.txt_1)).setText("固件升级");
            ((TextView) this.resetNetLayout.findViewById(R.id.txt_1)).setText("重置联网");

            // The show-in-list checkbox exists only for sub-devices (mainSubType 2), and
            // finishWithResult reads it under the same condition.
            if (mainSubType == 2) {
                ((TextView) this.showInListLayout.findViewById(R.id.txt_1)).setText("显示设备到列表");
                this.showInListLayout.setVisibility(View.VISIBLE);
                this.showInListLayout.setOnClickListener(this);
                this.showInListCheckBox = (CheckBox) showInListLayout.findViewById(R.id.cb_show);
                this.showInListCheckBox.setVisibility(View.VISIBLE);
                this.showInListCheckBox.setOnCheckedChangeListener(this);
                // A stored value of 1 checks the box and any other value unchecks it. The listener
                // is attached first, so this call reaches onCheckedChanged, and posts
                // setDisplayInMainList, whenever it changes the box's state.
                if (subDisplayInList == 1){
                    this.showInListCheckBox.setChecked(true);
                }else{
                    this.showInListCheckBox.setChecked(false);
                }

                // This row shows a checkbox in place of the arrow.
                ImageView arrow = (ImageView) showInListLayout.findViewById(R.id.arrow);
                arrow.setVisibility(View.GONE);

            }

            this.shareCountView = (TextView) this.shareLayout.findViewById(R.id.txt_2);

        }
        // Share info is requested once at start with jsb true; the share-device row click later
        // asks again with false.
        queryShareInfo(productUuid, true);
    }

    /**
     * Runs on every onStart, so the layout is rebuilt when the user comes back from a child
     * screen. For example, shareFlag "1", mainSubType 1 and isShare "0" skip the first two tests
     * and reach the last branch, which makes the button give up the share.
     */
    private void refreshViews() {
        this.deviceNameView.setText(this.deviceName);
        if (!isHealth) {
            this.shareCountView.setText("已共享" + this.shareCount + "人");
            // Entered by non-shareable devices and by every sub-device. Inside it, a sub-device
            // whose parent has pIshare "0" loses the unbind button, the share row and renaming;
            // every other case gets the delete setup.
            if (!"1".equals(this.shareFlag) || this.mainSubType == 2) {
                if(this.mainSubType == 2 && !TextUtils.isEmpty(this.pIshare) && this.pIshare.equals("0")){
                    this.unbindButton.setVisibility(View.GONE);
                    this.shareLayout.setClickable(false);
                    ((TextView) this.shareLayout.findViewById(R.id.txt_2)).setText("已获得xx的共享");
                    this.shareLayout.findViewById(R.id.arrow).setVisibility(View.GONE);
                    this.shareLayout.setVisibility(View.GONE);
                    editNameItemLayout.setVisibility(View.VISIBLE);
                    editNameLayout.setClickable(false);
                    // editNameItemLayout stays visible, but its edit entry is hidden and not
                    // clickable, so the name cannot be changed here.
                    editNameLayout.setVisibility(View.GONE);
                } else {
                    setupDeleteButton();
                    this.shareLayout.setVisibility(View.GONE);
                }
            } else if ("1".equals(this.isShare)) {
                setupDeleteButton();
                this.shareLayout.setVisibility(View.VISIBLE);
            } else {
                unbindButton.setOnClickListener(new ReleaseClickListener());
                unbindButton.setText("放弃当前共享");
                shareLayout.setClickable(false);
                ((TextView) shareLayout.findViewById(R.id.txt_2)).setText("已获得xx的共享");
                this.shareLayout.findViewById(R.id.arrow).setVisibility(View.GONE);
                this.shareLayout.setVisibility(View.GONE);
                editNameItemLayout.setVisibility(View.VISIBLE);
                editNameLayout.setClickable(false);
                editNameLayout.setVisibility(View.GONE);
            }
        } else {
            this.unbindButton.setText("删除设备");
            this.editNameItemLayout.setVisibility(View.VISIBLE);
            // Health devices reach here with a delete label and DeviceSettingClickListener instead
            // of DeleteDeviceClickListener.
            unbindButton.setOnClickListener(new DeviceSettingClickListener(this));
        }
    }

    /**
     * Requires a non-null config_type extra, because startsWith is called on it. For example,
     * "1103" starts with "11" and triggers queryFirmware, while "1203" does not.
     */
    private void setupDeleteButton() {
        this.editNameItemLayout.setVisibility(View.VISIBLE);
        if (this.configType.startsWith("11") || this.configType.startsWith("10")) {
            // The firmware row keeps its layout state until the response arrives;
            // refreshFirmwareStatus then reads firmwareModel.
            queryFirmware();
        }
        this.resetNetLayout.setVisibility(this.isShowResetJoinNet ? View.VISIBLE : View.GONE);
        this.unbindButton.setText("删除设备");
        this.unbindButton.setOnClickListener(new DeleteDeviceClickListener(this));
    }

    private void queryFirmware() {
        Map<String, String> params = new HashMap();
        // feed_id is sent as a string here, while the unbind requests parse it to a long.
        params.put("feed_id", this.feedId);
        HttpUtils.post("https://gateway.example/f/service/queryFirmware", HttpUtils.buildParams(params), new FirmwareResponseHandler(this));
    }

    /**
     * Maps firmware status to the row: "-1" hides it, "0" shows the up-to-date text, "1" shows the
     * new-version marker and firmware name, and "2" shows the upgrading text. Any other status
     * leaves the views untouched.
     */
    final void refreshFirmwareStatus() {
        if (this.firmwareModel != null) {

            ImageView ivNew = (ImageView) this.firmwareLayout.findViewById(R.id.iv_new);
            TextView txt2 = (TextView) this.firmwareLayout.findViewById(R.id.txt_2);
            if ("-1".equals(this.firmwareModel.getStatus())) {
                this.firmwareLayout.setVisibility(View.GONE);
                ivNew.setVisibility(View.GONE);
            } else if ("0".equals(this.firmwareModel.getStatus())) {
                this.firmwareLayout.setVisibility(View.VISIBLE);
                ivNew.setVisibility(View.GONE);
                txt2.setText("已是最新版本");
            } else if ("1".equals(this.firmwareModel.getStatus())) {
                this.firmwareLayout.setVisibility(View.VISIBLE);
                ivNew.setVisibility(View.VISIBLE);
                txt2.setText(this.firmwareModel.getFirm_name());
            } else if ("2".equals(this.firmwareModel.getStatus())) {
                this.firmwareLayout.setVisibility(View.VISIBLE);
                ivNew.setVisibility(View.VISIBLE);
                txt2.setText("固件升级中...");
            }
        }
    }

    /**
     * 子设备是否在主列表展示
     * @param display
     */
    public void setDisplayInMainList(final int display){
        // Builds a body with "display" and a one-element "devices" array holding this feed id. For
        // example, display 1 produces a "devices" array with the single object {"feed_id":
        // feedId}.
        List arrayList = new ArrayList();
        Map hashMap = new HashMap();
        hashMap.put("feed_id", this.feedId);
        arrayList.add(new JSONObject(hashMap));
        Map requestParams = new HashMap();
        JSONArray jSONArray = new JSONArray(arrayList);
        requestParams.put("display", display);
        requestParams.put("devices", jSONArray);
        HttpUtils.post("https://gateway.example/f/service/subDeviceDisplayInMainList", HttpUtils.buildParams(requestParams), new DeviceSettingResponseHandler(this));
    }

    /**
     * Both the activity and the caller's listener go to TimedTasksResponseHandler, which receives
     * the result.
     */
    public void queryTimedTasks(DeviceSettingActivity.ShareResultListener listener) {
        Map<String, Object> params = new HashMap();
        params.put("feed_id", this.feedId);
        HttpUtils.post("https://gateway.example/s/service/getDeviceTimedTaskInfo", HttpUtils.buildParams(params), new TimedTasksResponseHandler(this, listener));
    }

    /**
     * 查询设备是否支持共享
     * @param uuid
     * @param jsb
     */

    public void queryShareInfo(String uuid, final boolean jsb) {

        Map<String, String> params = new HashMap();
        JSONArray arrayList = new JSONArray();

        arrayList.put(uuid);

        // Only the uuid string goes into the request under "prod_uuid"; jsb and uuid are also
        // handed to ShareInfoHandler.
        params.put("prod_uuid", uuid);

        HttpUtils.post("https://gateway.example/c/service/queryShareInfo", HttpUtils.buildParams(params), new ShareInfoHandler(this, jsb, uuid));
    }

    /**
     * Becomes the unbind button's listener in the last non-health branch of refreshViews, for a
     * device shared to this user.
     */
    class ReleaseClickListener implements View.OnClickListener {
        final DeviceSettingActivity owner = DeviceSettingActivity.this;

        private ReleaseClickListener() {
        }

        @Override
        public void onClick(View view) {
            PromptDialog pd = new PromptDialog(activity, R.style.jdPromptDialog);
            pd.title = "确定要放弃控制该设备吗？";
            pd.message = "";
            pd.show();
            // The confirm listener is attached after show, and it receives both this listener and
            // the dialog.
            pd.setConfirmListener(new FeedClickListener(this, pd));
        }
    }

    /**
     * This override always calls finishWithResult, which sets result 111 and finishes the
     * screen before the superclass value is returned.
     */
    @Override
    public boolean interceptBackKey() {
        finishWithResult();
        return super.interceptBackKey();
    }

    public void showDeleteDialog(final String content) {
        // Does nothing when the activity is finishing, so no dialog is shown on a closing screen.
        if (!activity.isFinishing()) {
            PromptDialog promptDialog = new PromptDialog(activity, R.style.jdPromptDialog);
            promptDialog.title = "提示";
            promptDialog.message = "删除设备后，该设备参与的设备互联也会被删除";
            promptDialog.setConfirmListener(new ShareDialogCancelListener(this, promptDialog));
            promptDialog.setCancelListener(new ShareDialogDismissListener(this, promptDialog));
            promptDialog.show();
            // With cancelable and outside-touch dismissal turned off, only the dialog's two
            // buttons close it.
            promptDialog.setCancelable(false);
            promptDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Returns the current name and share count to the caller with result code 111.
     * "sub_display_in_list" (1 or 0) is added only for sub-devices that are not health devices,
     * matching where showInListCheckBox was created; otherwise the checkbox is null.
     */
    public void finishWithResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("rename", this.deviceName);
        resultIntent.putExtra("share_count", this.shareCount);
        if(mainSubType == 2 && !isHealth){
            if(this.showInListCheckBox.isChecked()){
                resultIntent.putExtra("sub_display_in_list",1);

            }else {
                resultIntent.putExtra("sub_display_in_list",0);
            }
        }
        setResult(111, resultIntent);
        finishWithAnimation();
    }

    /**
     * Uses the same 102 code that onActivityResult passes on when a child screen reports removal.
     */
    public void finishDeviceRemoved() {
        setResult(102, new Intent());
        finishWithAnimation();
    }

    public void showDeleteCheckDialog() {
        if (!activity.isFinishing()) {
            this.deleteChecked = false;
            View checkView = LayoutInflater.from(this.activity).inflate(R.layout.layout_delete_dialog, null);
            // Tapping the check row goes to CheckboxToggleListener; the confirm listener then sees
            // the deleteChecked value that results.
            checkView.findViewById(R.id.check_layout).setOnClickListener(new CheckboxToggleListener(this));
            PromptDialog promptDialog = new PromptDialog(this.activity, R.style.jdPromptDialog, checkView);
            promptDialog.title =  "提示";
            promptDialog.setConfirmListener(new ShareToggleConfirmListener(this, promptDialog));
            promptDialog.setCancelListener(new DeleteDialogCancelListener(this, promptDialog));
            promptDialog.show();
            promptDialog.setCancelable(false);
            promptDialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 is handled, which the rename and share screens use. Result 102 is
        // passed on and closes the screen with a plain finish; 110 and 103 read extras from data,
        // so those results need a non-null intent.
        switch (requestCode) {
            case 100:
                switch (resultCode) {
                    case 102:
                        setResult(102, new Intent());
                        finish();
                        break;
                    case 110:
                        this.shareCount = data.getIntExtra("share_count", 0);
                        // shareCountView exists only for non-health devices, and the share screen
                        // that returns 110 is opened only from layout2, which gets a listener only
                        // for those devices.
                        this.shareCountView.setText("已分享" + this.shareCount + "人");
                        break;
                    case 103:
                        this.deviceName = data.getStringExtra("rename");
                        this.deviceNameView.setText(this.deviceName);
                        break;
                }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs for every state change, including ones made by setChecked, and sends 1 for checked
        // and 0 for unchecked.
        switch (buttonView.getId()) {
            case R.id.cb_show:
                if (isChecked) {
                    setDisplayInMainList(1);
                } else {
                    setDisplayInMainList(0);
                }
                break;
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finishWithResult();
                break;
            case R.id.ads_logo:
                Intent intentLogo = new Intent(this.activity, DevicePropertyActivity.class);
                intentLogo.putExtra("feed_id", this.feedId);
                intentLogo.putExtra("status", this.status);
                intentLogo.putExtra("isHealth", this.isHealth);
                intentLogo.putExtra("isLan", this.isLan);
                // Passes the "bleStatus" extra through, with 3 used when the launching intent
                // lacks it.
                intentLogo.putExtra("bleStatus", getIntent().getIntExtra("bleStatus", 3));
                startPage(intentLogo);
                break;
            case R.id.ads_edit_name:
                // Copies every extra of the launching intent, then replaces the target class and
                // device_name, so the rename screen gets feed_id and the other extras too.
                Intent intentName = new Intent(getIntent());
                intentName.setClass(this.activity, DeviceDataEditActivity.class);
                intentName.putExtra("device_name", this.deviceName);
                startPageForResult(intentName, 100);
                MobJaAgentProxy.onEvent(activity,"weilian_201607054|21");
                break;
            case R.id.layout2:
                Intent shareInfoIntent = new Intent(getIntent());
                shareInfoIntent.setClass(this.activity, DeviceShareInfoActivity.class);
                shareInfoIntent.putExtra("device_name", this.deviceName);
                startPageForResult(shareInfoIntent, 100);
                MobJaAgentProxy.onEvent(activity,"weilian_201607054|20");
                break;
            case R.id.layout4:
                MobJaAgentProxy.onEvent(activity,"weilian_201607054|36");
                Intent firmwareIntent = new Intent(this.activity, FirmwareDescriptionUI.class);
                firmwareIntent.putExtra("feed_id", this.feedId);
                firmwareIntent.putExtra("firmware_model", this.firmwareModel);
                startPage(firmwareIntent);
                break;
            case R.id.layout5:
                MobJaAgentProxy.onEvent(activity,"weilian_201607054|35");
                Intent intent = getIntent();
                ProductModel productModel = new ProductModel();
                productModel.setImg_url(intent.getStringExtra("img_url"));
                productModel.setProduct_id(intent.getStringExtra("product_id"));
                productModel.setConfig_type(intent.getStringExtra("config_type"));
                productModel.setProtocol_version(intent.getStringExtra("protocol_version"));
                productModel.setDescription(intent.getStringExtra("description"));
                productModel.setName(intent.getStringExtra("name"));
                productModel.setNewdesc(intent.getIntExtra("newdesc", 0));
                // The product's secret key comes from the "config_key" extra, which the old-flow
                // branch also passes on separately.
                productModel.setSecret_key(intent.getStringExtra("config_key"));
                productModel.setProduct_uuid(this.productUuid);
                // newdesc 1 opens AddDeviceActivity with one ConfigParams object. Any other value,
                // including the default 0, opens Step21Activity with separate extras; both set the
                // action to reset_wifi.
                boolean isNewDesc = productModel.getNewdesc() == 1 ? true : false;
                Intent resetJoinNetIntent;
                if (isNewDesc) {
                    ConfigParams configParams = new ConfigParams();
                    configParams.productModel = productModel;
                    configParams.pass_action = "reset_wifi";
                    configParams.feedid = this.feedId;
                    configParams.deviceId = intent.getStringExtra("device_id");
                    resetJoinNetIntent = new Intent(this.activity, AddDeviceActivity.class);
                    resetJoinNetIntent.putExtra("configParams", configParams);
                } else {
                    resetJoinNetIntent = new Intent(this.activity, Step21Activity.class);
                    resetJoinNetIntent.putExtra("product_model", productModel);
                    resetJoinNetIntent.putExtra("action", "reset_wifi");
                    resetJoinNetIntent.putExtra("feed_id", this.feedId);
                    resetJoinNetIntent.putExtra("product_uuid", this.productUuid);
                    resetJoinNetIntent.putExtra("device_id", intent.getStringExtra("device_id"));
                    resetJoinNetIntent.putExtra("deviceName", this.deviceName);
                    resetJoinNetIntent.putExtra("config_key", intent.getStringExtra("config_key"));
                }
                startPage(resetJoinNetIntent);

                break;
            case R.id.layout7:
                MobJaAgentProxy.onEvent(activity,"weilian_201607054|18");
                // Checks the network first, so no share query is sent while offline; a toast is
                // shown instead.
                if (!NetworkUtils.isNetworkAvailable(DeviceSettingActivity.this)) {
                    showToast("分享失败，请检查网络");
                    break;
                } else {
                    queryShareInfo(productUuid, false);
                    break;
                }


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting);
        // getExtras must not be null here. Missing string extras leave their fields null, and
        // missing int extras leave 0.
        Bundle intentExtras = getIntent().getExtras();
        this.feedId = intentExtras.getString("feed_id");
        this.deviceName = intentExtras.getString("device_name");
        this.mainSubType = intentExtras.getInt("main_sub_type");
        this.displayName = intentExtras.getString("name");
        this.shareCount = intentExtras.getInt("share_count");
        this.shareFlag = intentExtras.getString("share_flag");
        this.isShare = intentExtras.getString("isshare");
        this.configType = intentExtras.getString("config_type");
        this.productUuid = intentExtras.getString("product_uuid");
        this.status = intentExtras.getString("status");
        this.imgUrl = intentExtras.getString("img_url");
        this.url =intentExtras.getString("url");
        this.deviceCount = intentExtras.getInt("count");
        this.isHealth = intentExtras.getBoolean("isHealth", false);
        this.isShowResetJoinNet = intentExtras.getBoolean("is_show_resetjoinnet", false);
        this.pFeedId = intentExtras.getString("p_feed_id");
        this.pIshare = intentExtras.getString("p_ishare");
        this.subDisplayInList = intentExtras.getInt("sub_display_in_list");
        this.isShared = intentExtras.getInt("isShared");
        this.isLan = intentExtras.getBoolean("isLan");
        // The list is read a second time only when it is present, so subDevices keeps its null
        // default otherwise.
        if (intentExtras.getStringArrayList("subDevice") != null){
            this.subDevices = intentExtras.getStringArrayList("subDevice");
        }
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On first launch this follows onCreate's initViews, so every view refreshViews touches
        // has already been looked up.
        refreshViews();
    }

    /**
     * The callback passed to queryTimedTasks; the boolean it gets is decided by
     * TimedTasksResponseHandler.
     */
    interface ShareResultListener {
        void onResult(boolean z);
    }
}
