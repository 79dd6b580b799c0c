/*
 * Lists scanned devices and drives the add-device flow when a row is tapped. getView labels and
 * colors each row by bind status, and its click listener activates a device, opens its feed or
 * shows the repeat-bind page. activateDevice either binds by device id when bindMode is 4 or posts
 * to the activation API. A status-0 reply becomes an ActiveResult that, by bindMode, is bound to
 * the account, sent to the device as an authorization message, or written as device info, the last
 * two on new threads. Most steps cast the context to Step21Activity, so it must be one.
 */
package com.jd.smart.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.R;
import com.jd.smart.activity.DeviceDataEditActivity;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.activity.adddevice.Step21Activity;
import com.jd.smart.activity.adddevice.fragment.RepeatBindFragment;
import com.jd.smart.activity.adddevice.fragment.ScanResultFragment;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.config.AppConstants;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.WriteData;
import com.jd.smart.model.dev.ActiveResult;
import com.jd.smart.model.dev.ScanDeviceModel;
import com.jd.smart.model.dev.add.Device;
import com.jd.smart.utils.AesKeyUtil;
import com.jd.smart.utils.NumberUtils;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanResultAdapter extends ArrayListAdapter<ScanDeviceModel> {
    /**
     * One Gson parses activation results and serializes the Device sent during authorization.
     */
    Gson gson = new Gson();
    ScanResultFragment fragment;
    /**
     * The context as an Activity, checked so dialogs are skipped once it is finishing.
     */
    Activity activity;

    /**
     * Time in milliseconds of the last activation attempt, whether accepted or refused; see
     * activateDevice.
     */
    public long lastClickTime;

    public ScanResultAdapter(Context ctx, ScanResultFragment fragment) {
        super(ctx);
        activity = (Activity) ctx;
        this.fragment = fragment;
    }

    /**
     * Copies the MAC, the product uuid, and the feed id, access key and server addresses from the
     * activation result into a device_info_save request. It then runs FeedidWriteTask on a new
     * thread with the adapter, request, result and item.
     */
    private void sendDeviceInfo(ActiveResult activeResult, ScanDeviceModel item) {
        JdLog.logAndPersist("===URL_ACTIVATE", "写入设备feedid和accesskey");
        WriteData wr = new WriteData();
        wr.setApi_id(17);
        wr.setCommand("device_info_save");
        wr.setMac(item.getMac());
        wr.setFeedid(activeResult.getFeed_id());
        wr.setAccesskey(activeResult.getAccess_key());
        wr.setServer(activeResult.getServer_ip());
        wr.setTcpaes(activeResult.getAes_server_ip());

        wr.setProduct_uuid(((Step21Activity) context).productUuid);
        // the payload carries the access key, so only non-secret fields are logged
        JdLog.logAndPersist("===send data", "mac=" + item.getMac() + ", feedid=" + activeResult.getFeed_id());
        new Thread(new FeedidWriteTask(this, wr, activeResult, item)).start();
    }

    /**
     * Used when bindMode is 4: posts the product uuid and the MAC as deviceId form parameters,
     * skipping both the click throttle and the activation request; DeviceBindHandler takes the
     * reply for this item.
     */
    private void bindByDeviceId(String deviceId, ScanDeviceModel item) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("productUuid", ((Step21Activity) context).productUuid);
        map.put("deviceId", deviceId);

        HttpUtils.post("https://gw.iot-cloud.example/c/service/activeBind", HttpUtils.buildParams(map), new DeviceBindHandler(this, item));
    }

    /**
     * 激活设备成功之后將AccessKey等信息發送給主板
     */
    final void sendAuthorization(ActiveResult activeResult, ScanDeviceModel item) {

        String message;
        Device device = new Device(item.getMac(), activeResult.getFeed_id(), activeResult.getAccess_key(),
                activeResult.getServer_ip(), null);
        device.setTcpaes(activeResult.getAes_server_ip());
        if (activeResult.getJoylink_server() != null) {
            device.setJoylink_server(activeResult.getJoylink_server());
        }
        device.setLancon(fragment.productModel.getLancon());
        // Whitelisted product uuids receive the access key as is; every other product gets it
        // encrypted by AesKeyUtil.
        device.setLocalkey(AppConstants.PRODUCT_WHITELIST.contains(((Step21Activity) context).productUuid) ? activeResult.getAccess_key() : AesKeyUtil.encrypt(activeResult.getAccess_key()));
        // The item's original string is inserted unquoted, so it must already be JSON text, while
        // data is the Device serialized by Gson.
        message = String.format("{\"cmd\":3,\"device\":%s,\"data\":%s}", item.getOriginalString(), gson.toJson(device));
        ((Step21Activity) context).showDebugToast("设备授权：" + message);

        // the message carries the access key, so only non-secret fields are logged
        JdLog.logAndPersist("===send data", "mac=" + item.getMac() + ", feedid=" + activeResult.getFeed_id());
        // JDLinkWriteTask runs on its own thread with the message, result, item and Device.
        new Thread(new JDLinkWriteTask(this, message, activeResult, item, device)).start();
    }

    /**
     * FeedId绑定到账号
     */
    final void bindFeedToAccount(ActiveResult activeResult, ScanDeviceModel item) {
        Map<String, Object> postDataParams = new HashMap<String, Object>();
        postDataParams.put("product_uuid", ((Step21Activity) context).productUuid);
        postDataParams.put("device_name", "");
        // feed_id is sent as a long, so the result's feed id must be decimal text or
        // Long.parseLong throws NumberFormatException.
        postDataParams.put("feed_id", Long.parseLong(activeResult.getFeed_id()));
        postDataParams.put("access_key", activeResult.getAccess_key());
        StringEntity entity = HttpUtils.buildEntity(postDataParams);
        HttpUtils.post(ApiUrls.bindUrl, entity, new UrlBindHandler(this, activeResult, item));
    }

    /**
     * 跳转到设备信息编辑界面
     */
    final void openDeviceEdit(ActiveResult activeResult, ScanDeviceModel item) {
        MobJaAgentProxy.onEvent(context, "JDweilink_201506261|15");
        // Marking the row bound with its new feed id before the refresh means a later tap opens
        // the feed instead of activating again.
        item.setBind_status(1);
        item.setFeedid(activeResult.getFeed_id());
        fragment.refreshLists();
        Intent intent = new Intent(context, DeviceDataEditActivity.class);
        intent.putExtra("feed_id", activeResult.getFeed_id());
        // notAddCount is this adapter's row count at the moment of opening.
        intent.putExtra("notAddCount", getCount());
        intent.putExtra("from", "scan");
        ((Step21Activity) context).startPageForward(intent);
        MobJaAgentProxy.onEvent(context, "JDweilink_201506261|17");
    }

    /**
     * Chooses what follows activation: 4 binds by device id without an activation request, 1 binds
     * the feed to the account, and 2 sends an authorization message to the device. Any other
     * value, including the default 0, writes the device info.
     */
    int bindMode;

    public void setBindMode(int bindMode) {
        this.bindMode = bindMode;
    }

    public void activateDevice(final ScanDeviceModel item) {
        MobJaAgentProxy.onEvent(context, "JDweilink_201506253|5");

        if (bindMode == 4) {
            bindByDeviceId(item.getMac(), item);
        } else {

            // Attempts under 1000 ms after the previous one are refused, and a refused attempt
            // also resets lastClickTime, so steady tapping stays blocked: taps at 0, 600 and 1400
            // ms accept only the first, since 1400 - 600 = 800.
            long curTime = System.currentTimeMillis();
            if (curTime - lastClickTime >= 1000) {
                lastClickTime = curTime;
            } else {
                Toast.makeText(context, "你的操作过于频繁，请稍后重试", Toast.LENGTH_SHORT).show();
                lastClickTime = curTime;
                return;
            }

            // A null or empty feed id is stored back on the item as 0 and sent as 0.
            if (item.getFeedid() == null || item.getFeedid().equals("")) {
                item.setFeedid("0");
            }
            StringEntity entity = null;
            try {
                JSONObject obj = new JSONObject();
                obj.put("product_uuid", ((Step21Activity) context).productUuid);
                // The device id sent is computed from the MAC by NumberUtils.
                obj.put("device_id", NumberUtils.toDeviceId(item.getMac()));
                obj.put("feed_id", Long.parseLong(item.getFeedid()));
                // The device_add_info block, with type identifier, protocol version and smart-link
                // versions and platform, is added only when the type identifier is non-empty.
                if(!TextUtils.isEmpty(item.getTypeIdentifier())) {
                    JSONObject device_add_info = new JSONObject();
                    JSONObject typeObj = new JSONObject();
                    typeObj.put("typeIdentifier", item.getTypeIdentifier());
                    JSONObject versionObj = new JSONObject();
                    versionObj.put("eProtocolVer", item.geteProtocolVer());
                    JSONObject smartlinkObj = new JSONObject();
                    smartlinkObj.put("smartLinkSoftwareVersion", item.getSmartLinkSoftwareVersion());
                    smartlinkObj.put("smartLinkHardwareVersion", item.getSmartLinkHardwareVersion());
                    smartlinkObj.put("smartLinkDevfileVersion", item.getSmartLinkDevfileVersion());
                    smartlinkObj.put("smartLinkPlatform", item.getSmartLinkPlatform());
                    versionObj.put("smartlink", smartlinkObj);
                    device_add_info.put("type", typeObj);
                    device_add_info.put("version", versionObj);
                    obj.put("device_add_info", device_add_info);
                }
                entity = new StringEntity(obj.toString(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Start of the request, used for the duration reported on success.
            final long startTime = System.currentTimeMillis();
            HttpUtils.post(ApiUrls.activateUrl, entity, new TextResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Transport failure: shows a network hint, hides the loading shown in onStart,
                    // and reports isActive as 0 with the throwable's message.
                    JdLog.logAndPersist("URL_ACTIVATE===onFailure", responseString);
                    Toast.makeText(context, "请检查您的网络", Toast.LENGTH_LONG).show();
                    ((Step21Activity) context).hideLoading(context);
                    MobJaAgentProxy.onEvent(context, "JDweilink_201506261|9");
                    ((Step21Activity) context).reportConfigEvent(
                            context,
                            "isActive",
                            "0",
                            "因为http协议层失败，msg="
                                    + throwable.getMessage());
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    JdLog.logAndPersist("===URL_ACTIVATE", "获取完成激活feedid和accesskey");
                }

                @Override
                public void onStart() {
                    // The loading indicator shown here is hidden on failure, on a non-zero status
                    // and on a parse error; on status 0 it stays up for the next step.
                    super.onStart();
                    ((Step21Activity) context).showLoading(context);
                    JdLog.logAndPersist("===URL_ACTIVATE", "获取激活feedid和accesskey");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    // the response carries the access key, so it is not logged
                    JdLog.logAndPersist("URL_ACTIVATE===onSuccess", "statusCode=" + statusCode);
                    String status = "-1", result = "";
                    MobJaAgentProxy.onEvent(context, "JDweilink_201506261|7");
                    MobJaAgentProxy.onEventDuration(context, "JDweilink_201506261|8", System.currentTimeMillis() - startTime);
                    try {
                        JSONObject object = new JSONObject(response);
                        status = object.getString("status");

                        // Android's org.json returns a JSON null as the text "null", hence the
                        // string check; a missing error key throws and ends in the catch below.
                        String error = object.getString("error");
                        if (error != null && !error.equals("null")) {
                            JSONObject jsonError = new JSONObject(error);
                            String errorCode = jsonError.getString("errorCode");
                            String errorInfo = jsonError.getString("errorInfo");

                            // Code 1005 opens a confirm-only dialog with the item's feed id while
                            // the activity is alive. Any other code shows errorInfo in a toast and
                            // reports the failure with the whole response.
                            if (errorCode.equals("1005")) { //设备已绑定
                                if (!activity.isFinishing()) {
                                    final PromptDialog dialog = new PromptDialog(context, R.style.jdPromptDialog);
                                    dialog.title = "添加失败";
                                    dialog.message = "1.该设备已经绑定，序列号：" + item.getFeedid() + "\n2.如该设备尚未被使用，请联系星云客服解决：400-555-0100";
                                    dialog.setConfirmListener(new DialogConfirmListener(ScanResultAdapter.this, dialog));
                                    dialog.show();
                                    dialog.setCancelVisibility(View.GONE);
                                }
                            } else {
                                Toast.makeText(context, errorInfo, Toast.LENGTH_SHORT).show();
                                ((Step21Activity) context).reportConfigEvent(context, "isActive", "0", "网关返回错误，msg=" + response, null);
                                MobJaAgentProxy.onEvent(context, "JDweilink_201506261|11");
                            }
                        }

                        // Checked apart from the error branch: status 0 parses result into an
                        // ActiveResult and dispatches by bindMode with the loading indicator still
                        // up, and any other status hides it.
                        if ("0".equals(status)) {
                            result = object.getString("result");
                            ActiveResult activeResult = gson.fromJson(result, ActiveResult.class);
                            MobJaAgentProxy.onEvent(context, "JDweilink_201506261|10");
                            if (bindMode == 1) {
                                bindFeedToAccount(activeResult, item);
                            } else if (bindMode == 2) {
                                sendAuthorization(activeResult, item);
                            } else {
                                sendDeviceInfo(activeResult, item);
                            }
                        } else {
                            ((Step21Activity) context).hideLoading(context);
                        }
                    } catch (JSONException e) {
                        // A malformed reply hides the loading indicator and ends the flow.
                        e.printStackTrace();
                        ((Step21Activity) context).hideLoading(context);
                    }
                }

            });
        }
    }

    public void showAddFailedDialog() {
        // Nothing is shown once the activity is finishing.
        if (!activity.isFinishing()) {
            final PromptDialog dialog = new PromptDialog(context, R.style.jdPromptDialog);
            dialog.title = "设备添加失败";
            dialog.message = "请您参考说明书，确认设备已在配置状态，并回到上一步重新配置WiFi。";
            dialog.setConfirmListener(new DialogDismissListener(this, dialog));
            dialog.show();
            // Cancel is hidden after show so only the confirm button, handled by
            // DialogDismissListener, is offered.
            dialog.setCancelVisibility(View.GONE);
        }
    }

    /**
     * Caches the row's views; getView builds it and keeps it in the view's tag.
     */
    static class ViewHolder {
        TextView macText, productNameText;
        View container, arrow;
        TextView operationText;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder;
        if (contentView == null || contentView.getTag() == null) {
            contentView = View.inflate(context, R.layout.item_scan_notadded, null);
            holder = new ViewHolder();
            holder.macText = (TextView) contentView.findViewById(R.id.tv_device_mac);
            holder.productNameText = (TextView) contentView.findViewById(R.id.tv_product_name);
            holder.container = contentView.findViewById(R.id.rl_container);
            holder.operationText = (TextView) contentView.findViewById(R.id.operation_view);
            holder.arrow = contentView.findViewById(R.id.arrow);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        final ScanDeviceModel item = list.get(position);
        holder.macText.setText(item.getMac());
        int operationColor = Color.parseColor("#26da83");
        String operation = "";
        // Defaults are reset on every bind so a recycled row loses the warning color and icon a
        // status-2 row sets; an unknown status leaves an empty label in the default color.
        holder.macText.setTextColor(Color.parseColor("#8F8F8F"));
        holder.macText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // 0 offers to add the device, 1 to enter it, -1 shows an error label, and 2 replaces the
        // MAC with a bound-elsewhere warning and no label.
        switch (item.getBind_status()) {
        case 0:
            operation = "确认添加";
            operationColor = Color.parseColor("#FF5C5C");
            break;
        case 1:
            operation = "进入设备";
            operationColor = Color.parseColor("#26da83");
            break;
        case -1:
            operation = "异常";
            operationColor = Color.parseColor("#e4393c");
            break;
        case 2:
            if (item.getBind_users().length > 0) {
            }

            holder.macText.setTextColor(Color.parseColor("#FF5C5C"));
            holder.macText.setText("此设备已被其他账户添加");
            holder.macText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_bind_warring, 0, 0, 0);

            operation = "";
            operationColor = Color.parseColor("#e4393c");
            break;
        }
        holder.operationText.setText(operation);
        holder.operationText.setTextColor(operationColor);
        // A fresh listener per bind captures this row's item and reads its status when tapped: 0
        // activates, 1 opens the feed, 2 shows the repeat-bind page, and other statuses do
        // nothing.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getBind_status() == 0) {
                    activateDevice(item);
                } else if (item.getBind_status() == 1) {
                    // enter feed
                    ScanResultFragment.queryFeed(item.getFeedid(), context);
                } else if (item.getBind_status() == 2) {
                    ((Step21Activity) context).showFragment(RepeatBindFragment.newInstance(item));
                }
            }
        });

        holder.productNameText.setText(item.getName());

        return contentView;
    }

}
