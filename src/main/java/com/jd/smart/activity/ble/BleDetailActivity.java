/*
 * Shows a Bluetooth LE device's detail page in a WebView and relays data between that page and the
 * device link inherited from BleLinkActivity. On creation it draws a cached device Result if one
 * exists, then requests fresh details for feedId over the network. Commands from the page come in
 * through the JavaScript bridge and its Handler. They are matched to the Result's streams, encoded
 * as TLVs, split into packets and written to the device. TLV lists from the device are turned back
 * into stream values and then answered to the page's pending request, pushed into the page as a
 * JavaScript call, or saved and synced. Shared state ties this together: result stays null until
 * the cache or the server supplies one, and most device paths do nothing while it is null. lastUrl
 * suppresses repeated WebView loads, and bleTime is a one-shot device timestamp.
 */
package com.jd.smart.activity.ble;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jd.smart.R;
import com.jd.smart.activity.DeviceSettingActivity;
import com.jd.smart.activity.adddevice.AppendDeviceActivity;
import com.jd.smart.ble.BleCommandBuilder;
import com.jd.smart.ble.BleUploadUtil;
import com.jd.smart.ble.BleUtils;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.dynamiclayout.view.html.BleBridgeHandler;
import com.jd.smart.dynamiclayout.view.html.WebViewJavascriptBridge;
import android.util.Base64;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.ble.BleCell;
import com.jd.smart.model.ble.BleCommand;
import com.jd.smart.model.ble.BleData;
import com.jd.smart.model.ble.BleStream;
import com.jd.smart.model.ble.BleTLV;
import com.jd.smart.model.dev.Stream;
import com.jd.smart.model.dev.circletask.Result;
import com.jd.smart.model.health.OwnerMsgModel;
import com.jd.smart.utils.AesKeyUtil;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.utils.ActivityStackManager;
import com.jd.smart.utils.FileUtils2;
import com.jd.smart.utils.HexUtils;
import com.jd.smart.utils.NetworkUtils;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.SerializedPrefUtil;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.xtremeprog.sdk.ble.u;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BleDetailActivity extends BleLinkActivity implements View.OnClickListener {

    ImageView leftButton;
    RelativeLayout rightButton;
    private TextView titleView, statusView;
    private WebView webView;

    private LinearLayout mainLayout; // root view
    private RelativeLayout titleLayout; // title view

    private WebViewJavascriptBridge jsBridge;
    /**
     * Only while this is true does onConnectionState push a changed connection state into the
     * page.
     */
    boolean statusListening;

    /**
     * The last URL handed to the WebView; loadUrl drops any call whose URL equals it, including
     * javascript: calls.
     */
    private String lastUrl;

    /**
     * Parsed device details: device, product, stream table and H5 info. Null until refreshUI
     * parses a cached or server JSON, and onTlvList, sendBleCommand and the settings button all do
     * nothing while it is null.
     */
    private Result result;
    // 本地缓存
    private File cacheDir;
    /**
     * Built from the user pin, feedId and the details URL; the cache file name is the
     * AesKeyUtil.encrypt form of this key, so one user and device always map to the same file.
     */
    private String cacheKey;
    boolean cacheLoaded;
    // the first page load of the web page has finished; pageInitData is then handed to it
    boolean firstPageFinished;
    /**
     * The JSON most recently passed to refreshUI, kept so it can be handed to the page once the
     * page has loaded.
     */
    String pageInitData;
    String h5Url;
    /**
     * Device time in seconds taken from a tag 0xFEFA TLV; zero means none. currentTimeString uses
     * it once and then resets it.
     */
    private int bleTime = 0;

    private String cellSource = "self"; // 事件来源

    /**
     * Passed to BleBridgeHandler so bridge calls can post back to this activity; sendResponse
     * removes any queued message with what 404 from it.
     */
    private Handler bridgeHandler = new BleDetailHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_ble_link);

        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        titleLayout = (RelativeLayout) findViewById(R.id.main_title);

        leftButton = (ImageView) findViewById(R.id.iv_left);
        leftButton.setOnClickListener(this);

        rightButton = (RelativeLayout) findViewById(R.id.iv_right);
        rightButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);
        statusView = (TextView) findViewById(R.id.tv_status);

        webView = (WebView) findViewById(R.id.webView);
        logView = (TextView) findViewById(R.id.tv_log);
        logScroll = (ScrollView) findViewById(R.id.scroll_view);

        titleView.setText("设备详情");
        statusView.setText("未连接");

        // Order matters. The WebView is configured before the bridge attaches to it. initCacheInfo
        // sets cacheDir and cacheKey before loadLocalCache reads them, so a cached Result is drawn
        // before the network request in loadDetails returns.
        initWebView();
        initJsBridge();
        initCacheInfo();
        loadLocalCache();
        // The cached draw and the network reply both go through the same Result replacement, so
        // the later one wins.
        loadDetails();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the page becomes visible, stored cells for feedId are synced, but only when a
        // network is available.
        stopBleSync();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                exitPage();
                break;
            case R.id.iv_right:
                if (result == null) break; // details not loaded (device gone, no network): nothing to set up yet
                MobJaAgentProxy.onEvent(activity, "JDweilink_201506253|66");
                Intent intent = new Intent(activity, DeviceSettingActivity.class);
                intent.putExtra("feed_id", result.getDevice().getFeed_id());
                intent.putExtra("img_url", result.getProduct().getP_img_url());
                intent.putExtra("name", result.getDevice().getDevice_name());
                intent.putExtra("device_id", result.getDevice().getDevice_id());
                intent.putExtra("product_id", result.getProduct().getProduct_id());
                intent.putExtra("product_uuid", result.getProduct().getProduct_uuid());
                intent.putExtra("isHealth", true);
                // The connection state value comes from the BLE object when one exists; otherwise
                // 3 is passed.
                intent.putExtra("bleStatus", ble != null ? ble.d() : 3);
                String deviceName = result.getDevice().getDevice_name();
                if(!TextUtils.isEmpty(deviceName)) {
                    intent.putExtra("device_name", deviceName);
                }
                // Request code 100 is the one onActivityResult handles; result 102 closes this
                // page and 111 carries a new name.
                startPageForResult(intent, 100);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                switch (resultCode) {
                    case 102:
                        // The settings page returned 102, so this detail page is closed as well.
                        finish();
                        break;
                    case 111:
                        // The new name comes back in the "rename" extra and updates both the title
                        // and the cached Result.
                        String newName = data.getStringExtra("rename");
                        titleView.setText(newName);
                        if(result != null) {
                            result.getDevice().setDevice_name(newName);
                            // Writing the cache means the next launch's cached draw already shows
                            // the renamed device.
                            saveResult(result);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, and exitPage then also finishes any AppendDeviceActivity
        // still on the managed stack.
        super.onBackPressed();
        exitPage();
    }

    @Override
    protected void onTlvList(int type, List<BleTLV> tlvs) {
        JdLog.logAndPersist(pageName, "onReceiveBleValue() --> type = " + type);
        // Tags can only be mapped to stream ids through result's stream table, so device data is
        // ignored until details are loaded.
        if(tlvs != null && result != null) {
            if(type == 17) {
                // 回传的数据
                List<BleStream> bleStreams = parseTlvToStreams(tlvs, result.getStreams());
                // parseTlvToStreams runs first because it may set bleTime from a 0xFEFA TLV, which
                // currentTimeString then uses as this cell's timestamp.
                BleCell cell = new BleCell(cellSource, currentTimeString(), bleStreams);
                try {
                    String bleDataJson = new Gson().toJson(new BleData(cell));
                    JSONObject dataObj = new JSONObject(bleDataJson);
                    JSONObject responseObj = new JSONObject();
                    // Status 0 with a result object is the success shape; buildErrorJson produces
                    // the matching failure shape with status 1.
                    responseObj.put("status", 0);
                    responseObj.put("result", dataObj);
                    // 回调网络请求接口
                    sendResponse(responseObj.toString());

                    JdLog.logAndPersist(pageName, "type = " + type + " responseJson = " + responseObj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if(type == 19) {
                // 下发控制命令结果
                String responseJson = buildControlResult(tlvs, result.getStreams());
                JdLog.logAndPersist(pageName, "type = " + type + " responseJson = " + responseJson);
                sendResponse(responseJson);
            } else if(type == 5 || type == 21) {
                // 上报的数据，交给页面处理
                List<BleStream> bleStreams = parseTlvToStreams(tlvs, result.getStreams());
                BleCell cell = new BleCell(cellSource, currentTimeString(), bleStreams);
                String bleDataJson = new Gson().toJson(new BleData(cell));
                if(!TextUtils.isEmpty(bleDataJson)) {
                    JdLog.logAndPersist(pageName, "bleDataJson = " + bleDataJson);
                    // loadUrl skips a URL equal to the last one loaded, so two identical
                    // consecutive reports reach the page only once.
                    loadUrl(String.format("javascript:onBleReceive(%s);", bleDataJson));
                }
                // Both 5 and 21 reach the page, but only 21 is also stored as a cell and synced
                // immediately.
                if(type == 21) {
                    // 保存数据并同步
                    sendCell(cell);
                    stopBleSync();
                }
            }
        }
    }

    @Override
    protected void onConnectionState(String action, String deviceAddr, int connStatus) {
        if(!TextUtils.isEmpty(deviceAddr)) {
            statusView.setText(deviceAddr);
        }
        // A state is reported only when it differs from the previous one. connectStatus is updated
        // even while not listening, so once listening starts only later transitions are reported.
        if(statusListening && this.connectStatus != connStatus) {
            reportBleStatus(connStatus);
        }
        this.connectStatus = connStatus;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // remove webview
        if (webView != null) {
            // Child views are removed before destroy so the WebView is torn down empty after the
            // activity itself is destroyed.
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * Posts feed_id to the streams and H5 info endpoint and lets BleDetailResponseHandler handle
     * the reply. With an empty feedId only a log line is written, and the page keeps whatever the
     * cache drew.
     */
    public void loadDetails() {
        if (TextUtils.isEmpty(feedId)) {
            JdLog.logAndPersist(pageName, "mFeedId is empty!!!");
        } else {
            // 获取设备详情
            JdLog.logAndPersist(pageName, "getHealthDetails() --> mFeedId = " + feedId);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("feed_id", feedId);
            HttpUtils.post(ApiUrls.getStreamsAndH5InfoUrl, HttpUtils.buildParams(params), new BleDetailResponseHandler(this));
        }
    }

    /**
     * 构造错误时的json
     *
     * @param code 错误id
     * @param msg  错误信息
     */
    String buildErrorJson(String code, String msg) {
        // An empty string is returned if building the JSON throws. Otherwise the shape is status 1
        // plus an error object holding errorCode and errorInfo, for example code "" with message
        // 控制失败.
        String errorJson = "";
        try {
            JSONObject errorObj = new JSONObject();
            errorObj.put("errorCode", code);
            errorObj.put("errorInfo", msg);
            JSONObject json = new JSONObject();
            json.put("status", 1);
            json.put("error", errorObj);
            errorJson = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JdLog.logAndPersist(pageName, "getErrorJson errorJson = " + errorJson);
        return errorJson;
    }

    private String currentTimeString() {
        String date;
        // bleTime is seconds, so it is multiplied as a long. In int arithmetic, 1,500,000,000 s ×
        // 1000 would overflow past 2,147,483,647.
        if(bleTime > 0) {
            // 使用设备通知的时间
            long time = bleTime * 1000L;
            date = DateUtils.formatDate("yyyy-MM-dd'T'HH:mm:ssZ", new Date(time));
            // Reset so a device time stamps only the next cell; later cells use phone time until
            // another 0xFEFA TLV arrives.
            bleTime = 0;
        } else {
            // 使用手机当前的时间
            date = DateUtils.formatDate("yyyy-MM-dd'T'HH:mm:ssZ", new Date());
        }
        return date;
    }

    /**
     * Parses command as a JSON array of BleCommand. Each command is matched to the first stream
     * with the same stream_id, and that stream's tag_id becomes the TLV tag. Int streams take
     * their bytes from u.a with the parsed current_value in little-endian order, and string
     * streams from u.c over the text bytes. Other ptypes add nothing. A parse error drops only
     * that command, and the TLV order follows the command order.
     */
    private List<BleTLV> toTlvList(String command, List<Stream> streamList) {
        List<BleTLV> tlvs = new ArrayList<BleTLV>();
        if(!TextUtils.isEmpty(command) && streamList != null) {
            Type listType = new BleDetailCommandListTypeToken(this).getType();
            List<BleCommand> commands = new Gson().fromJson(command, listType);
            if(commands != null) {
                for(BleCommand bleCommand : commands) {
                    JdLog.logAndPersist(pageName, "bleCommand = " + bleCommand.toString());
                    for(Stream stream : streamList) {
                        JdLog.logAndPersist(pageName, "stream = " + stream.toString());
                        if(bleCommand.getStream_id().equals(stream.getStream_id())) {
                            if("int".equals(stream.getPtype())) {
                                try {
                                    int tag = Integer.valueOf(stream.getTag_id());
                                    byte[] value = u.a(Integer.valueOf(bleCommand.getCurrent_value()).intValue(), ByteOrder.LITTLE_ENDIAN);
                                    tlvs.add(new BleTLV(tag, value.length, value));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if("string".equals(stream.getPtype())) {
                                try {
                                    int tag = Integer.valueOf(stream.getTag_id());
                                    byte[] value = u.c(bleCommand.getCurrent_value().getBytes());
                                    tlvs.add(new BleTLV(tag, value.length, value));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The search stops at the first matching stream even when its ptype
                            // produced no TLV.
                            break;
                        }
                    }
                }
            }
        }
        return tlvs;
    }

    /**
     * Each TLV tag is written as a decimal string and compared with a stream's tag_id; for example
     * tag 0x0101 matches only tag_id "257". Tags that match no stream are dropped. A matched
     * stream with an unknown ptype is still added, but without a value.
     */
    private List<BleStream> parseTlvToStreams(List<BleTLV> tlvs, List<Stream> streamList) {
        List<BleStream> streams = new ArrayList<BleStream>();
        if(tlvs != null && streamList != null) {
            for(BleTLV tlv : tlvs) {
                // A time TLV never becomes a stream value; it only sets bleTime for the cell that
                // currentTimeString stamps next.
                if(0xFEFA == tlv.getTag()) {
                    // 手环回传的时间
                    bleTime = u.a(tlv.getValue(), ByteOrder.LITTLE_ENDIAN);
                    continue;
                }
                String tag = String.valueOf(tlv.getTag());
                if(!TextUtils.isEmpty(tag)) {
                    for(Stream stream : streamList) {
                        if(tag.equals(stream.getTag_id())) {
                            BleStream bleStream = new BleStream();
                            bleStream.setStream_id(stream.getStream_id());
                            if("int".equals(stream.getPtype())) {
                                int value = u.a(tlv.getValue(), ByteOrder.LITTLE_ENDIAN);
                                bleStream.setValue(String.valueOf(value));
                            } else if("string".equals(stream.getPtype())) {
                                byte[] valueBytes = u.c(tlv.getValue());
                                String value = new String(valueBytes);
                                bleStream.setValue(value);
                            }
                            streams.add(bleStream);
                            break;
                        }
                    }
                }
            }
        }
        return streams;
    }

    /**
     * streamIds is a JSON object with a "streams" array, read by parseCommands. The ids gender,
     * age, height, user_id and time map to the fixed tags 0xFEFE down to 0xFEFA. When
     * current_value is empty, gender, age and height fall back to the stored owner profile and
     * time falls back to phone time, while user_id then adds nothing. Unknown ids are ignored.
     */
    private List<BleTLV> buildUserInfoTlvs(String streamIds) {
        List<BleTLV> tlvs = new ArrayList<BleTLV>();
        if(!TextUtils.isEmpty(streamIds)) {
            List<BleCommand> commands = parseCommands(streamIds);
            if(commands != null) {
                // The profile is read once for all commands; when it is absent, empty gender, age
                // and height values produce no TLV.
                OwnerMsgModel ownerMsgModel = (OwnerMsgModel) SerializedPrefUtil.getObject(this, "owner_msg", "owner_profile");
                for(BleCommand bleCommand : commands) {
                    JdLog.logAndPersist(pageName, "bleCommand = " + bleCommand.toString());
                    if("gender".equals(bleCommand.getStream_id())) {
                        try {
                            int tag = 0xFEFE;
                            byte[] value = null;
                            if(TextUtils.isEmpty(bleCommand.getCurrent_value())) {
                                if(ownerMsgModel != null) {
                                    value = u.c(ownerMsgModel.getSex().getBytes());
                                }
                            } else {
                                value = u.c(bleCommand.getCurrent_value().getBytes());
                            }
                            if(value != null) {
                                tlvs.add(new BleTLV(tag, value.length, value));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if("age".equals(bleCommand.getStream_id())) {
                        try {
                            int tag = 0xFEFD;
                            byte[] value = null;
                            if(TextUtils.isEmpty(bleCommand.getCurrent_value())) {
                                if(ownerMsgModel != null) {
                                    value = u.c(String.valueOf(ownerMsgModel.getAge()).getBytes());
                                }
                            } else {
                                value = u.c(bleCommand.getCurrent_value().getBytes());
                            }
                            if(value != null) {
                                tlvs.add(new BleTLV(tag, value.length, value));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if("height".equals(bleCommand.getStream_id())) {
                        try {
                            int tag = 0xFEFC;
                            byte[] value = null;
                            if(TextUtils.isEmpty(bleCommand.getCurrent_value())) {
                                if(ownerMsgModel != null) {
                                    value = u.c(ownerMsgModel.getHeight().getBytes());
                                }
                            } else {
                                value = u.c(bleCommand.getCurrent_value().getBytes());
                            }
                            if(value != null) {
                                tlvs.add(new BleTLV(tag, value.length, value));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if("user_id".equals(bleCommand.getStream_id())) {
                        try {
                            int tag = 0xFEFB;
                            byte[] value = null;
                            if(!TextUtils.isEmpty(bleCommand.getCurrent_value())) {
                                // Parsed as a short. A value such as "40000" is above 32767, so it
                                // throws, is caught and adds no TLV.
                                short id = Short.valueOf(bleCommand.getCurrent_value()).shortValue();
                                value = u.a(id, ByteOrder.LITTLE_ENDIAN);
                            }
                            if(value != null) {
                                tlvs.add(new BleTLV(tag, value.length, value));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if("time".equals(bleCommand.getStream_id())) {
                        try {
                            int tag = 0xFEFA;
                            byte[] value = null;
                            if(TextUtils.isEmpty(bleCommand.getCurrent_value())) {
                                // Current epoch seconds, cast to int, in the same 0xFEFA tag that
                                // parseTlvToStreams reads back into bleTime.
                                value = u.a((int)(System.currentTimeMillis() / 1000L), ByteOrder.LITTLE_ENDIAN);
                            } else {
                                value = u.a(Integer.valueOf(bleCommand.getCurrent_value()).intValue(), ByteOrder.LITTLE_ENDIAN);
                            }
                            if(value != null) {
                                tlvs.add(new BleTLV(tag, value.length, value));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return tlvs;
    }


    /**
     * Returns an empty list for empty input, malformed JSON or a missing "streams" key. Callers
     * therefore loop over nothing rather than receiving null in those cases.
     */
    private List<BleCommand> parseCommands(String command) {
        List<BleCommand> commands = new ArrayList<BleCommand>();
        if(!TextUtils.isEmpty(command)) {
            try {
                JSONObject jsonObj = new JSONObject(command);
                JSONArray streamsObj = jsonObj.optJSONArray("streams");
                if(streamsObj != null) {
                    Type listType = new BleDetailCommandTypeToken(this).getType();
                    commands = new Gson().fromJson(streamsObj.toString(), listType);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return commands;
    }

    /**
     * Type 1 queries stream states and type 3 writes values. Other types, or a null result, send
     * nothing.
     */
    void sendBleCommand(int type, String command) {
        JdLog.logAndPersist(pageName, "sendBleCommand()--> type = " + type + " command = " + command);
        if(result != null) {
            if(type == 1) {
                // The command string is passed on whole; sendStreamQuery extracts its "streams"
                // array itself.
                sendStreamQuery(type, command, result.getStreams());
            } else if(type == 3) {
                List<BleTLV> tlvs = toTlvList(command, result.getStreams());
                byte[] commandValue = BleUtils.encodeTlvs(type, tlvs);
                JdLog.logAndPersist(pageName, "ble command value = " + HexUtils.toHexString(commandValue));
                // The encoded frame may exceed one write, so it is split into packets and sent as
                // a list.
                sendBleValueList(BleUtils.splitPackets(commandValue));
            }
        }
    }

    /**
     * Unlike sendBleCommand, this does not need result, because the user-info tags are fixed
     * rather than looked up in the stream table.
     */
    void sendUserInfo(int type, String streamIds) {
        JdLog.logAndPersist(pageName, "sendUserInfo()--> type = " + type + " streams = " + streamIds);
        if(type == 3) {
            List<BleTLV> tlvs = buildUserInfoTlvs(streamIds);
            byte[] commandValue = BleUtils.encodeTlvs(type, tlvs);
            JdLog.logAndPersist(pageName, "ble command value = " + HexUtils.toHexString(commandValue));
            sendBleValueList(BleUtils.splitPackets(commandValue));
        }
    }

    private void sendStreamQuery(int type, String command, List<Stream> streamList) {
        if(!TextUtils.isEmpty(command) && streamList != null) {
            try {
                JSONObject jsonObj = new JSONObject(command);
                JSONArray streamsObj = jsonObj.optJSONArray("streams");
                // An absent or empty "streams" array means the page wants every state, so the
                // prebuilt getCmd03 frame is sent as a single value.
                if(streamsObj == null || streamsObj.length() == 0) {
                    JdLog.logAndPersist(pageName, "获取设备全部的最新状态");
                    sendBleValue(BleCommandBuilder.getCmd03());
                } else {
                    JdLog.logAndPersist(pageName, "获取设备指定Tag的最新状态");
                    List<BleCommand> bleCommands = parseCommands(command);
                    if(bleCommands != null) {
                        List<BleTLV> tlvs = new ArrayList<BleTLV>();
                        for(BleCommand bleCommand : bleCommands) {
                            JdLog.logAndPersist(pageName, "bleCommand = " + bleCommand.toString());
                            for(Stream stream : streamList) {
                                JdLog.logAndPersist(pageName, "stream = " + stream.toString());
                                if(bleCommand.getStream_id().equals(stream.getStream_id())) {
                                    try {
                                        int tag = Integer.valueOf(stream.getTag_id());
                                        // A query TLV carries only the tag with zero length,
                                        // naming the stream whose latest state is wanted.
                                        byte[] value = {};
                                        tlvs.add(new BleTLV(tag, value.length, value));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                            }
                        }
                        // The incoming type, 1 from sendBleCommand, is kept as the frame type.
                        byte[] commandValue = BleUtils.encodeTlvs(type, tlvs);
                        JdLog.logAndPersist(pageName, "ble command value = " + HexUtils.toHexString(commandValue));
                        sendBleValueList(BleUtils.splitPackets(commandValue));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JdLog.logAndPersist(pageName, "command is empty || streamList == null");
        }
    }

    private void sendCell(BleCell cell) {
        List<BleCell> cells = new ArrayList<BleCell>();
        cells.add(cell);
        uploadCells(cells);
    }

    private void uploadCells(List<BleCell> cells) {
        // Cells are only stored here; stopBleSync is what syncs them for feedId.
        BleUploadUtil.getInstance().saveCells(feedId, cells);
    }

    private boolean saveResult(Result result) {
        if(result == null) {
            return false;
        }
        String resultJson = new Gson().toJson(result);
        // Returns false when result is null or when writeCache could not write.
        return writeCache(resultJson);
    }

    /**
     * Counts TLVs whose tag matches a stream and whose value passed through u.a equals 0. Success
     * needs that count to equal the list size, so an unmatched tag counts as a failure. For
     * example, three TLVs with two zeros gives 2 ≠ 3, a failure. An empty list gives 0 == 0, a
     * success.
     */
    private String buildControlResult(List<BleTLV> tlvs, List<Stream> streamList) {
        String resultJson;
        if(tlvs != null && streamList != null) {
            int successNum = 0;
            for(BleTLV tlv : tlvs) {
                String tag = String.valueOf(tlv.getTag());
                if(!TextUtils.isEmpty(tag)) {
                    for(Stream stream : streamList) {
                        if(tag.equals(stream.getTag_id())) {
                            int value = u.a(tlv.getValue(), ByteOrder.LITTLE_ENDIAN);
                            if(value == 0) {
                                successNum++;
                            }
                            break;
                        }
                    }
                }
            }
            try {
                if(successNum == tlvs.size()) {
                    // 所有命令下发成功
                    JSONObject data = new JSONObject();
                    data.put("control_ret", "控制成功");
                    JSONObject json = new JSONObject();
                    json.put("status", 0);
                    json.put("result", data);
                    resultJson = json.toString();
                } else {
                    resultJson = buildErrorJson("", "控制失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                resultJson = buildErrorJson("", "控制失败");
            }
        } else {
            // Null TLVs or a missing stream table produce the same failure message as a failed
            // command.
            resultJson = buildErrorJson("", "控制失败");
        }
        return resultJson;
    }

    private void stopBleSync() {
        if(NetworkUtils.isNetworkAvailable(activity)) {
            // 有网络时同步数据
            BleUploadUtil.getInstance().syncCells(feedId);
        }
    }

    private void exitPage() {
        finish();
        ActivityStackManager manager = ActivityStackManager.getInstance();
        // The add-device activity is removed from the manager and finished together with this
        // page, so leaving details does not land back in it.
        Activity appendActivity = manager.findActivity(AppendDeviceActivity.class);
        if(appendActivity != null) {
            manager.removeActivity(appendActivity);
            appendActivity.finish();
        }
    }

    /**
     * 配置WebView
     */
    private void initWebView() {
        if (webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // setLayerType and removeJavascriptInterface exist only from Honeycomb on, hence
                // the version check.
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                // Removes these three named interfaces from the WebView so page script cannot
                // reach them; only the bridge set up in initJsBridge stays available.
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            }

            // 取消滚动条
            webView.setVerticalScrollBarEnabled(false);
            webView.getSettings().setDomStorageEnabled(true);
            String appCachePath = getApplicationContext().getCacheDir()
                    .getAbsolutePath();
            // The app cache and DOM storage let the H5 page keep its own data between loads;
            // LOAD_DEFAULT leaves cache freshness to HTTP headers.
            webView.getSettings().setAppCachePath(appCachePath);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }

    /**
     * 加载URL地址
     */
    private void loadUrl(String url) {
        JdLog.logAndPersist(pageName, "loadUrl() --> url = " + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String utlString = url;
        // Skips a URL equal to the last one. Reloading the same H5 page is suppressed, and so is a
        // repeated identical javascript: call.
        if(utlString.equals(lastUrl)) {
            return;
        }
        lastUrl = utlString;
        if (webView != null) {
            webView.loadUrl(utlString);
        }
    }

    /**
     * 设置js和java交互支持
     */
    private void initJsBridge() {
        BleBridgeHandler jsHandler = new BleBridgeHandler(feedId, this, bridgeHandler);
        // The bridge gets webView and jsHandler, so initWebView must have configured the WebView
        // before this runs.
        jsBridge = new WebViewJavascriptBridge(this, webView, jsHandler);
    }

    /**
     * 写入缓存
     */
    final boolean writeCache(String data) {
        // Named enoughSpace, but it only records whether the write finished without an
        // IOException. It is false when cacheDir or cacheKey is not set.
        boolean enoughSpace = false;
        if (cacheDir != null && !TextUtils.isEmpty(cacheKey)) {
            // Creates the ble subfolder on first write; the file is overwritten each time for the
            // same key.
            cacheDir.mkdirs();
            try {
                byte[] bytes = data.getBytes("UTF-8");
                // The JSON is stored as UTF-8 bytes in Base64 with flag 0, the DEFAULT mode;
                // loadLocalCache reverses this exactly.
                String encoded = Base64.encodeToString(bytes, 0);
                FileUtils2.writeFile(encoded, cacheDir.getAbsolutePath() + File.separator + AesKeyUtil.encrypt(cacheKey));
                enoughSpace = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return enoughSpace;
    }

    /**
     * construct cache info
     */
    private void initCacheInfo() {
        if (cacheDir == null) {
            // The cache folder is created under the app's private cache directory; writeCache
            // creates it on disk when needed.
            cacheDir = new File(getCacheDir().getPath(), "ble");
        }

        String pin = (String) PreferenceUtil.getValue(activity, "pref_user", "pin", "");
        // Including the pin keeps different users' cached details apart, and including feedId
        // keeps different devices apart.
        cacheKey = pin + feedId + ApiUrls.getStreamsAndH5InfoUrl;
    }

    /**
     * UI界面刷新
     */
    final void refreshUI(String resultJson) {
        if(TextUtils.isEmpty(resultJson)) {
            JdLog.logAndPersist(pageName, "resultJson is empty!!!");
            return;
        }

        JdLog.logAndPersist(pageName, "refreshUI() --> resultJson = " + resultJson);
        // A cached or server JSON replaces the whole Result. Matching the same H5 URL twice does
        // not reload the page, because of loadUrl.
        result = new Gson().fromJson(resultJson, Result.class);
        pageInitData = resultJson;
        if (result != null) {
            JdLog.logAndPersist(pageName, "mResult = " + result.toString());
            // The title shows the device name from each new Result, overwriting the default 设备详情.
            titleView.setText(result.getDevice().getDevice_name());
            if(result.getH5() != null) {
                h5Url = result.getH5().getUrl();
                loadUrl(h5Url);
            }
        } else {
            JdLog.logAndPersist(pageName, "mResult == null");
        }
    }

    /**
     * 页面第一次加载完成后把设备数据交给页面
     */
    final void onFirstPageFinished(String initData) {
        // An empty string sends nothing, so a page that finishes loading before any Result arrives
        // receives no initial data.
        if (!TextUtils.isEmpty(initData)) {
            sendResponse(initData);
        }
    }

    /**
     * 回调网络请求接口
     */
    final void sendResponse(String response) {
        if(listener != null) {
            // listener is where the page's pending request waits; without one, the response is
            // dropped but the queued message is still removed.
            listener.onStatus(response);
        }
        bridgeHandler.removeMessages(404);
    }

    /**
     * 上报手环状态
     */
    private void reportBleStatus(int state) {
        // Negative states are not reported. Otherwise the page receives onBleChange with
        // {"data":{"status":N}}.
        if(state >= 0) {
            try {
                JSONObject statusObj = new JSONObject();
                statusObj.put("status", state);
                JSONObject dataObj = new JSONObject();
                dataObj.put("data", statusObj);
                String statusJson = dataObj.toString();
                if (!TextUtils.isEmpty(statusJson)) {
                    loadUrl(String.format("javascript:onBleChange(%s);", statusJson));
                }
                JdLog.logAndPersist(pageName, " dataJson = " + statusJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载本地缓存
     */
    private boolean loadLocalCache() {
        // initCacheInfo must run first; without cacheDir and cacheKey nothing is read and false is
        // returned.
        if (cacheDir == null || TextUtils.isEmpty(cacheKey)) {
            JdLog.logAndPersist(pageName, "加载本地缓存 -- 不存在");
            return false;
        }
        try {
            String responseBody = FileUtils2.readFile(cacheDir.getAbsolutePath() + File.separator + AesKeyUtil.encrypt(cacheKey));
            String allData = responseBody;
            if (!TextUtils.isEmpty(responseBody)) {
                // Decoded with the same Base64 flag that writeCache used. An empty or unreadable
                // file leaves allData empty, so cacheLoaded stays false.
                allData = new String(Base64.decode(responseBody.getBytes("UTF-8"), 0));
            }

            JdLog.logAndPersist(pageName, "本地缓存 --> resultJson = " + allData);
            if (!TextUtils.isEmpty(allData)) {
                cacheLoaded = true;
                // Draws the cached Result immediately, and the network reply from loadDetails
                // later replaces it.
                refreshUI(allData);
            } else {
                cacheLoaded = false;
            }
        } catch (IOException e) {
            cacheLoaded = false;
            e.printStackTrace();
            JdLog.logAndPersist(pageName, "加载本地缓存 -- 失败");
        }
        return cacheLoaded;
    }
}
