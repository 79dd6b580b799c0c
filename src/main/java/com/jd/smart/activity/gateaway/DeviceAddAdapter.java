/*
 * Shows scanned sub-devices as a list, one row each with a MAC label and an add icon, and builds
 * the requests that add a device under the gateway. getView attaches a DeviceClickListener to each
 * row's icon. activateDevice posts a batch-activate request, and bindSubDevices posts a bind of
 * the sub-devices to the main device. sendAddDevice and sendDeviceCommand serialise local commands
 * (codes 3 and 6) to JSON and hand them to DeviceCheckTask and CmdExecTask. Gateway parameters
 * come from the shared GateMsgModel. Each row's holder travels with the request so its callback
 * can reset that row's progress bar and icon.
 */
package com.jd.smart.activity.gateaway;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.R;
import com.jd.smart.activity.gateaway.util.DeviceActionListener;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.adapter.ArrayListAdapter;
import com.jd.smart.model.gateaway.BamSuc;
import com.jd.smart.model.gateaway.BatchActiveModel;
import com.jd.smart.model.gateaway.GateMsgModel;
import com.jd.smart.model.gateaway.GetDeviceModel;
import com.jd.smart.utils.AesKeyUtil;
import com.jd.smart.utils.JsonUtil;
import com.jd.smart.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows come from the inherited list; each entry is a GetDeviceModel, one per scanned sub-device.
 */
public class DeviceAddAdapter extends ArrayListAdapter<GetDeviceModel> {
    DeviceActionListener listener;
    /**
     * Time of the last accepted or rejected tap, in milliseconds; activateDevice compares each new
     * tap against it.
     */
    private long lastClickTime;
    /**
     * Describes the gateway, including its DevicePara block, which sendAddDevice and
     * sendDeviceCommand read and may find null.
     */
    private GateMsgModel gateMsg;
    /**
     * Must be the same object as the constructor's context; toasts, the inflater and page starts
     * all go through it.
     */
    GWScanResultUI activity;
    GWScanResultFragment fragment;
    private LayoutInflater inflater;

    /**
     * Caches one row's views so getView can skip findViewById on recycled rows. A new row starts
     * idle: progress hidden, add icon shown.
     */
    static class DeviceAddViewHolder {
        RelativeLayout container;
        ImageView addIcon;
        TextView isAddText;
        TextView macText;
        ProgressBar progress;

