/*
 * Drives a repeated lock-toggle test against one device and tallies sent and successful commands
 * and late replies. Pressing send sets state to SEND and posts handler message 1 or 2 based on
 * lastValue. The handler arms a timeout and calls sendCommand, which uses a ControlTask over the
 * LAN when isDeviceReady passes and an HTTP post otherwise. Replies come back through
 * parseControlResponse or parseNestedResponse, which count a success unless timedOut is set, store
 * the lock's new value and post the next message, so the loop keeps toggling until state returns
 * to PAUSE.
 */
package com.jd.smart.jdlink.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.dynamiclayout.view.html.WebViewJavascriptBridge;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.LanDevice;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.utils.LanDeviceCache;
import com.jd.smart.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendActivity extends Activity implements View.OnClickListener {

    // 发送次数控件
    private TextView sendCountView;
    // 成功次数控件
    private TextView successCountView;
    // 成功率控件
    private TextView successRateView;
    /**
     * Package-visible so ControlTask and SendResponseHandler can show the last measured response
     * time.
     */
    TextView responseTimeView;
    // 超时时间控件
    private EditText timeoutInput;
    // 开始按钮
    private Button sendButton;
    private Button resetButton;
    private ListView listView;

    private SendAdapter adapter;
    private List<String> contentList;

    // 发送次数
    int sentCount = 0;
    /**
     * Incremented only when a lock reply arrives while timedOut is still false.
     */
    private int successCount = 0;
    private float successRate = 0;
    // 超时时间
    int timeoutMs = 1000;

    /**
     * Last known lock value, "0" or "1"; it picks the next command after a failure or when sending
     * resumes, and starting at "0" makes the first command send value 1.
     */
    String lastValue = "0";

    String feedId;
    private String accessKey;
    private String scriptPath;

    /**
     * Reassigned by isDeviceReady on every sendCommand and read by sendControl.
     */
    LanDevice device;

    private String controlUrl;

    Handler handler = new SendActivityHandler(this);

    /**
     * 超时标记
     */
    boolean timedOut;

    /**
     * SEND keeps the loop running; PAUSE makes the handler ignore messages 1 and 2.
     */
    SendState state = SendState.PAUSE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity_send);

        sendCountView = (TextView) findViewById(R.id.tv_send_num);
        successCountView = (TextView) findViewById(R.id.tv_succeed_num);
        successRateView = (TextView) findViewById(R.id.tv_success_rate);
        responseTimeView = (TextView) findViewById(R.id.tv_response_time);
        timeoutInput = (EditText) findViewById(R.id.et_timeout);
        timeoutInput.setHint("请输入超时时间，默认：1000ms");
        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        resetButton = (Button) findViewById(R.id.btn_reset);
        resetButton.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list_view);

        contentList = new ArrayList<String>();
        adapter = new SendAdapter(this);
        adapter.setList(contentList);
        listView.setAdapter(adapter);
        // getExtras() must not be null: the activity has to be started with the feed_id,
        // mAccesskey and mScript_path extras, or onCreate throws.
        feedId = getIntent().getExtras().getString("feed_id");
        accessKey = getIntent().getExtras().getString(
                "mAccesskey");
        scriptPath = getIntent().getExtras().getString(
                "mScript_path");
    }

    @Override
    protected void onStart() {
        super.onStart();

        updateRate();
    }

    /**
     * Builds the command JSON: cmd is 4 without streams and 5 with them, plus the device as JSON,
     * its script and local key, and the streams under data.
     */
    private void sendControl(final WebViewJavascriptBridge.ResponseCallback callback,
                             JSONArray streamId) {
        JSONObject content = new JSONObject();
        JSONObject dataObj = new JSONObject();
        try {
            content.put("cmd", streamId == null ? 4 : 5);
            content.put("device", device.bean2Json());
            content.put("script", device.scriptPath);
            content.put("localkey", device.accesskey);
            if (streamId != null) {
                dataObj.put("streams", streamId);
                if (!TextUtils.isEmpty(device.scriptPath)) {
                }
            }
            content.put("data", dataObj);
            // org.json escapes "/" as "\/"; this regex turns each "\/" back into "/", so a value
            // written as a\/b reaches CmdExec as a/b.
            new ControlTask(this, streamId, callback).execute(new String[]{content.toString().replaceAll("\\\\/",
                    "/")});
        } catch (JSONException e) {
            JdLog.logThrowable(e);
        }
    }

    /**
     * Expects text like {"data":[...]}, whose data array is read a second time as a JSONArray. A
     * ready device gets the stored key and script path and a LAN ControlTask. Otherwise feed_id
     * and the streams are posted as {"feed_id":...,"command":[...]}. Any exception is only printed
     * and no command goes out, so no next message is posted.
     */
    final synchronized void sendCommand(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            String streamStr = obj.optString("data");
            JSONArray streams = new JSONArray(streamStr);
            if (isDeviceReady()) {
                device.accesskey = accessKey;
                device.scriptPath = scriptPath;
                sendControl(null, streams);
            } else {
                controlUrl = "https://gateway.example/f/service/controlDevice";
                JdLog.logAndPersist("SendActivity", "controlDevice D: " + streams.toString());
                JSONObject dress = new JSONObject();
                dress.put("feed_id", feedId);
                dress.put("command", streams);
                String dString = dress.toString();
                StringEntity se = new StringEntity(dString, "utf-8");
                HttpUtils.post(controlUrl, se, new SendResponseHandler(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also reassigns device. Not ready when no connected device matches feedId, when the network
     * is down, or when the device has a trantype above 0 and no script path was passed in.
     */
    private boolean isDeviceReady() {
        boolean ready = true;
        device = LanDeviceCache.findConnectedDevice(feedId);
        if (device == null || !NetworkUtils.isNetworkAvailable()) {
            ready = false;
        } else if (device.trantype > 0
                && TextUtils.isEmpty(scriptPath)) {
            ready = false;
        }
        return ready;
    }

    /**
     * Appends to the shared list and hands it back to the adapter so the list view shows the new
     * entry.
     */
    void addLog(String str) {
        contentList.add(str);
        adapter.setList(contentList);
    }

    /**
     * Handles a LAN reply. With code 0 it finds the lock stream, counts a success or logs a late
     * reply, posts the message for the opposite value and saves the value. With any other code it
     * resends based on lastValue and logs the failure. Either way it refreshes the counters and
     * returns true.
     */
    final boolean parseControlResponse(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            String currentValue = "";
            int code = jsonObj.optInt("code", -1);
            if (code == 0) {
                JSONArray array = jsonObj.getJSONArray("streams");
                // A code of 0 with no "streams" array throws a JSONException here, which the
                // catch logs.
                int count = array.length();
                for (int i = 0; i < count; i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String stream = jsonObject.optString("stream_id");
                    if ("lock".equals(stream)) {
                        if (timedOut) {
                            addLog("超时："
                                    + DateUtils.getCurrentDateTime() + "\n"
                                    + result);
                        } else {
                            successCount++;
                        }
                        currentValue = jsonObject.optString("current_value");
                        // A reply value of "0" posts message 1, which sends 1, and "1" posts
                        // message 2, which sends 0; removing first keeps at most one such message
                        // queued.
                        if ("0".equals(currentValue)) {
                            handler.removeMessages(1);
                            handler.sendEmptyMessage(1);
                        } else if ("1".equals(currentValue)) {
                            handler.removeMessages(2);
                            handler.sendEmptyMessage(2);
                        }
                        lastValue = currentValue;
                        break;
                    }
                }
            } else {
                if ("0".equals(lastValue)) {
                    handler.removeMessages(1);
                    handler.sendEmptyMessage(1);
                } else if ("1".equals(lastValue)) {
                    handler.removeMessages(2);
                    handler.sendEmptyMessage(2);
                }
                addLog("失败："
                        + DateUtils.getCurrentDateTime() + "\n" + result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        updateRate();
        return true;
    }

    /**
     * Handles a cloud reply whose result field is a JSON string holding the streams, e.g.
     * {"result":"{\"streams\":[...]}"}. Lock handling matches parseControlResponse, except that a
     * late reply also clears timedOut; a parse error is only printed, and no command is resent.
     */
    final boolean parseNestedResponse(String result) {
        try {
            JSONObject resultJObj = new JSONObject(result);
            String currentValue = "";
            String resultStr = resultJObj.optString("result");
            JSONObject jObj = new JSONObject(resultStr);
            JSONArray array = jObj.getJSONArray("streams");
            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                String stream = jsonObject.optString("stream_id");
                if ("lock".equals(stream)) {
                    if (timedOut) {
                        timedOut = false;
                        addLog("超时："
                                + DateUtils.getCurrentDateTime() + "\n"
                                + result);
                    } else {
                        successCount++;
                    }
                    currentValue = jsonObject.optString("current_value");
                    if ("0".equals(currentValue)) {
                        handler.removeMessages(1);
                        handler.sendEmptyMessage(1);
                    } else if ("1".equals(currentValue)) {
                        handler.removeMessages(2);
                        handler.sendEmptyMessage(2);
                    }
                    lastValue = currentValue;
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        updateRate();
        return true;
    }

    /**
     * Codes -1 and 1 to 7 get their own text; any other code, 0 included, keeps the default text.
     */
    String getErrorMessage(int code) {
        String errorInfo = "控制失败";
        switch (code) {
            case -1: // 解析异常
                errorInfo = "操作失败，数据解析异常";
                break;
            case 1:
                errorInfo = "参数错误";
                break;
            case 2:
                errorInfo = "Socket错误";
                break;
            case 3:
                errorInfo = "无法找到MAC对应的IP";
                break;
            case 4:
                errorInfo = "抱歉，我刚刚反应不过来了";
                break;
            case 5:
                errorInfo = "设备拒绝访问";
                break;
            case 6:
                errorInfo = "设备数据格式错误";
                break;
            case 7:
                errorInfo = "设备内部操作错误";
                break;
            default:
                break;
        }

        return errorInfo;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                // Empty input or text that is not an integer, e.g. "abc", gives 1000 ms; "2500"
                // gives 2500 ms.
                final String timeout = timeoutInput.getText().toString();
                if (!TextUtils.isEmpty(timeout)) {
                    // Input that is not a valid number falls back to the default. Input is only
                    // read here, and the field is locked until reset.
                    try {
                        timeoutMs = Integer.valueOf(timeout);
                    } catch (NumberFormatException e) {
                        timeoutMs = 1000;
                    }
                } else {
                    timeoutMs = 1000;
                }
                timeoutInput.setEnabled(false);
                // Pausing clears the timeout flag and any pending timeout, but a reply already in
                // flight still arrives; the message it posts is ignored while paused.
                if (state == SendState.SEND) {
                    timedOut = false;
                    handler.removeMessages(4);
                    sendButton.setText("发送");
                    state = SendState.PAUSE;
                } else if (state == SendState.PAUSE) {
                    sendButton.setText("暂停");
                    state = SendState.SEND;
                    // Resuming sends the value opposite to lastValue.
                    if ("0".equals(lastValue)) {
                        handler.removeMessages(1);
                        handler.sendEmptyMessage(1);
                    } else if ("1".equals(lastValue)) {
                        handler.removeMessages(2);
                        handler.sendEmptyMessage(2);
                    }
                }
                break;

            case R.id.btn_reset:
                reset();
                break;
        }
    }

    /**
     * Clears counters, log list and timeout state and returns to PAUSE; lastValue is kept, so the
     * next run continues from the last known lock value.
     */
    private void reset() {
        timedOut = false;
        handler.removeMessages(4);
        sentCount = 0;
        successCount = 0;
        updateRate();
        if (contentList != null) {
            contentList.clear();
            adapter.setList(contentList);
        }
        sendButton.setText("发送");
        state = SendState.PAUSE;
        timeoutInput.setEnabled(true);
        responseTimeView.setText("0");
    }

    /**
     * Computed in float as successCount / sentCount * 100: 3 of 4 gives 75.0, and no sends gives 0
     * instead of a division by zero.
     */
    private void updateRate() {
        if (sentCount == 0) {
            successRate = 0;
        } else if (sentCount > 0) {
            successRate = (float) successCount / sentCount * 100;
        }

        refreshCounters();
    }

    private void refreshCounters() {
        sendCountView.setText(String.valueOf(sentCount));
        successCountView.setText(String.valueOf(successCount));
        successRateView.setText(String.valueOf(successRate));
    }

    /**
     * 发送状态
     */
    enum SendState {
        SEND, PAUSE
    }
}
