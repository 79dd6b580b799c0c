/*
 * Runs the response step of the device-linkage wizard, with one shared Response object that every
 * callback edits in place. On each resume it posts a device-list request, and ResponseListHandler
 * receives the reply. Selecting a device in the gallery copies its identity into the response,
 * rebuilds the stream list and works out which stream row is marked from the response's id, stream
 * id and echo value. Tapping a stream row opens a bottom dialog built by showOptsDialog, and
 * tapping an option there stores either an "advance" value or a "common" id, then saves the
 * trigger and response pair. The next button accepts the step only when isResponseComplete passes,
 * and the activity's busyCount decides what back and next do.
 */
package com.jd.smart.fragment.device_linkage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.activity.device_connect.AddDeviceActivity;
import com.jd.smart.activity.device_connect.DeviceConnectActivity;
import com.jd.smart.activity.device_connect.ResponseOptsAdapter;
import com.jd.smart.adapter.ModelListAdapter;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.device_connection.DeviceConnect;
import com.jd.smart.model.device_connection.DeviceDes;
import com.jd.smart.model.device_connection.DeviceStream;
import com.jd.smart.model.device_connection.Response;
import com.jd.smart.model.device_connection.Trigger;
import com.jd.smart.utils.JsonUtils;
import com.jd.smart.utils.ScreenUtils;
import com.jd.smart.view.CustomerList;
import com.jd.smart.view.PinnedHeaderListView;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Second step of the linkage wizard, where the user picks the device, stream and value that
 * respond to the trigger. The step shown is tracked through addDeviceActivity.busyCount (0 trigger, 1 this
 * response step, 2 system settings), and every pick is written back to the activity with
 * saveTriggerAndResponse.
 */
public class ResponseStatusFragment extends JDBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener {
    Gallery deviceGallery;
    StreamAdapter streamAdapter;
    DeviceAdapter deviceAdapter;
    /**
     * The response being built. Device, stream and option callbacks all mutate this one object,
     * and onClick swaps it for the activity's saved response before acting.
     */
    Response response;
    /**
     * Taken from the activity's saved trigger and left unchanged when none is saved; it is handed
     * back with every saveTriggerAndResponse call.
     */
    Trigger trigger;
    private ImageView backIcon;
    private CustomerList attrListView;
    private ImageView stepIcon;
    private Button nextButton;
    private ScrollView scrollView;
    /**
     * Set in onCreateView when a response was restored, so that the first onItemSelected keeps the
     * restored stream and value fields instead of clearing them.
     */
    private boolean skipReset;
    /**
     * Image URL of the device selected last. Each option pick copies it into the response.
     */
    private String imageUrl;
    private TextView deviceNameView;
    ViewGroup pointContainer;
    /**
     * One dot per gallery position, indexed like the gallery; updateDots reads it.
     */
    ImageView[] dotViews;
    ResponseOptsAdapter optsAdapter;//选项对话框
    AddDeviceActivity addDeviceActivity;
    /**
     * Row position whose chosen description StreamAdapter shows under the stream name, or null
     * when no row has one. onItemSelected and showOptsDialog set it.
     */
    Integer selectedStreamIndex = null;
    List<Integer> positions;
    /**
     * Maps each stream row position, as a boxed Integer, to whether that row is marked.
     * StreamAdapter unboxes the entry for every row it draws, so each position needs an entry
     * before the list is shown.
     */
    Map<Object, Boolean> selectedMap;
    /**
     * isResponseComplete rejects the step when this is a non-null empty list; a null value passes
     * that check.
     */
    List<DeviceConnect> devices;