        DeviceAddViewHolder(View view) {
            this.container = (RelativeLayout) view.findViewById(R.id.rl_container);
            this.isAddText = (TextView) view.findViewById(R.id.is_add);
            this.macText = (TextView) view.findViewById(R.id.device_mac);
            this.progress = (ProgressBar) view.findViewById(R.id.add_progress);
            this.progress.setVisibility(View.GONE);
            this.addIcon = (ImageView) view.findViewById(R.id.iv_add);
            this.addIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The context is cast to GWScanResultUI, so passing any other Context throws
     * ClassCastException here.
     */
    public DeviceAddAdapter(GateMsgModel gateMsg, Context context, GWScanResultFragment fragment) {
        super(context);
        this.gateMsg = gateMsg;
        this.activity = (GWScanResultUI) context;
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(this.activity);
    }

    /**
     * Static entry point that lets code outside the adapter trigger the result toast.
     */
    static void notifyAddResult(DeviceAddAdapter adapter, String errNo, String errMes) {
        adapter.showAddResult(errNo, errMes);
    }

    /**
     * Builds command 3, which adds this sub-device. The "device" block carries the sub-device's
     * MAC and uuid with the gateway's network settings, and the "data" block carries credentials.
     * Only the first BamSuc entry is read, so an empty list throws IndexOutOfBoundsException. Each
     * numeric field goes through Integer.parseInt, so a null or non-numeric string throws
     * NumberFormatException before anything is sent.
     */
    final void sendAddDevice(GetDeviceModel deviceModel, ArrayList<BamSuc> arrayList, DeviceAddViewHolder holder) {
        JSONObject devextraobj = new JSONObject();
        JSONObject devoptobj = new JSONObject();
        Map<String, Object> map_devo_obj = new HashMap<>();
        map_devo_obj.put("version", Integer.parseInt(this.gateMsg.getDevicePara().getVersion()));
        map_devo_obj.put("mac", deviceModel.getMac());
        map_devo_obj.put("", this.gateMsg.getDevicePara().getIp());
        map_devo_obj.put("port", Integer.parseInt(this.gateMsg.getDevicePara().getPort()));
        map_devo_obj.put("productuuid", deviceModel.getProductuuid());
        map_devo_obj.put("lancon", Integer.parseInt(this.gateMsg.getDevicePara().getLancon()));
        map_devo_obj.put("trantype", Integer.parseInt(this.gateMsg.getDevicePara().getTrantype()));
        // Uses the feed id the server assigned in the first success entry, not the gateway's own
        // feed id.
        map_devo_obj.put("feedid", arrayList.get(0).getFeed_id());
        map_devo_obj.put("devkey", this.gateMsg.getDevicePara().getDevkey());
        map_devo_obj.put("", devextraobj);
        map_devo_obj.put("opt", devoptobj);
        // Fixed to 2, the same devtype value that DeviceListLoadListener looks for when it picks
        // sub-devices out of the polled list.
        map_devo_obj.put("devtype", 2);
        map_devo_obj.put("protocol", Integer.parseInt(deviceModel.getProtocol()));
        // Links the sub-device to its parent by giving the gateway's own MAC as the parent MAC.
        map_devo_obj.put("parentmac", this.gateMsg.getDevicePara().getMac());
        map_devo_obj.put("state", 1);
        JSONObject devobj = new JSONObject(map_devo_obj);
        Map<String, Object> params = new HashMap<>();
        params.put("feedid", arrayList.get(0).getFeed_id());
        params.put("accesskey", arrayList.get(0).getAccess_key());
        // The local key is derived from the access key by AesKeyUtil, so both values always come
        // from the same success entry.
        params.put("localkey", AesKeyUtil.encrypt(arrayList.get(0).getAccess_key()));
        params.put("server", arrayList.get(0).getServer_ip());
        params.put("joylink_server", arrayList.get(0).getJoylink_server());
        params.put("", arrayList.get(0).getAes_server_ip());
        params.put("lancon", Integer.parseInt(deviceModel.getLancon()));
        params.put("trantype", Integer.parseInt(deviceModel.getTrantype()));
        params.put("mac", deviceModel.getMac());
        params.put("productuuid", deviceModel.getProductuuid());
        params.put("opt", new JSONObject());
        JSONObject data = new JSONObject(params);
        Map<String, Object> map_add_cmd = new HashMap<>();
        map_add_cmd.put("cmd", 3);
        map_add_cmd.put("device", devobj);
        map_add_cmd.put("data", data);
        // Gson may escape forward slashes as "\/"; the replaceAll below turns, for example, "a\/b"
        // back into "a/b".
        String json_add_device = JsonUtil.toJson(map_add_cmd);
        // Unescape JSON slashes before sending the command
        new DeviceCheckTask(this, deviceModel, arrayList, holder).execute(json_add_device.replaceAll("\\\\/", "/"));
    }

    /**
     * Maps a numeric error code to a toast. Codes 1 to 4 each have a case: 1 is the already-added
     * message and 3 the maximum-devices message. Any other code shows nothing, an empty errNo is
     * ignored, and a non-numeric errNo throws NumberFormatException.
     */
    void showAddResult(String errNo, String errMes) {
        if (!TextUtils.isEmpty(errNo)) {
            switch (Integer.parseInt(errNo)) {
                case 1:
                    Toast.makeText(this.activity, "此设备已添加", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(this.activity, "", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(this.activity, "您的报警盒子已达到最大添加数，不能再添加新设备", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(this.activity, "", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Asks the server to batch-activate one device and rate-limits taps first. For example, taps
     * at 5000 ms and 5600 ms are 600 ms apart, so the second is rejected. A rejected tap still
     * updates lastClickTime, so a third tap at 6400 ms is also rejected: every tap restarts the
     * one-second window.
     */
    final void activateDevice(GetDeviceModel deviceModel, DeviceAddViewHolder holder) {
        long currentTime = System.currentTimeMillis();
        // Rejects taps that come within a second of the previous one
        if (currentTime - this.lastClickTime < 1000) {
            Toast.makeText(this.activity, "你的操作过于频繁，请稍后重试", Toast.LENGTH_SHORT).show();
            this.lastClickTime = currentTime;
            // Puts the row back to its idle look, because nothing else will reset it once the
            // request is skipped.
            holder.progress.setVisibility(View.GONE);
            holder.addIcon.setVisibility(View.VISIBLE);
            return;
        }
        this.lastClickTime = currentTime;
        Map<String, Object> mFeed_add = new HashMap<>();
        List<JSONObject> mFeed_list = new ArrayList<>();
        mFeed_add.put("product_uuid", deviceModel.getProductuuid());
        // The server identifies the device by an id that NumberUtils derives from its MAC, not by
        // the raw MAC.
        mFeed_add.put("device_id", NumberUtils.macToDeviceId(deviceModel.getMac()));
        // A feed id of 0 is sent because the device has none yet.
        mFeed_add.put("feed_id", 0);
        mFeed_add.put("device_add_info", "");
        mFeed_list.add(new JSONObject(mFeed_add));
        Map<String, Object> map_add = new HashMap<>();
        map_add.put("devices", new JSONArray(mFeed_list));
        String url = "https://gateway.example/f/service/batchActive";
        // The response handler gets the model and holder so it can continue the flow for this row
        // and update it.
        HttpUtils.post(url, HttpUtils.buildParams(map_add), new BatchAddResponseHandler(this, deviceModel, holder));
    }

    /**
     * Binds sub-devices to the gateway. main_device comes from gateMsg. sub_devices has one entry
     * per BamSuc; every entry shares this device's MAC and uuid but carries its own feed_id.
     * Long.parseLong throws NumberFormatException on a null or non-numeric feed id, including the
     * gateway's own.
     */
    final void bindSubDevices(GetDeviceModel deviceModel, ArrayList<BamSuc> arrayList, DeviceAddViewHolder holder) {
        Map<String, Object> bindmap = new HashMap<>();
        bindmap.put("feed_id", Long.parseLong(this.gateMsg.getFeed_id()));
        bindmap.put("device_id", this.gateMsg.getDevice_id());
        bindmap.put("device_name", this.gateMsg.getDevice_name());
        bindmap.put("product_uuid", this.gateMsg.getProduct_uuid());
        JSONObject bindjson = new JSONObject(bindmap);
        List<JSONObject> mSubBind_list = new ArrayList<>();
        for (int i = 0; i < arrayList.size(); i++) {
            Map<String, Object> subBindmap = new HashMap<>();
            subBindmap.put("feed_id", Long.parseLong(arrayList.get(i).getFeed_id()));
            subBindmap.put("device_id", deviceModel.getMac());
            subBindmap.put("device_name", "");
            subBindmap.put("product_uuid", deviceModel.getProductuuid());
            mSubBind_list.add(new JSONObject(subBindmap));
        }
        Map<String, Object> map_bindmap = new HashMap<>();
        JSONArray mSubBind_ja = new JSONArray(mSubBind_list);
        map_bindmap.put("main_device", bindjson);
        map_bindmap.put("sub_devices", mSubBind_ja);
        String url = "https://gateway.example/f/service/batchBind";
        // BatchActiveResponseHandler takes the holder before the model, the reverse of
        // BatchAddResponseHandler's order.
        HttpUtils.post(url, HttpUtils.buildParams(map_bindmap), new BatchActiveResponseHandler(this, holder, deviceModel));
    }

    public void setListener(DeviceActionListener listener) {
        this.listener = listener;
    }

    /**
     * Opens RepeatBindUI with the server response under the "data" extra; putExtra accepts it only
     * because BatchActiveModel is Serializable or Parcelable.
     */
    public void openRepeatBind(BatchActiveModel responseData) {
        Intent intent = new Intent(this.activity, RepeatBindUI.class);
        intent.putExtra("data", responseData);
        this.activity.startPage(intent);
    }

    /**
     * Builds command 6 for the device. Unlike command 3, the "device" block here describes the
     * gateway itself: every field, including devtype, state and parentmac, comes from DevicePara.
     * Only the "data" block names the scanned device. Without DevicePara nothing can be built, so
     * the row is reset and the method returns.
     */
    public void sendDeviceCommand(GetDeviceModel deviceModel, DeviceAddViewHolder holder) {
        if (this.gateMsg.getDevicePara() == null) {
            Toast.makeText(this.activity, "", Toast.LENGTH_SHORT).show();
            holder.progress.setVisibility(View.GONE);
            holder.addIcon.setVisibility(View.VISIBLE);
            return;
        }
        JSONObject devextraObj = new JSONObject();
        JSONObject devoptObj = new JSONObject();
        Map<String, Object> map_devo_obj = new HashMap<>();
        map_devo_obj.put("version", Integer.parseInt(this.gateMsg.getDevicePara().getVersion()));
        map_devo_obj.put("mac", this.gateMsg.getDevicePara().getMac());
        map_devo_obj.put("", this.gateMsg.getDevicePara().getIp());
        map_devo_obj.put("port", Integer.parseInt(this.gateMsg.getDevicePara().getPort()));
        map_devo_obj.put("productuuid", this.gateMsg.getDevicePara().getProductuuid());
        map_devo_obj.put("lancon", Integer.parseInt(this.gateMsg.getDevicePara().getLancon()));
        map_devo_obj.put("trantype", Integer.parseInt(this.gateMsg.getDevicePara().getTrantype()));
        map_devo_obj.put("feedid", this.gateMsg.getDevicePara().getFeedid());
        map_devo_obj.put("devkey", this.gateMsg.getDevicePara().getDevkey());
        map_devo_obj.put("", devextraObj);
        map_devo_obj.put("opt", devoptObj);
        map_devo_obj.put("devtype", Integer.parseInt(this.gateMsg.getDevicePara().getDevtype()));
        map_devo_obj.put("protocol", Integer.parseInt(this.gateMsg.getDevicePara().getProtocol()));
        map_devo_obj.put("parentmac", this.gateMsg.getDevicePara().getParentmac());
        map_devo_obj.put("state", Integer.parseInt(this.gateMsg.getDevicePara().getState()));
        JSONObject devobj = new JSONObject(map_devo_obj);
        Map<String, Object> params = new HashMap<>();
        params.put("mac", deviceModel.getMac());
        params.put("protocol", this.gateMsg.getProtocol());
        params.put("productuuid", deviceModel.getProductuuid());
        JSONObject data = new JSONObject(params);
        Map<String, Object> map_cmd = new HashMap<>();
        map_cmd.put("cmd", 6);
        // Command 6 puts the gateway's access key at the top level of the command, while command 3
        // puts its keys inside "data".
        map_cmd.put("localkey", this.gateMsg.getmAccesskey());
        map_cmd.put("device", devobj);
        map_cmd.put("data", data);
        String json = JsonUtil.toJson(map_cmd);
        new CmdExecTask(this, deviceModel, holder).execute(json.replaceAll("\\\\/", "/"));
    }

    /**
     * Builds or reuses a row. A recycled row is reset to idle because it may still show the
     * progress state of the device it displayed before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceAddViewHolder holder;
        // A view without a tag did not come from this adapter, so it is inflated afresh rather
        // than cast.
        if (convertView == null || convertView.getTag() == null) {
            convertView = this.inflater.inflate(R.layout.device_add_item, (ViewGroup) null);
            holder = new DeviceAddViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DeviceAddViewHolder) convertView.getTag();
            holder.addIcon.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.GONE);
        }
        GetDeviceModel deviceModel = getList().get(position);
        holder.isAddText.setText("");
        holder.macText.setText("" + deviceModel.getMac());
        // A new listener is attached on every bind, so a tap on a recycled row acts on the device
        // now at this position, not on an earlier one.
        holder.addIcon.setOnClickListener(new DeviceClickListener(this, holder, deviceModel));
        return convertView;
    }
}
