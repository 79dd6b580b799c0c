/*
 * Settings screen that loads the account's storage usage and lets the user set Wi-Fi-only
 * transfer, the download folder and photo cloud-album sync. onCreate posts a space query whose
 * callbacks fill a text line and a progress bar, then restores the photo checkbox from the cached
 * "is_photo_sync" preference before getUserStatus asks the server for the current value. A photo
 * click runs onClick, then checkIsCreateCloudAlbum, then either setUserSettingStatus or
 * createCloudAlbum. On success those save "is_photo_sync" and may start HttpTransmissionService
 * with an open or close album action. Network callbacks pass all view changes to postToUiHandler,
 * and failures put the checkbox back.
 */
package com.weltetia.cloud.jbox.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.utils.PreferenceUtil;
import com.weltetia.cloud.jbox.constant.CommonConstant;
import com.weltetia.cloud.jbox.domain.CacheInstance;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.CommonHttpUtils;
import com.weltetia.cloud.jbox.http.HttpCallBackListenerImpl;
import com.weltetia.cloud.jbox.http.HttpTransmissionService;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.FileUtils;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.weltetia.cloud.jbox.utils.NetUtils;
import com.weltetia.cloud.jbox.utils.SizeUtils;
import com.weltetia.cloud.jbox.utils.StatisticsReportUtil;
import com.weltetia.cloud.jbox.utils.UserUtils;
import com.weltetia.cloud.jbox.view.GuidePageAlbumSettingDialog;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SettingActivity extends JDBaseActivity implements View.OnClickListener {

    private static final String TAG = "SettingActivity";
    /**
     * Codes sent as the "type" field of setting requests; only USER_FILE_TYPE_PHOTO is ever passed
     * by this class, while MUSIC and BOOK are handled only in setUserSettingStatus's preference
     * switch.
     */
    private static final int USER_FILE_TYPE_MUSIC = -2;
    private static final int USER_FILE_TYPE_BOOK = -3;
    private static final int USER_FILE_TYPE_PHOTO = -4;

    /**
     * Account quota and usage in bytes, -1 until the space query's onEnd overwrites them with the
     * unboxed response values.
     */
    long maxSize = -1;
    long useSize = -1;
    ProgressBar progressBar = null;

    private TextView title = null;

    TextView userSpaceSize = null;

    private RelativeLayout downloadpath = null;
    /**
     * 下载路径描述文本
     */
    private TextView downloadpath_text = null;
    private CheckBox wifiCheckbox = null;

    private ImageView back = null;

    CheckBox photoCheckbox = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        userSpaceSize = (TextView) findViewById(R.id.user_space_size);
        // 查询用户空间使用情况
        JSONObject spaceJsonObject = new JSONObject();
        // Queries storage usage with an empty JSON body; onStart shows a loading text, onEnd
        // formats used and free bytes and sets the bar, onError shows a failure text plus a toast.
        CommonHttpUtils.post("https://gateway.example" + CommonConstant.URI_SPACE_SIZE, spaceJsonObject, new HttpCallBackListenerImpl() {
            @Override
            public void onStart(String operation) {
                postToUiHandler(new Runnable() {
                    @Override
                    public void run() {
                        userSpaceSize.setText("正在加载数据，请稍等...");
                    }
                });
                super.onStart(operation);
            }

            @Override
            public void onEnd(JSONObjectProxy response) {
                // getLongOrNull yields a Long that is unboxed into the primitive fields here,
                // before the UI runnable reads them.
                maxSize = response.getLongOrNull("spaceMaxSize");
                useSize = response.getLongOrNull("spaceUseSize");
                postToUiHandler(new Runnable() {

                    @Override
                    public void run() {
                        String use = SizeUtils.changByteSizeToString(useSize);
                        // Free space is derived as quota minus usage, e.g. 1000 MB max and 250 MB
                        // used shows 750 MB free.
                        String free = SizeUtils.changByteSizeToString(maxSize - useSize);
                        userSpaceSize.setText(getString(R.string.used) + use + getString(R.string.free_space) + free);

                        progressBar.setVisibility(View.VISIBLE);
                        // percents is usage in tenths of a percent, so percents / 10 is the
                        // percentage as a float; a share strictly between 0 and 1 percent is
                        // forced to 1 so a tiny but nonzero usage still shows on the bar. Example:
                        // 3 MB of 1000 MB gives percents 3.0, 0.3 percent, progress 1, whereas the
                        // integer formula below would give 0; 250 MB of 1000 MB gives 25.
                        float percents = 1000f * useSize / maxSize;
                        if ((percents / 10 > 0) && (percents / 10 < 1)) {
                            progressBar.setProgress(1);
                        } else {
                            // Long integer division truncates, so 999 of 1000 bytes gives 99.
                            progressBar.setProgress((int) (100 * useSize / maxSize));
                        }
                    }
                });
            }

            @Override
            public void onError(int errCode, final String message) {
                postToUiHandler(new Runnable() {

                    @Override
                    public void run() {
                        userSpaceSize.setText("加载失败,请检查网络");
                        Toast.makeText(SettingActivity.this, "加载用户使用容量失败，请检查网络", Toast.LENGTH_LONG).show();
                    }
                });
                super.onError(errCode, message);
            }

        }, refreshViewToken);

        back = (ImageView) findViewById(R.id.iv_left);
        title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.setting);
        downloadpath = (RelativeLayout) findViewById(R.id.downloadpath);
        downloadpath.setOnClickListener(this);
        photoCheckbox = (CheckBox) findViewById(R.id.photo_checkbox);
        photoCheckbox.setOnClickListener(this);
        downloadpath_text = (TextView) findViewById(R.id.downloadpath_text);
        wifiCheckbox = (CheckBox) findViewById(R.id.wifi_checkbox);
        // The Wi-Fi-only flag is kept by UserUtils; onClick writes it back each time the box is
        // toggled.
        boolean isTransferThroughWifi = UserUtils.getWIFIDownloadAndUpload();
        wifiCheckbox.setChecked(isTransferThroughWifi);
        wifiCheckbox.setOnClickListener(this);

        back.setOnClickListener(this);

        // -4 is USER_FILE_TYPE_PHOTO, the only type getUserSettingStatus acts on.
        getUserSettingStatus(-4);
    }

    /**
     * Asks the server how many cloud photo albums exist for this device's UUID. If totalCount is
     * above zero only the sync status is changed; otherwise an album is created, which enables
     * sync whatever status was requested. status is the checkbox state after the click, so the
     * error path's !status restores the state from before the click.
     */
    private void checkIsCreateCloudAlbum(final int type, final boolean status) {
        JLog.d(TAG, "checkIsCreateCloudAlbum() uuId=" + StatisticsReportUtil.readDeviceUUID());
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("uuId", StatisticsReportUtil.readDeviceUUID());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        CommonHttpUtils.post("https://cloudbox.example//s2c/getCloudPhoto.html", requestJson, new HttpCallBackListenerImpl() {

            @Override
            public void onEnd(JSONObjectProxy response) {
                // A missing totalCount gives null and takes the create branch, the same as a count
                // of zero.
                Integer count = response.getIntOrNull("totalCount");
                JLog.d(TAG, "checkIsCreateCloudAlbum() count = " + count);
                if (count != null && count > 0) {
                    setUserSettingStatus(type, status);
                } else {
                    createCloudAlbum();
                }
            }

            @Override
            public void onError(int errorcode, String info) {
                JLog.d(TAG, "checkIsCreateCloudAlbum() error");
                postToUiHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (photoCheckbox != null) {
                            photoCheckbox.setChecked(!status);
                        }
                    }
                });
            }

            // Empty override, so nothing is shown while this request runs.
            @Override
            public void onStart(String operation) {
            }

        }, refreshViewToken);
    }

    /**
     * Creates the device's cloud album under parentId -1, named from the device model plus a
     * localized suffix. Success turns photo sync on, and failure unchecks the box after showing
     * the server's message.
     */
    final void createCloudAlbum() {
        JLog.d("SettingActivity", "createCloudAlbum() ");
        JSONObject jBoxRequest = new JSONObject();
        try {
            jBoxRequest.put("parentId", -1);
            jBoxRequest.put("fileName", StatisticsReportUtil.getDeviceModel() + getString(R.string.cloud_album_name));
            jBoxRequest.put("uuId", StatisticsReportUtil.readDeviceUUID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonHttpUtils.post("https://gateway.example" + CommonConstant.URI_SAVE_CLOUD_PHOTODIR, jBoxRequest, new HttpCallBackListenerImpl() {

            @Override
            public void onEnd(final JSONObjectProxy response) {
                JLog.d(TAG, "createCloudAlbum() success");
                postToUiHandler(new Runnable() {
                    @Override
                    public void run() {
                        showToast("已启用");
                        // Clearing the per-user "_photo" flag makes later photo-checkbox clicks
                        // skip the guide dialog and go to checkIsCreateCloudAlbum.
                        savePreference("is_photo_sync", true);
                        savePreference((String) PreferenceUtil.getValue(SettingActivity.this, "pref_user", "user_name", "") + "_photo", false);
                        CacheInstance.setNeedRefresh(JDFile.getReallyRootID());
                        if (photoCheckbox != null) {
                            photoCheckbox.setChecked(true);
                        }

                        // The new album, tagged with this user and device, is appended to the
                        // shared cloudAlbums list only when that list exists. A JSONException from
                        // either put skips the service start below, because both sit in the same
                        // try.
                        try {
                            if (HttpTransmissionService.cloudAlbums != null) {
                                response.put("userId", UserUtils.getUserPin());
                                response.put("uuId", StatisticsReportUtil.readDeviceUUID());
                                HttpTransmissionService.cloudAlbums.add(response);
                            }

                            Intent intent = new Intent();
                            // The service receives the new album's "fileId" together with the same
                            // "_open_album_success" action that setUserSettingStatus sends on a
                            // successful enable.
                            intent.putExtra("album_id", response.getLongOrNull("fileId"));
                            intent.setClass(SettingActivity.this, HttpTransmissionService.class);
                            intent.setAction("_open_album_success");
                            startService(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void onError(int errorcode, final String info) {
                JLog.d(TAG, "createCloudAlbum() error");
                postToUiHandler(new Runnable() {
                    @Override
                    public void run() {
                        showToast(info);
                        if (photoCheckbox != null) {
                            photoCheckbox.setChecked(false);
                        }
                    }
                });
            }

            @Override
            public void onStart(String operation) {
            }

        }, refreshViewToken);
    }

    /**
     * Shows the locally cached photo-sync state at once, then asks the server, whose answer may
     * overwrite it; other types are ignored.
     */
    private void getUserSettingStatus(final int type) {
        if (type == USER_FILE_TYPE_PHOTO) {
            boolean status = getBooleanPreference("is_photo_sync", false);
            photoCheckbox.setChecked(status);
            getUserStatus(USER_FILE_TYPE_PHOTO);
        }
    }

    /**
     * Sends the requested on/off status for one setting type, adding the device UUID only for
     * photos. The reply's "success" flag decides what the checkbox finally shows and whether
     * HttpTransmissionService is told.
     */
    final void setUserSettingStatus(final int type, final boolean status) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("type", type);
            requestJson.put("status", status);
            if (USER_FILE_TYPE_PHOTO == type) {
                requestJson.put("uuId", StatisticsReportUtil.readDeviceUUID());
            }
        } catch (JSONException m) {
            if (JLog.E) {
                m.printStackTrace();
            }
            JLog.e(TAG, "");
        }

        // Only the photo type has a checkbox on this screen; for the other types it is null and
        // the UI runnables skip it.
        final CheckBox checkBox;
        switch (type) {
            case USER_FILE_TYPE_PHOTO:
                checkBox = photoCheckbox;
                break;
            default:
                checkBox = null;
                break;
        }

        CommonHttpUtils.post("https://gateway.example" + CommonConstant.URI_SET_USER_SETTING_STATUS, requestJson,
                new HttpCallBackListenerImpl() {
                    @Override
                    public void onEnd(JSONObjectProxy response) {
                        // The matching preference below is written with the requested status
                        // before statusp is looked at.
                        final boolean statusp = response.optBoolean("success");
                        String name = "类型错误";
                        switch (type) {
                            case USER_FILE_TYPE_MUSIC:
                                savePreference((String) PreferenceUtil.getValue(SettingActivity.this, "pref_user", "user_name", "") + "_music", status);
                                name = getString(R.string.my_emusic);
                                break;
                            case USER_FILE_TYPE_BOOK:
                                savePreference((String) PreferenceUtil.getValue(SettingActivity.this, "pref_user", "user_name", "") + "_ebook", status);
                                name = getString(R.string.my_ebook);
                                break;
                            case USER_FILE_TYPE_PHOTO:
                                savePreference("is_photo_sync", status);
                                name = getString(R.string.cloud_gallery);
                                break;
                            default:
                                break;
                        }
                        // The toast wording follows the requested action, not the server result.
                        final String action = status ? "打开" : "关闭";
                        String result = statusp ? "成功" : "失败";
                        JLog.i(TAG, action + name + result);

                        postToUiHandler(new Runnable() {
                            @Override
                            public void run() {
                                if (action.equals("打开")) {
                                    showToast("已启用");
                                } else {
                                    showToast("已关闭");
                                }
                                if (checkBox != null) {
                                    // Shows the requested state when the server succeeded and the
                                    // opposite state otherwise. Example: enable requested (true)
                                    // with success false gives false, unchecked; disable requested
                                    // (false) with success false gives true, so the box goes back
                                    // to checked.
                                    checkBox.setChecked((status == statusp));
                                }
                            }
                        });

                        // Only a successful photo change notifies the transfer service, with an
                        // open or close action matching the requested status and the album id from
                        // "fileId".
                        if (statusp && USER_FILE_TYPE_PHOTO == type) {
                            Intent intent = new Intent();
                            intent.putExtra("album_id", response.getLongOrNull("fileId"));
                            intent.setClass(SettingActivity.this, HttpTransmissionService.class);
                            if (status) {
                                intent.setAction("_open_album_success");
                            } else {
                                intent.setAction("_close_album_success");
                            }
                            startService(intent);
                        }
                    }

                    @Override
                    public void onError(int errorcode, final String info) {
                        // A failed request shows the server message and puts the box back to the
                        // state before the click.
                        postToUiHandler(new Runnable() {
                            @Override
                            public void run() {
                                showToast(info);
                                if (checkBox != null) {
                                    checkBox.setChecked(!status);
                                }
                            }
                        });
                    }
                }, refreshViewToken);
    }

    /**
     * Fetches this device's sync status for the given type and stores it as "is_photo_sync"
     * whatever the type, then mirrors it on the photo checkbox. It passes -1L as the last
     * argument, where the other requests pass refreshViewToken.
     */
    public void getUserStatus(final int type) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("type", type);
            requestJson.put("uuId", StatisticsReportUtil.readDeviceUUID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CommonHttpUtils.post("https://cloudbox.example//s2c/getUserSettingStatus.html", requestJson,
                new HttpCallBackListenerImpl() {
                    @Override
                    public void onEnd(JSONObjectProxy response) {
                        final boolean status = response.optBoolean("status");
                        savePreference("is_photo_sync", status);
                        postToUiHandler(new Runnable() {
                            @Override
                            public void run() {
                                photoCheckbox.setChecked(status);
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        JLog.v(TAG, errorMessage);
                        // For the photo type, error codes 200 and 207 are treated as sync being
                        // off: the preference and checkbox are cleared. Other errors are only
                        // logged.
                        if (type == USER_FILE_TYPE_PHOTO && (200 == errorCode || 207 == errorCode)) {
                            savePreference("is_photo_sync", false);
                            postToUiHandler(new Runnable() {
                                @Override
                                public void run() {
                                    photoCheckbox.setChecked(false);
                                }
                            });
                        }
                    }
                }, -1L);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (JLog.D) {
            JLog.d(TAG, "onStart");
        }
        // Runs on every start, so the label also refreshes after returning from
        // SDCardPathActivity.
        if (FileUtils.hasSDCard()) {
            String path = getStringPreference("download_path",
                    FileUtils.getDefaultFilePath());
            // Drops the first path segment for display: "/storage/emulated/0/Download" gives
            // substring(1).indexOf("/") = 7, so substring(9) is "emulated/0/Download".
            int position = path.substring(1).indexOf("/");
            String subPath = path.substring(position + 2);
            downloadpath_text.setText(subPath);
        } else {
            downloadpath_text.setText("未检测到存储卡");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            // A CheckBox toggles itself before this listener runs, so isChecked() here is already
            // the new state the user asked for.
            case R.id.photo_checkbox:
                if (!NetUtils.checkNetWork()) {
                    showToast("自动备份失败，请查看网络连接");
                    break;
                }
                MobJaAgentProxy.onEvent(this, "PHOTO_CHECKBOX");
                // This per-user "_photo" flag defaults to true; in this class only createCloudAlbum
                // clears it. Until it is false, clicking the box only unchecks it and shows the
                // guide dialog instead of contacting the server.
                if (this.getBooleanPreference((String) PreferenceUtil.getValue(this, "pref_user", "user_name", "") + "_photo", true)) {
                    photoCheckbox.setChecked(false);
                    GuidePageAlbumSettingDialog guidePageAlbumSettingDialog = new GuidePageAlbumSettingDialog(this);
                    // When the guide dialog's button is pressed, the box is re-checked only if the
                    // per-user "_photo" flag has been cleared by then.
                    guidePageAlbumSettingDialog.setOnGuidePageAlbumButtonClickListener(new GuidePageAlbumSettingDialog.OnGuidePageAlbumButtonClickListener() {
                        @Override
                        public void onGuidePageAlbumButtonClick() {
                            boolean isEnable = getBooleanPreference((String) PreferenceUtil.getValue(SettingActivity.this, "pref_user", "user_name", "") + "_photo", true);
                            if (!isEnable) {
                                photoCheckbox.setChecked(true);
                            }
                        }
                    });
                    guidePageAlbumSettingDialog.show();
                } else {
                    // 检查是否有云相册，没有则创建，有则修改状态
                    checkIsCreateCloudAlbum(USER_FILE_TYPE_PHOTO, photoCheckbox.isChecked());
                }
                break;
            case R.id.downloadpath:
                if (!FileUtils.hasSDCard()) {
                    showToast("请检查SD卡是否安装");
                    break;
                }
                // Opens the folder picker at the SD card root; the chosen path is read back from
                // the "download_path" preference in onStart.
                Intent intent = new Intent(SettingActivity.this, SDCardPathActivity.class);
                intent.putExtra("file", FileUtils.getSDCardFile());
                startActivity(intent);
                break;
            case R.id.wifi_checkbox:
                MobJaAgentProxy.onEvent(this, "WIFI_CHECKBOX");
                SharedPreferences.Editor e = getAppPreferences().edit();
                // Saves the box's already-toggled state through UserUtils, which onCreate reads
                // back to set the box.
                UserUtils.saveWIFIDownloadAndUpload(wifiCheckbox.isChecked());
                if (wifiCheckbox.isChecked()) {
                    showToast("已启用");
                } else {
                    showToast("已关闭");
                }
                if (JLog.D) {
                    JLog.e(TAG, " SHARE_PREFERENCE_IS_ONLY_WIFI = " + wifiCheckbox.isChecked());
                }
                e.commit();
                break;
            default:
                break;
        }
    }

    /**
     * The lifecycle overrides below only log when debug logging is on, beyond calling the base
     * class.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (JLog.D) {
            JLog.d(TAG, "onPause");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (JLog.D) {
            JLog.d(TAG, "onStop");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (JLog.D) {
            JLog.d(TAG, "onResume");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (JLog.D) {
            JLog.d(TAG, "onDestroy");
        }
    }


    /**
     * Logs and returns false on every call.
     */
    @Override
    public boolean onBack() {
        if (JLog.D) {
            JLog.d(TAG, "onBack");
        }
        return false;
    }

}