    /**
     * initViews must run first because it assigns addDeviceActivity, which the following lines
     * read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_response_status, null);
        initViews(view);
        // Only the first of the activity's saved responses is used. For example, with two
        // responses in dcOptions, index 0 is restored and index 1 is ignored on this screen.
        if (null != addDeviceActivity.dcOptions && null != addDeviceActivity.dcOptions.getResponse() && addDeviceActivity.dcOptions.getResponse().size() > 0) {
            response = addDeviceActivity.dcOptions.getResponse().get(0);
            skipReset = true;
        } else {
            response = new Response();
        }
        if (addDeviceActivity.getSavedTrigger() != null) {
            trigger = addDeviceActivity.getSavedTrigger();
        }
        // Creates a fresh empty list on every view creation.
        positions = new ArrayList<Integer>();
        return view;
    }

    /**
     * Sets busyCount to 1 before anything else, so back and next treat this step as current. The
     * back arrow and step icon live in the activity's layout, which is why they are looked up
     * through getActivity rather than the inflated view.
     */
    private void initViews(View view) {
        addDeviceActivity = (AddDeviceActivity) getActivity();
        addDeviceActivity.busyCount = 1;
        backIcon = (ImageView) getActivity().findViewById(R.id.iv_left);
        backIcon.setOnClickListener(this);
        stepIcon = (ImageView) getActivity().findViewById(R.id.iv_step);
        stepIcon.setBackgroundResource(R.drawable.img_step2);
        nextButton = (Button) view.findViewById(R.id.response_next);
        nextButton.setOnClickListener(this);
        deviceGallery = (Gallery) view.findViewById(R.id.response_device);
        deviceGallery.setOnItemSelectedListener(this);
        deviceAdapter = new DeviceAdapter(getActivity());
        deviceGallery.setAdapter(deviceAdapter);
        // Non-centered devices in the gallery are drawn at a quarter opacity.
        deviceGallery.setUnselectedAlpha(0.25f);
        pointContainer = (ViewGroup) view.findViewById(R.id.point);
        deviceNameView = (TextView) view.findViewById(R.id.device_name);
        attrListView = (CustomerList) view.findViewById(R.id.lv_attr_select);
        streamAdapter = new StreamAdapter(getActivity());
        attrListView.setAdapter(streamAdapter);
        attrListView.setOnItemClickListener(this);
        scrollView = (ScrollView) view
                .findViewById(R.id.response_scrollview);
        // Stays empty until the first device selection fills it.
        selectedMap = new HashMap<Object, Boolean>();
    }


    /**
     * One row per stream of the selected device. A row shows a check icon when selectedMap marks
     * it, and the chosen option text appears only under the marked row that equals
     * selectedStreamIndex.
     */
    class StreamAdapter extends ModelListAdapter<DeviceStream> {
        private LayoutInflater inflater;

        public StreamAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView, so onItemClick gets a new
            // detached view each time it calls getView directly.
            View view = inflater.inflate(R.layout.fragment_connect_item, null);
            TextView nameView = (TextView) view.findViewById(R.id.item_name);
            TextView chooseView = (TextView) view.findViewById(R.id.item_choose);
            TextView optionsView = (TextView) view.findViewById(R.id.choose_options);
            DeviceStream model = getModel(position);
            nameView.setText(model.getStream_name());
            // A marked row keeps any existing subtitle unless it is the selectedStreamIndex row
            // with a non-null description. For example, if row 2 is marked and selectedStreamIndex
            // is 2 with description "25°C", row 2 shows "25°C".
            if (selectedMap.get(position)) {
                chooseView.setBackgroundResource(R.drawable.ico_ok_h);
                if (selectedStreamIndex != null && selectedStreamIndex == position && response.getChoose_value_description() != null) {
                    optionsView.setVisibility(View.VISIBLE);
                    optionsView.setText(response.getChoose_value_description());
                }
            } else {
                chooseView.setBackgroundResource(R.drawable.ico_goto_g_h);
                optionsView.setText("");
                optionsView.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Draws only the device image and reuses convertView; the device name goes to deviceNameView
     * from onItemSelected.
     */
    class DeviceAdapter extends ModelListAdapter<DeviceConnect> {

        private LayoutInflater inflater;

        public DeviceAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fragment_connect_item1, null);
            }
            ImageView deviceImage = (ImageView) convertView.findViewById(R.id.tv_test);

