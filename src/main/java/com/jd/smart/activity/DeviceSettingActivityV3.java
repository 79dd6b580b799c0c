/*
 * A settings screen for one bound device. onCreate copies the launch extras into fields and binds
 * the views through dismissPrompt. Each onStart then calls refreshViews, which picks the rows that
 * show and the label and listener of the bottom button. It decides from isHealth, shareFlag,
 * isShare, mainSubType and parentShare. Row clicks open child screens: sharing and renaming use
 * request code 100, and their results come back through onActivityResult. Network calls post
 * feedId or productUuid to service endpoints, and each passes this activity to its response
 * handler. Leaving the screen sets result 111 or 102 before it finishes.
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

public class DeviceSettingActivityV3 extends JDBaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {



	/**
	 * Forwarded unchanged to DevicePropertyActivity when the logo is tapped.
	 */
	private String status;
	private String url;
	private int deviceCount = 0;
	private String extraName = "";

	/**
	 * Null until something assigns it; refreshFirmwareStatus does nothing while it is null, and
	 * the firmware row passes it as is to FirmwareDescriptionUI.
	 */
	FirmwareModel firmwareModel;

    private String productUuid;


    private boolean isHealth;
    /**
     * Before returning the value of super.interceptBackKey(), this finishes the screen with result
     * 111 through overrideEnterAnimation.
     */
    @Override
	public boolean isGestureLockExempt() {
		overrideEnterAnimation();
		return super.interceptBackKey();
	}

	String logTag = "DeviceSettingActivity";

	private View firmwareLayout, shareLayout, showInListLayout;

	/**
	 * Reset to false each time checkGestureLock builds its dialog, so every dialog starts
	 * unchecked.
	 */
	boolean deleteChecked;

	private TextView shareCountText;
	private RoundedImageView logoView;
	private TextView nameText;
	private LinearLayout editNameLayout;
	Button unbindButton;



	private int shareCount;
	private String imageUrl;

    private String shareFlag;
    private String isShare;
    private String configType;
    private boolean showResetJoinNet;
    /**
     * Key for every request here; the unbind methods parse it with Long.parseLong, so it must hold
     * a decimal number there.
     */
    String feedId = "";
    int isShared;
    private String deviceName = "";

    private View recommendLayout, resetLayout;
    private String parentFeedId;
    private String parentShare;

    private List<String> subDevices;

	/**
	 * The request sends only prod_uuid; ShareInfoV3Handler receives this activity and the same
	 * uuid to handle the reply.
	 */
	public void queryShareInfo(String productUuid){

        Map<String, String> params = new HashMap<String, String>();
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(productUuid);
        params.put("prod_uuid", productUuid);
        HttpUtils.post("https://gateway.example/c/service/queryShareInfo", HttpUtils.buildParams(params), new ShareInfoV3Handler(this,productUuid));
	}

    /**
     * Puts the bottom button in delete mode. configType must be non-null here, because startsWith
     * is called on it directly.
     */
    private void setupUnbindButton() {
        editNameItem.setVisibility(View.VISIBLE);
        // Only config types starting with "10" or "11" query firmware: "1102" does, "2001" does
        // not. refreshViews runs on every onStart, so each return to this screen posts the query
        // again.
        if (configType.startsWith("11") || configType.startsWith("10")) {
            queryFirmware();
        }
        // The reset-network row shows only when the is_show_resetjoinnet extra was true.
        resetLayout.setVisibility((showResetJoinNet == true ? View.VISIBLE : View.GONE));
        unbindButton.setText("删除设备");
        unbindButton.setOnClickListener(new DeleteDeviceClickListener2(this));
    }

    private void queryFirmware() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("feed_id", feedId);
        HttpUtils.post("https://gateway.example/f/service/queryFirmware", HttpUtils.buildParams(params), new FirmwareFetchHandlerV3(this));
    }

    /**
     * Package-private, so handlers in this package can call it. Status "-1" hides the row. "0"
     * shows the up-to-date text with no badge. "1" shows the badge and the firmware name. "2"
     * shows the badge and the upgrading text. Any other value leaves the views as they were.
     */
    final void refreshFirmwareStatus() {
        if (firmwareModel != null) {
            ImageView imageView = ((ImageView) firmwareLayout.findViewById(R.id.iv_new));
            TextView textView = ((TextView) firmwareLayout.findViewById(R.id.txt_2));
            if ("-1".equals(firmwareModel.getStatus())) {
                firmwareLayout.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
            } else if ("0".equals(firmwareModel.getStatus())) {
                firmwareLayout.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                textView.setText("已是最新版本");
            } else if ("1".equals(firmwareModel.getStatus())) {
                firmwareLayout.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                textView.setText(firmwareModel.getFirm_name());
            } else if ("2".equals(firmwareModel.getStatus())) {
                firmwareLayout.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                textView.setText("固件升级中...");
            }
        }
    }

    /**
     * The body pairs display (1 or 0) with a devices array holding one object. For feedId "123"
     * and display 1 it sends display=1 and devices=[{"feed_id":"123"}].
     */
    public void setSubDeviceDisplay(int display) {
        List<JSONObject> jsonObjects = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        map.put("feed_id", feedId);
        jsonObjects.add(new JSONObject(map));
        JSONArray jsonObject = new JSONArray(jsonObjects);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("display", display);
        params.put("devices", jsonObject);
        HttpUtils.post("https://gateway.example/f/service/subDeviceDisplayInMainList", HttpUtils.buildParams(params), new DeviceSettingV3ResponseHandler(this));
    }

    /**
     * 2 marks a sub-device. It comes from the main_sub_type extra, and Bundle.getInt gives 0 when
     * that extra is absent.
     */
    int mainSubType;

    /**
     * TimedTaskCheckHandler receives both this activity and cb, so the reply reaches the caller
     * through ResultCallback.onResult.
     */
    public void queryTimedTaskInfo(final ResultCallback cb){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("feed_id", feedId);
        HttpUtils.post("https://gateway.example/s/service/getDeviceTimedTaskInfo", HttpUtils.buildParams(params), new TimedTaskCheckHandler(this,cb));
    }

	interface ResultCallback {
		void onResult(boolean deleted);
	}

	public void showDeleteDeviceDialog(String configType) {
		// A dialog shown on a finishing activity has no live window to attach to, so the method
		// returns without building one.
		if (activity.isFinishing()) {
			return;
		}

		PromptDialog promptDialog = new PromptDialog(activity, R.style.jdPromptDialog);
		promptDialog.title = "提示";
		promptDialog.message = "删除设备后，该设备参与的设备互联也会被删除";
		promptDialog.setConfirmListener(new ConfirmEnableListener(this,promptDialog));
		promptDialog.setCancelListener(new ClearTextClickListener2(this,promptDialog));
		promptDialog.show();

		// Set after show; together with the next line, only the dialog's own buttons can close it.
		promptDialog.setCancelable(false);
		promptDialog.setCanceledOnTouchOutside(false);

	}

	/**
	 * Leaves the screen with result 111. The caller gets the possibly edited name and share count.
	 * For sub-devices (mainSubType 2) that are not health devices it also gets sub_display_in_list
	 * as 1 or 0 from the checkbox. The checkbox exists only for non-health type 2, so the check
	 * must stay behind that condition.
	 */
	public void overrideEnterAnimation() {
		Intent i = new Intent();
		i.putExtra("rename", deviceName);
		i.putExtra("share_count", shareCount);
		if (mainSubType == 2 && !isHealth) {
			if (showInListCheckBox.isChecked()) {
				i.putExtra("sub_display_in_list", 1);
			} else {
				i.putExtra("sub_display_in_list", 0);
			}
		}

		DeviceSettingActivityV3.this.setResult(111, i);
		finishWithAnimation();
	}


	/**
	 * Result 102 is also the code that onActivityResult here treats as "close this screen too"
	 * when a child screen returns it.
	 */
	public void overrideExitAnimation() {
		Intent i = new Intent();
		DeviceSettingActivityV3.this.setResult(102, i);
		finishWithAnimation();
	}

	/**
	 * Inflates the delete dialog layout so it has a tappable check row; its click listener
	 * receives this activity.
	 */
	public void checkGestureLock() {
		if (activity.isFinishing()) {
			return;
		}
		deleteChecked = false;
		View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_delete_dialog, null);
		contentView.findViewById(R.id.check_layout).setOnClickListener(new CheckboxToggleListener2(this));
		PromptDialog promptDialog = new PromptDialog(activity, R.style.jdPromptDialog, contentView);
		promptDialog.title = "提示";
		promptDialog.setConfirmListener(new ShareConfirmListener(this,promptDialog));
		promptDialog.setCancelListener(new DismissClickListener(this,promptDialog));
		promptDialog.show();

		promptDialog.setCancelable(false);
		promptDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Only request code 100 is handled; the share page and the rename page both start with it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			switch (resultCode) {
			// The child closed for good, so this screen closes with it.
			case 102:
				finish();
				break;
			case 103:
				// Keeps the new name in deviceName as well as on screen, so overrideEnterAnimation
				// returns it to the caller.
				deviceName = data.getStringExtra("rename");
				nameText.setText(deviceName);
				break;
			case 110:
				shareCount = data.getIntExtra("share_count", 0);
				shareCountText.setText("已分享" + shareCount + "人");
				break;
			}
			break;
		}
	}


    /**
     * Used when the device was shared to this user. It asks for confirmation before giving up
     * control, and the confirm listener is attached after the dialog is shown.
     */
    class AbandonClickListener implements View.OnClickListener {
        private AbandonClickListener() {}

        @Override
        public void onClick(View v) {
            PromptDialog promptDialog = new PromptDialog(activity, R.style.jdPromptDialog);
            promptDialog.title = "确定要放弃控制该设备吗？";
            promptDialog.message = "";
            promptDialog.show();
            promptDialog.setConfirmListener(new AbandonDialogConfirmListener(this,promptDialog));
        }
    }

    /**
     * Every change of the show-in-list box posts the new display value at once, with 1 for checked
     * and 0 for unchecked.
     */
    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        switch (view.getId()) {
            case R.id.cb_show:
                if (isChecked) {
                    setSubDeviceDisplay(1);
                } else {
                    setSubDeviceDisplay(0);
                }
                break;
        }
    }

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_left:
			overrideEnterAnimation();
			break;

		case R.id.layout2:
			// Copying the incoming intent forwards all launch extras, feed_id included, to the
			// target screen.
			intent = new Intent(getIntent());
			intent.setClass(activity, DeviceShareInfoActivity.class);
			startPageForResult(intent, 100);
			MobJaAgentProxy.onEvent(activity, "JDweilink_201510163|10");
			break;

        case R.id.ads_logo:
            intent = new Intent(activity, DevicePropertyActivity.class);
            intent.putExtra("feed_id", feedId);
            intent.putExtra("status", status);
            intent.putExtra("isHealth", isHealth);
            // Passes the caller's bleStatus through, or 3 when the launch intent has none.
            intent.putExtra("bleStatus", getIntent().getIntExtra("bleStatus", 3));
            startPage(intent);
            break;

        case R.id.ads_edit_name:
            // Starts from the launch extras and adds the current name; a renamed device comes back
            // as result 103.
            intent = new Intent(getIntent());
            intent.setClass(activity, DeviceDataEditActivity.class);
            intent.putExtra("device_name", deviceName);
            startPageForResult(intent, 100);
            MobJaAgentProxy.onEvent(activity, "JDweilink_201510163|11");



			break;
		case R.id.layout4:
			Intent gotoIntent = new Intent(activity, FirmwareDescriptionUI.class);
			gotoIntent.putExtra("feed_id", feedId);
			gotoIntent.putExtra("firmware_model", firmwareModel);
			startPage(gotoIntent);
			break;
		// Rebuilds a ProductModel from the launch extras and reopens network setup with the action
		// "reset_wifi".
		case R.id.layout5:
            Intent gotoIntent2 = null;

            Intent infoIntent = getIntent();
            ProductModel productModel = new ProductModel();
            productModel.setImg_url(infoIntent.getStringExtra("img_url"));
            productModel.setProduct_id(infoIntent.getStringExtra("product_id"));
            productModel.setConfig_type(infoIntent.getStringExtra("config_type"));
            productModel.setProtocol_version(infoIntent.getStringExtra("protocol_version"));
            productModel.setDescription(infoIntent.getStringExtra("description"));
            productModel.setName(infoIntent.getStringExtra("name"));
            productModel.setNewdesc(infoIntent.getIntExtra("newdesc", 0));
            productModel.setSecret_key(infoIntent.getStringExtra("config_key"));

			// The newdesc extra picks the flow. For example, newdesc 1 sends a ConfigParams bundle
			// to AddDeviceActivity. 0, or a missing extra, sends separate extras to
			// Step21Activity.
			boolean isNew2cfg = (productModel.getNewdesc() == 1);

			if (isNew2cfg) {
				ConfigParams configParams = new ConfigParams();
				configParams.productModel = productModel;
				configParams.pass_action = "reset_wifi";
                configParams.feedid = feedId;
                configParams.deviceId = infoIntent.getStringExtra("device_id");

				gotoIntent2 = new Intent(activity, AddDeviceActivity.class);
				gotoIntent2.putExtra("configParams", configParams);
			} else {
				gotoIntent2 = new Intent(activity, Step21Activity.class);
				gotoIntent2.putExtra("product_model", productModel);
				gotoIntent2.putExtra("action", "reset_wifi");
				gotoIntent2.putExtra("feed_id", feedId);
                gotoIntent2.putExtra("product_uuid", productUuid);
                gotoIntent2.putExtra("device_id", infoIntent.getStringExtra("device_id"));
				gotoIntent2.putExtra("deviceName", deviceName);
                gotoIntent2.putExtra("config_key", infoIntent.getStringExtra("config_key"));
			}
			startPage(gotoIntent2);
			break;
		case R.id.layout7:
			MobJaAgentProxy.onEvent(activity, "JDweilink_201506253|67");

			// The share request is sent only with a network available; otherwise a toast reports
			// the failure.
			if (NetworkUtils.isNetworkAvailable(this)) {
                queryShareInfo(productUuid);
			} else {
				showToast("分享失败，请检查网络");
			}
			break;
		}
	}



	/**
	 * The launch intent must carry extras, because getExtras() is used without a null check.
	 * Absent int extras read as 0, and the two booleans default to false.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_setting);
		Bundle extras = getIntent().getExtras();
		feedId = extras.getString("feed_id");
		deviceName = extras.getString("device_name");
		mainSubType = extras.getInt("main_sub_type");
		extraName = extras.getString("name");
		shareCount = extras.getInt("share_count");
        shareFlag = extras.getString("share_flag");
        isShare = extras.getString("isshare");
        configType = extras.getString("config_type");
        productUuid = extras.getString("product_uuid");
		status = extras.getString("status");
		imageUrl = extras.getString("img_url");
		url = extras.getString("url");
		deviceCount = extras.getInt("count");
		isHealth = extras.getBoolean("isHealth", false);
		showResetJoinNet = extras.getBoolean("is_show_resetjoinnet", false);
        parentFeedId = extras.getString("p_feed_id");
        parentShare = extras.getString("p_ishare");
        subDisplayInList = extras.getInt("sub_display_in_list")   ;
        isShared =  extras.getInt("isShared") ;

        // subDevices stays null when the subDevice extra is absent.
        if (extras.getStringArrayList("subDevice") != null) {
            subDevices=extras.getStringArrayList("subDevice");
        }
		// Views are bound here in onCreate; refreshViews runs later in onStart and relies on them.
		dismissPrompt();
	}

	private CheckBox showInListCheckBox;
    private int subDisplayInList;

    private LinearLayout editNameItem;

    /**
     * For health devices only the recommend row gets a label, and shareCountText and
     * showInListCheckBox stay null. refreshViews reads shareCountText only on the non-health path.
     */
    private void dismissPrompt() {
        editNameItem = (LinearLayout) findViewById(R.id.editname_item);

        logoView = (RoundedImageView) findViewById(R.id.ads_logo);
        logoView.setOnClickListener(this);
        ImageLoader.getInstance().displayImage(imageUrl, logoView);
        nameText = (TextView) findViewById(R.id.ads_name);

        editNameLayout = ((LinearLayout) findViewById(R.id.ads_edit_name));
        editNameLayout.setOnClickListener(this);

        shareLayout = findViewById(R.id.layout2);
        recommendLayout = findViewById(R.id.layout7);
        firmwareLayout = findViewById(R.id.layout4);
        resetLayout = findViewById(R.id.layout5);
        showInListLayout = findViewById(R.id.layout8);

        recommendLayout.setOnClickListener(this);
        unbindButton = (Button) findViewById(R.id.btn_unbind);
        ((ImageView) findViewById(R.id.iv_left)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("设置");

        if (!isHealth) {
            recommendLayout.setVisibility(View.VISIBLE);
            shareLayout.setOnClickListener(this);
            firmwareLayout.setOnClickListener(this);
            resetLayout.setOnClickListener(this);

            ((TextView) shareLayout.findViewById(R.id.txt_1)).setText("共享给家人");
            ((TextView) firmwareLayout.findViewById(R.id.txt_1)).setText("固件升级");
            ((TextView) resetLayout.findViewById(R.id.txt_1)).setText("重置联网");
            ((TextView) recommendLayout.findViewById(R.id.txt_1)).setText("推荐朋友购买");
            // The show-in-list row, with its checkbox, exists only for non-health sub-devices.
            if(mainSubType == 2){
                ((TextView) showInListLayout.findViewById(R.id.txt_1)).setText("显示设备到列表");
                showInListLayout.setVisibility(View.VISIBLE);
                showInListLayout.setOnClickListener(this);
                showInListCheckBox = (CheckBox) showInListLayout.findViewById(R.id.cb_show);
                showInListCheckBox.setVisibility(View.VISIBLE);
                // The listener is attached before the initial state is set. If the call below
                // changes the box's state, onCheckedChanged fires and posts a display request
                // during onCreate.
                showInListCheckBox.setOnCheckedChangeListener(this);
                if(subDisplayInList == 1){
                    showInListCheckBox.setChecked(true);
                }else{
                    showInListCheckBox.setChecked(false);
                }
                ((ImageView) showInListLayout.findViewById(R.id.arrow)).setVisibility(View.GONE);
            }

            // Bound only on the non-health path.
            shareCountText = (TextView) shareLayout.findViewById(R.id.txt_2);

        } else {
            recommendLayout.setVisibility(View.VISIBLE);
            ((TextView) recommendLayout.findViewById(R.id.txt_1)).setText
                    ("推荐朋友购买");
        }
    }

    /**
     * Runs on every onStart, so state changed by child screens is applied again. Not a health
     * device, shareFlag "1" and not a sub-device: with isShare "1" it shows delete mode and the
     * share row. Otherwise it shows abandon mode, with the share and edit-name rows hidden.
     */
    private void refreshViews() {
        nameText.setText(deviceName);
        if (!isHealth) {
            shareCountText.setText("已共享" + shareCount + "人");
            if ("1".equals(shareFlag) && mainSubType != 2) {
                if ("1".equals(isShare)) {
                    setupUnbindButton();
                    shareLayout.setVisibility(View.VISIBLE);
                } else {
                    unbindButton.setOnClickListener(new AbandonClickListener());
                    unbindButton.setText("放弃当前共享");
                    shareLayout.setClickable(false);
                    ((TextView) shareLayout.findViewById(R.id.txt_2)).setText("已获得xx的共享");
                    shareLayout.setVisibility(View.GONE);
                    shareLayout.findViewById(R.id.arrow).setVisibility(View.GONE);
                    editNameItem.setVisibility(View.VISIBLE);
                    editNameLayout.setClickable(false);
                    editNameLayout.setVisibility(View.GONE);
                }

            } else if(mainSubType == 2 && !TextUtils.isEmpty(parentShare) && parentShare.equals("0")){
                unbindButton.setVisibility(View.GONE);
                shareLayout.setClickable(false);
                ((TextView) shareLayout.findViewById(R.id.txt_2)).setText("已获得xx的共享");
                shareLayout.setVisibility(View.GONE);
                shareLayout.findViewById(R.id.arrow).setVisibility(View.GONE);
                editNameItem.setVisibility(View.VISIBLE);
                editNameLayout.setClickable(false);
                editNameLayout.setVisibility(View.GONE);
            } else {
                // Every other non-health case uses delete mode with the share row hidden.
                setupUnbindButton();
                shareLayout.setVisibility(View.GONE);
            }
        }else{
            // Health devices get delete mode through their own listener, which skips
            // setupUnbindButton and so skips the firmware query.
            unbindButton.setText("删除设备");
            editNameItem.setVisibility(View.VISIBLE);
            unbindButton.setOnClickListener(new DeviceSettingFClickListener(this));
        }

    }

    @Override
	protected void onStart() {
		super.onStart();
		refreshViews();

	}

	/**
	 * feed_id is parsed to a long, so text that is not a number throws NumberFormatException
	 * before anything is posted; is_delete_data is sent as text.
	 */
	private void unbindHealthDevices(String feed_id, String is_dalete_data) {
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("feed_id", Long.parseLong(feed_id));
		params.put("is_delete_data",is_dalete_data);
		HttpUtils.post("https://gateway.example/f/service/unbindHealthDevices", HttpUtils.buildParams(params), new UnbindHealthCallback(this));
	}

   /**
    * The second argument is sent under the key "force".
    */
   final void unbindDevice(String feed_id, String is_dalete_data) {
        Map<String, Object> params=new HashMap<String, Object>();
        params.put("feed_id", Long.parseLong(feed_id));
        params.put("force", is_dalete_data);
        HttpUtils.post(ApiUrls.unbindDeviceUrl, HttpUtils.buildParams(params), new UnbindDeviceCallback(this));
    }


}