            DeviceConnect model = getModel(position);
            ImageLoader.getInstance().displayImage(model.getP_img_url(), deviceImage);
            return convertView;
        }
    }

    //对话框弹框
    private void showOptsDialog(final String stream_name, DeviceStream deviceStream, final TextView optionsTextView,
                                final TextView goToButton, final int position) {
        // Builds a bottom sheet whose option list has up to two sections: the stream's common
        // options when it has any, then one section that is always present, holding either parsed
        // value options or numeric range data. The row's subtitle and check views go to the
        // adapter so it can update the row directly.
        final Dialog dialog = new Dialog(getActivity(), R.style.dialogTheme1);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.dc_opts_dialog, null);
        dialog.addContentView(v, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The options adapter is created once and reused for every dialog, so its selected value
        // and selection flag carry over between openings; the calls below and in onItemClick reset
        // them on purpose.
        if (optsAdapter == null) {
            optsAdapter = new ResponseOptsAdapter(getActivity());
        }
        PinnedHeaderListView optsListView = (PinnedHeaderListView) v
                .findViewById(R.id.dc_opts_plist);
        optsListView.setOnItemClickListener(this);
        Button sureButton = (Button) v
                .findViewById(R.id.dc_opts_sure);
        optsListView.setAdapter(optsAdapter);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.windowstyle);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full screen width and two thirds of the height, using integer arithmetic; for example, a
        // 1920-pixel-high screen gives a 1280-pixel-high dialog.
        lp.width = ScreenUtils.getScreenWidth();
        lp.height = ScreenUtils.getScreenHeight() * 2 / 3;
        dialogWindow.setAttributes(lp);
        List<DeviceStream> deviceStreamList = new ArrayList<>();
        // A common option is marked only when the response mode is "common" and its id equals the
        // response id. After the loop, selection stays enabled exactly when some option matched:
        // ids A, B and C with response id B give false, then true, then true.
        if (deviceStream.getDeviceDes() != null && deviceStream.getDeviceDes().size() > 0) {
            boolean commonSelected = false;
            for (int c = 0; c < deviceStream.getDeviceDes().size(); c++) {
                DeviceDes deviceDes = deviceStream.getDeviceDes().get(c);
                if (response.getMode() != null && response.getMode().equals("common") && response.getId() != null
                        && deviceDes.getId() != null && response.getId().equals(deviceDes.getId())) {
                    deviceDes.setStatus(true);
                    commonSelected = true;
                    optsAdapter.setSelectionEnabled(true);
                } else {
                    deviceDes.setStatus(false);
                    optsAdapter.setSelectionEnabled(commonSelected);
                }
            }
            DeviceStream des = new DeviceStream();
            des.setStream_name(stream_name);
            des.setDeviceDes(deviceStream.getDeviceDes());
            des.setStatus(deviceStream.isStatus());
            des.setUnits(deviceStream.getUnits());
            deviceStreamList.add(des);
        }
        // The second section is added whether or not common options exist.
        DeviceStream des = new DeviceStream();
        des.setStream_name(stream_name);
        Map<Integer, String> map = new HashMap<>();
        // Each value_des entry is parsed as a JSON map and stored in map under its index, then
        // split back into key and label below.
        if (deviceStream.getValue_des() != null) {
            response.setValue_des(deviceStream.getValue_des());
            for (int c = 0; c < deviceStream.getValue_des().size(); c++) {
                Map<String, String> map2 = JsonUtils.jsonToMap(deviceStream.getValue_des().get(c).toString());//获取值列表描述
                for (String key : map2.keySet()) {
                    // Packed as "key,value"; for example key "1" and value "On" become "1,On",
                    // which split back into "1" and "On" below, on the first comma only.
                    map.put(c, key + "," + map2.get(key));
                }
            }
            List<DeviceDes> deviceDes = new ArrayList<>();
            for (Integer c1 : map.keySet()) {
                DeviceDes dd = new DeviceDes();
                String[] vv = map.get(c1).toString().split(",", 2);
                dd.setKey(vv[0]);
                dd.setValue(vv[1]);
                deviceDes.add(dd);
            }
            // In "advance" mode, marks the value option whose key equals the saved response value.
            for (int b = 0; b < deviceDes.size(); b++) {
                DeviceDes des1 = deviceDes.get(b);
                if (response.getMode() != null && response.getMode().equals("advance") && response.getValue() != null
                        && des1.getKey() != null && response.getValue().equals(des1.getKey())) {
                    des1.setStatus(true);
                } else {
                    des1.setStatus(false);
                }
            }
            des.setDeviceDes(deviceDes);
        } else {
            response.setValue_des(null);
            // Seeds the dialog with the saved echo value and comparison operator once. After it
            // runs, isBackPressed is true, so later openings skip it. A null echo value makes
            // isNumeric false, since Integer.parseInt throws NumberFormatException for null.
            if (optsAdapter.getSelectedValue() == null && !addDeviceActivity.isBackPressed && isNumeric(response.getEcho_value())) {
                addDeviceActivity.isBackPressed = true;
                if (response.getEcho_value() != null) {
                    optsAdapter.setSelectedValue(response.getEcho_value());
                }
                if (response.getComparison_opt() != null) {
                    des.setComparison_opt(response.getComparison_opt());
                }
            }
            des.setValue_des(deviceStream.getValue_des());
            // The stream's own operator is used unless a restored one was set just above.
            if (des.getComparison_opt() == null) {
                des.setComparison_opt(deviceStream.getComparison_opt());
            }
            des.setMax_value(deviceStream.getMax_value());
            des.setMin_value(deviceStream.getMin_value());
            des.setSymbol(deviceStream.getSymbol());
            des.setValue_type(deviceStream.getValue_type());
        }
        deviceStreamList.add(des);
        // Records the opened row before the dialog shows, so StreamAdapter knows where to draw the
        // chosen description.
        selectedStreamIndex = position;
        optsAdapter.setTitleLabel(goToButton);
        optsAdapter.setDeviceStreams(deviceStreamList);
        optsAdapter.setSubtitleView(optionsTextView);
        optsAdapter.setTitleLabel(goToButton);
        optsAdapter.setSymbol(deviceStream.getSymbol() == null ? "" : deviceStream.getSymbol());
        optsAdapter.notifyDataSetChanged();
        dialog.setCanceledOnTouchOutside(true);
        // Cancel and confirm are handled by listener classes that receive this fragment and the
        // row position.
        dialog.setOnCancelListener(new ResponseCancelListener(this, position));
        sureButton.setOnClickListener(new ResponseClickListener(this, dialog, position));
        dialog.show();
    }

    /**
     * True only when the whole string parses as an int. For example, "25" gives true, while "2.5",
     * null and "3000000000" (out of int range) give false.
     */
    private boolean isNumeric(String str) {
        try {
            Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * Needs non-empty type, feed_id, product_id and mode. Then "advance" also needs stream_id and
     * value, "common" needs id, and any other mode passes. For example, mode "advance" with a null
     * value returns false with no toast here; the caller shows one. A complete response still
     * fails when devices is an empty list, which shows its own toast.
     */
    private boolean isResponseComplete() {
        boolean flag = false;
        if (response.getType() != null && !response.getType().equals("") && response.getFeed_id() != null
                && !response.getFeed_id().equals("") && response.getProduct_id() != null && !response.getProduct_id().equals("")
                && response.getMode() != null && !response.getMode().equals("")) {
            boolean complete;
            if (response.getMode().equals("advance")) {
                complete = response.getStream_id() != null && !response.getStream_id().equals("")
                        && response.getValue() != null && !response.getValue().equals("");
            } else if (response.getMode().equals("common")) {
                complete = response.getId() != null && !response.getId().equals("");
            } else {
                complete = true;
            }
            if (complete) {
                if (devices != null && devices.isEmpty()) {
                    Toast.makeText(getActivity(), "请选择响应设备", Toast.LENGTH_SHORT).show();
                } else {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Posts part=response to the device-list endpoint, and ResponseListHandler receives this
     * fragment. onResume calls it, so every resume fetches the list again.
     */
    private void loadDeviceList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("part", "response");
        String url = ApiUrls.iftttDeviceListUrl;
        HttpUtils.post(url, HttpUtils.buildParams(params),
                new ResponseListHandler(this));
    }

    /**
     * Lights only the dot at position and turns off all others; for example, position 2 with four
     * dots lights index 2. A position past the end leaves every dot off.
     */
    final void updateDots(int position) {
        for (int i = 0; i < dotViews.length; i++) {
            if (position == i) {
                dotViews[i].setBackgroundResource(R.drawable.icon_dot_on_h);
            } else {
                dotViews[i].setBackgroundResource(R.drawable.icon_dot_h);
            }
        }
    }


    /**
     * Reloads trigger and response from the activity's saved copies first, so both buttons act on
     * the last saved pair rather than on unsaved edits.
     */
    @Override
    public void onClick(View v) {
        if (addDeviceActivity.getSavedTrigger() != null) {
            trigger = addDeviceActivity.getSavedTrigger();
        }
        if (addDeviceActivity.getSavedResponse() != null) {
            response = addDeviceActivity.getSavedResponse();
        }
        switch (v.getId()) {
            case R.id.iv_left:
                if (getActivity() != null) {
                    switch (addDeviceActivity.busyCount) {
                        case 0:
                            addDeviceActivity.clearSavedData();
                            // At busyCount 0 the saved data is cleared and the activity finishes.
                            // It first opens DeviceConnectActivity only when mainSource is not
                            // "main" and dcSource is non-empty.
                            if (addDeviceActivity.mainSource != null && addDeviceActivity.mainSource.equals("main")) {
                                getActivity().finish();
                            } else if (!TextUtils.isEmpty(addDeviceActivity.dcSource)) {
                                Intent intent = new Intent(getActivity(), DeviceConnectActivity.class);
                                startPageBackward(intent);
                                getActivity().finish();
                            } else {
                                getActivity().finish();
                            }
                            break;
                        // clearSavedData runs before saveTriggerAndResponse, so only the current
                        // pair stays saved before the wizard returns to the trigger step.
                        case 1:
                            nextButton.setText(getActivity().getString(R.string.next));
                            addDeviceActivity.clearSavedData();
                            addDeviceActivity.saveTriggerAndResponse(trigger, response);
                            getActivity().findViewById(R.id.iv_step).setBackgroundResource(R.drawable.img_step1);
                            StrikeLinkageFragment strikeLinkageFragment = new StrikeLinkageFragment();
                            addDeviceActivity.switchFragment("strike", strikeLinkageFragment);
                            addDeviceActivity.busyCount = 0;
                    }
                }
                break;
            case R.id.response_next:
                // The analytics event fires on every next tap, before any check.
                MobJaAgentProxy.onEvent(activity,"JDweilink_201506253|80");
                if (getActivity() != null) {
                    switch (addDeviceActivity.busyCount) {
                        // busyCount is set to 1 before switching here, while the back path above
                        // resets it to 0 only after switching.
                        case 0:
                            nextButton.setText(getActivity().getString(R.string.next));
                            addDeviceActivity.clearSavedData();
                            addDeviceActivity.saveTriggerAndResponse(trigger, response);
                            getActivity().findViewById(R.id.iv_step).setBackgroundResource(R.drawable.img_step2);
                            ResponseStatusFragment responseStatusFragment = new ResponseStatusFragment();
                            addDeviceActivity.busyCount = 1;
                            addDeviceActivity.switchFragment("response", responseStatusFragment);
                            break;
                        case 1:
                            // Moves on only when isResponseComplete accepts the response. Otherwise
                            // the description is cleared so no stale choice stays on screen.
                            boolean flag = isResponseComplete();
                            // busyCount becomes 2 before the switch, and onReload is then called
                            // on the new settings fragment.
                            if (flag) {
                                addDeviceActivity.clearSavedData();
                                addDeviceActivity.saveTriggerAndResponse(trigger, response);
                                getActivity().findViewById(R.id.iv_step).setBackgroundResource(R.drawable.img_step3);
                                SystemSettingFragment systemSettingFragment = new SystemSettingFragment();
                                addDeviceActivity.busyCount = 2;
                                addDeviceActivity.switchFragment("system", systemSettingFragment);
                                systemSettingFragment.onReload();
                            } else {
                                Toast.makeText(getActivity(), "请选择参数", Toast.LENGTH_SHORT).show();
                                response.setChoose_value_description(null);
                            }
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Fires for the device gallery. It updates dots, clears the saved data, resets or keeps the
     * stream choice, copies device fields into the response and rebuilds the stream marks.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.response_device:
                updateDots(position);
                addDeviceActivity.clearSavedData();
                // Skips the clearing only for the first selection after a saved response was
                // restored. After that, a new device drops every stream and value choice.
                // The same device selected again is no device change either.
                if (skipReset || TextUtils.equals(response.getFeed_id(), deviceAdapter.getModel(position).getFeed_id())) {
                    skipReset = false;
                } else {
                    response.setValue(null);
                    response.setMode(null);
                    response.setKeyValue(null);
                    response.setChoose_value_description(null);
                    response.setId(null);
                    response.setDescription(null);
                    response.setValue_type(null);
                    response.setStream_id(null);
                    response.setStream_name(null);
                    response.setSymbol(null);
                }
                // Device identity fields are always overwritten, even when skipReset kept the
                // stream fields.
                DeviceConnect device = deviceAdapter.getModel(position);
                response.setFeed_id(device.getFeed_id());
                response.setProduct_id(device.getProduct_id());
                response.setType(device.getType());
                response.setP_img_url(device.getP_img_url());
                imageUrl = device.getP_img_url();
                deviceNameView.setText(device.getDevice_name());
                response.setDevice_name(device.getDevice_name());
                // Rebuilds the map with false for every stream. selectedStreamIndex is reset only
                // inside the loop, so a device with no streams keeps the previous index.
                if (selectedMap.size() > 0) {
                    selectedMap.clear();
                }
                for (int i = 0; i < device.getStream().size(); i++) {
                    selectedMap.put(i, false);
                    selectedStreamIndex = null;
                }

                // Marks the stream whose common option id matches the response id. A stream whose
                // getDeviceDes list is null is skipped.
                for (int j = 0; j < device.getStream().size(); j++) {
                    for (int k = 0; device.getStream().get(j).getDeviceDes() != null && k < device.getStream().get(j).getDeviceDes().size(); k++) {
                        if (response.getId() != null && response.getId().equals(device.getStream().get(j).getDeviceDes().get(k).getId())) {
                            selectedMap.put(j, true);
                            selectedStreamIndex = j;
                        }
                    }
                }
                // Third pass. For a stream with value_des when an echo value exists, the row is
                // marked if its stream id matches and the echo value equals one of the parsed
                // labels (not keys). Otherwise the stream id alone decides. For example, echo "On"
                // with stream s2 holding {"1":"On"} marks s2. A later match overrides
                // selectedStreamIndex, and an entry that fails to parse is skipped.
                for (int i = 0; i < device.getStream().size(); i++) {
                    Map<String, String> keyValueDes = null;
                    if (device.getStream().get(i).getValue_des() != null &&
                            device.getStream().get(i).getValue_des().size() > 0 && response.getEcho_value() != null) {
                        for (int i1 = 0; i1 < device.getStream().get(i).getValue_des().size(); i1++) {
                            try {
                                keyValueDes = JsonUtils.jsonToMap(device.getStream().get(i).getValue_des().get(i1).toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                                keyValueDes = null;
                            }
                            if (keyValueDes != null) {
                                for (String k : keyValueDes.keySet()) {
                                    if (response.getStream_id() != null && response.getStream_id().equals(device.getStream().get(i).getStream_id()) &&
                                            response.getEcho_value().equals(keyValueDes.get(k).toString())) {
                                        selectedMap.put(i, true);
                                        selectedStreamIndex = i;
                                    }
                                }
                            }
                        }
                    } else {
                        if (response.getStream_id() != null && response.getStream_id().equals(device.getStream().get(i).getStream_id())) {
                            selectedMap.put(i, true);
                            selectedStreamIndex = i;
                        }
                    }
                }
                // The list is set only after selectedMap has an entry for every stream, because
                // getView unboxes those entries.
                streamAdapter.setList(device.getStream());
                streamAdapter.notifyDataSetChanged();
                // Scrolls the page back to the top after each device change.
                scrollView.smoothScrollTo(0, 0);
                attrListView.setFocusable(false);
                break;
        }
    }

    /**
     * Selection loss changes nothing; the last chosen device's data stays in the response.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Serves both the option list inside the dialog and the stream list, told apart by the
     * parent's id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.dc_opts_plist:
                // Tapping a marked option unmarks every option and disables selection. Tapping an
                // unmarked one clears all marks, then marks it. The response fields below are
                // written in both cases.
                DeviceDes model = (DeviceDes) optsAdapter.getItem(position);
                if (model != null) {
                    if (model.isStatus()) {
                        model.setStatus(false);
                        optsAdapter.setSelectionEnabled(false);
                        for (int y = 0; y < optsAdapter.getSectionCount(); y++) {
                            for (int x = 0; x < optsAdapter.getRowCount(y); x++) {
                                ((DeviceDes) optsAdapter.getChild(y, x)).setStatus(false);
                                optsAdapter.getChildView(y, x, view, parent).findViewById(R.id.item_choose).setBackgroundResource(0);
                            }
                        }
                    } else {
                        for (int a = 0; a < optsAdapter.getSectionCount(); a++) {
                            for (int b = 0; b < optsAdapter.getRowCount(a); b++) {
                                ((DeviceDes) optsAdapter.getChild(a, b)).setStatus(false);
                                optsAdapter.getChildView(a, b, view, parent).findViewById(R.id.item_choose).setBackgroundResource(0);
                            }
                        }
                        TextView okTextView = (TextView) view.findViewById(R.id.item_choose);
                        okTextView.setBackgroundResource(R.drawable.ico_ok_h);
                        model.setStatus(true);
                        optsAdapter.setSelectionEnabled(true);
                    }
                    // An option with a key is stored as an "advance" value and checked before id,
                    // so an option with both is treated as advance.
                    if (model.getKey() != null) {
                        response.setValue(model.getKey());
                        response.setMode("advance");
                        response.setKeyValue(model.getValue());
                        // Without a value list the unit symbol is appended, so value "25" with
                        // symbol "°C" gives "25°C". With a value list, the label is used as is.
                        if (response.getValue_des() == null) {
                            response.setChoose_value_description(model.getValue() + (response.getSymbol() == null ? "" : response.getSymbol()));
                        } else {
                            response.setChoose_value_description(model.getValue());
                        }
                        streamAdapter.notifyDataSetChanged();
                    } else if (model.getId() != null) {
                        response.setMode("common");
                        response.setId(model.getId());
                        response.setDescription(model.getDescription());
                        response.setChoose_value_description(model.getDescription());
                        streamAdapter.notifyDataSetChanged();
                    }
                    // After each pick, the saved pair is replaced by the current one and the
                    // adapter's checked-all and selected-value state is cleared.
                    response.setP_img_url(imageUrl);
                    addDeviceActivity.clearSavedData();
                    optsAdapter.setCheckedAll(false);
                    optsAdapter.setSelectedValue(null);
                    addDeviceActivity.saveTriggerAndResponse(trigger, response);
                    optsAdapter.notifyDataSetChanged();
                }
                break;

            // Copies the stream's id, name, type and symbol into the response before deciding the
            // mark, so they change even when the row ends up unmarked.
            case R.id.lv_attr_select:
                DeviceStream deviceStream = streamAdapter.getModel(position);
                response.setValue_type(deviceStream.getValue_type());
                response.setStream_id(deviceStream.getStream_id());
                response.setStream_name(deviceStream.getStream_name());
                response.setSymbol(deviceStream.getSymbol());
                TextView chooseOpts = (TextView) view.findViewById(R.id.choose_options);
                TextView ll = (TextView) view.findViewById(R.id.item_choose);
                chooseOpts.setText("");
                chooseOpts.setVisibility(View.GONE);
                if (optsAdapter != null) {
                    optsAdapter.getCachedSectionCount().setText("");
                }
                // On a row already marked: if nothing is chosen yet, the row is unmarked and its
                // description cleared; otherwise it stays the only marked row and selection is
                // enabled.
                if (selectedMap.get(position)) {
                    if (response.getValue() == null && response.getId() == null) {
                        response.setChoose_value_description(null);
                        selectedMap.put(position, false);
                        ll.setBackgroundResource(R.drawable.ico_goto_g_h);
                    } else {
                        for (int a = 0; a < streamAdapter.getCount(); a++) {
                            selectedMap.put(a, false);
                            streamAdapter.getView(a, view, parent).findViewById(R.id.item_choose).setBackgroundResource(0);
                        }
                        if (optsAdapter != null) {
                            optsAdapter.setSelectionEnabled(true);
                        }
                        selectedMap.put(position, true);
                        streamAdapter.getView(position, view, parent).setBackgroundResource(R.drawable.ico_ok_h);
                    }
                } else {
                    for (int a = 0; a < streamAdapter.getCount(); a++) {
                        selectedMap.put(a, false);
                        streamAdapter.getView(a, view, parent).findViewById(R.id.item_choose).setBackgroundResource(R.drawable.ico_goto_g_h);
                    }
                    if (optsAdapter != null) {
                        optsAdapter.setSelectionEnabled(false);
                        optsAdapter.setSelectedValue(null);
                    }
                    selectedMap.put(position, true);
                    response.setValue(null);
                    response.setMode(null);
                    response.setId(null);
                    response.setChoose_value_description(null);
                    ll.setBackgroundResource(R.drawable.ico_ok_h);
                }
                // The dialog opens on every row tap, including a tap that just unmarked the row.
                showOptsDialog(deviceStream.getStream_name(), deviceStream, chooseOpts, ll, position);
                streamAdapter.notifyDataSetChanged();
                break;

        }

    }
    /**
     * Reloads the device list before the superclass call, so every resume refreshes the gallery.
     */
    @Override
    public void onResume() {
        loadDeviceList();
        super.onResume();
    }

}
