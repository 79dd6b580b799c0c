/*
 * Lets the user choose one scene task and returns it to the calling screen as an activity result.
 * buildDeviceList puts a delay entry with product id "1" in front of the user's devices; selecting
 * it in the gallery fills the task list with preset durations and a custom-duration row, and
 * selecting any other device posts a stream request for its product. A stream row opens a bottom
 * dialog with a wheel of allowed values, and showOptsDialog offers the same kind of choice as a
 * checkbox list. A preset row, or the custom hour/minute picker, builds the item directly. Each
 * confirmed choice replaces selectedItems with that one SceneItemModel and calls returnResult,
 * which finishes the screen. The feed id, image URL and device name of the current gallery
 * selection are kept in fields and copied into every item built.
 */
package com.jd.smart.activity.scene;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.device_connect.DeviceOptsAdapter;
import com.jd.smart.activity.scene.util.SceneItemModel;
import com.jd.smart.activity.scene.util.SceneTaskParameterModel;
import com.jd.smart.adapter.AbstractWheelAdapter;
import com.jd.smart.adapter.ModelListAdapter;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.ResponseCallback;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.model.dev.DeviceModel;
import com.jd.smart.model.device_connection.DeviceDes;
import com.jd.smart.utils.JsonUtils;
import com.jd.smart.utils.ScreenUtils;
import com.jd.smart.view.CustomerList;
import com.jd.smart.view.WheelView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * Owns the dialogs and adapters of the task picker; the inner adapters read and write the
 * activity's check maps and selection fields directly.
 */
public class SceneAddTaskUI_old extends JDBaseActivity implements OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Backs the task list; onItemSelected swaps its rows when the gallery selection changes.
     */
    TaskAdapter taskAdapter;
    /**
     * Backs the device gallery; onItemSelected reads the selected row's model from it.
     */
    DeviceGalleryAdapter deviceAdapter;
    private Gallery gallery;
    private CustomerList attrList;
    private TextView deviceNameView;
    /**
     * Only ever created lazily in showValueDialog and not otherwise used there.
     */
    private DeviceOptsAdapter deviceOptsAdapter;
    /**
     * Created on the first showOptsDialog call and reused by later calls, which replace its list.
     */
    private OptsAdapter optsAdapter;
    /**
     * Check state of the preset duration rows, keyed by row position; the last row (custom
     * duration) never gets an entry.
     */
    Map<Integer, Boolean> timeChecked;
    /**
     * Check state of the option rows in showOptsDialog, keyed by position; the dialog resets it to
     * all false each time it opens.
     */
    Map<Integer, Boolean> optsChecked;
    /**
     * Result list handed back by returnResult; every selection path clears it before adding, so
     * after a choice it holds exactly one item.
     */
    List<SceneItemModel> selectedItems;
    List<DevDetailModel> devices;
    /**
     * Index of the option confirmed in showOptsDialog, used to look up its value.
     */
    long pendingId;
    /**
     * Formats float wheel values with three decimals and at least one integer digit, so 0.5
     * becomes "0.500".
     */
    private DecimalFormat decimalFormat;
    /**
     * These three come from the selected gallery device and are reset to empty when the delay
     * entry is selected.
     */
    String feedId = "";
    String imgUrl = "";
    String deviceName = "";

    /**
     * View holder for an option row: label plus checkbox.
     */
    private static class OptsHolder {
        TextView paraName;
        CheckBox paraCheckBox;
    }

    /**
     * View holder for a task row, which holds two layouts and shows only one: simpleItem for a
     * stream value, timeItem for a duration.
     */
    static class TaskItemHolder {
        RelativeLayout simpleItem;
        TextView stName;
        TextView optionsView;
        TextView chooseView;
        RelativeLayout timeItem;
        TextView timeName;
        TextView timeChoose;
        CheckBox timeCheckBox;

        private TaskItemHolder() {
        }
    }

    /**
     * Handles the title-bar back button and the confirm button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left: {
                finish();
                break;
            }
            case R.id.sat_sure: {
                // Confirming with nothing chosen shows a toast and keeps the screen open.
                if (selectedItems.isEmpty()) {
                    Toast.makeText(this, "请选择设备", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Reached only when the intent supplied items, because every other path returns
                // the result as soon as a choice is made.
                returnResult(selectedItems);
                break;
            }
        }
    }

    /**
     * Row taps are handled by listeners set in TaskAdapter.getView, so this stays empty.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    @Override
    protected void onCreate(Bundle data) {
        super.onCreate(data);
        setContentView(R.layout.scene_add_task);
        // The maps and list are created before the views are wired and the device request is sent,
        // because gallery selection and the row adapters read them.
        timeChecked = new HashMap<Integer, Boolean>();
        optsChecked = new HashMap<Integer, Boolean>();
        selectedItems = new ArrayList<SceneItemModel>();
        // Items passed in under "data", the same key returnResult writes, start as the current
        // selection.
        if (getIntent().getSerializableExtra("data") != null) {
            List<SceneItemModel> item = (List<SceneItemModel>) getIntent().getSerializableExtra("data");
            selectedItems.addAll(item);
        }

        decimalFormat = new DecimalFormat("##0.000");
        // Despite its name, this finds the views, attaches the adapters and sets the click
        // listeners.
        overrideEnterAnimation();
        // Despite its name, this posts the device-list request.
        overrideExitAnimation();
    }

    /**
     * Rebuilds the task list for the device now centred in the gallery.
     */
    @Override
    public void onItemSelected(AdapterView<?> arg0, View view, int pos, long id) {
        DevDetailModel item = deviceAdapter.getModel(pos);
        deviceNameView.setText(item.getDevice_name());
        List<SceneTaskParameterModel> list;
        // Product id "1" marks the delay entry that buildDeviceList puts first.
        if (item.getProduct_id().equals("1")) {
            list = new ArrayList<SceneTaskParameterModel>();
            SceneTaskParameterModel model = new SceneTaskParameterModel();
            model.setStream_name("半小时");
            model.setCustomtime(false);
            model.setIs_type(true);
            list.add(model);
            SceneTaskParameterModel model1 = new SceneTaskParameterModel();
            model1.setStream_name("一小时");
            model1.setCustomtime(false);
            model1.setIs_type(true);
            list.add(model1);
            SceneTaskParameterModel model2 = new SceneTaskParameterModel();
            model2.setStream_name("两小时");
            model2.setCustomtime(false);
            model2.setIs_type(true);
            list.add(model2);
            SceneTaskParameterModel model5 = new SceneTaskParameterModel();
            model5.setStream_name("自定义时长");
            model5.setCustomtime(true);
            model5.setIs_type(true);
            list.add(model5);
            // Seeds false for the three preset rows only (indices 0 to 2); the custom row at index
            // 3 shows no checkbox and needs no entry.
            for (int i = 0; i < list.size() - 1; i++) {
                timeChecked.put(i, false);
            }
            taskAdapter.setList(list);
            taskAdapter.notifyDataSetChanged();
            // A delay task belongs to no device, so the device fields are cleared.
            feedId = "";
            imgUrl = "";
            deviceName = "";
        } else {
            // Stores the device fields before the stream request, so items built from its streams
            // carry this device.
            feedId = item.getFeed_id();
            imgUrl = item.getP_img_url();
            deviceName = item.getDevice_name();
            loadStreams(item.getProduct_id());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Gallery adapter that shows only each device's product image, loaded asynchronously by URL.
     */
    class DeviceGalleryAdapter extends ModelListAdapter<DevDetailModel> {

        private LayoutInflater inflater;
        private Context context;

        public DeviceGalleryAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled view when given; the layout has only the image, so no holder is
            // kept.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.fragment_ad_item_1, null);
            }

            ImageView imageView = (ImageView) convertView.findViewById(R.id.tv_test);
            DevDetailModel model = getModel(position);
            ImageLoader.getInstance().displayImage(model.getP_img_url(), imageView);
            return convertView;
        }
    }

    /**
     * Task list adapter; stream rows open the value dialog and duration rows select a delay.
     */
    class TaskAdapter extends ModelListAdapter<SceneTaskParameterModel> {
        private LayoutInflater inflater;
        private Context context;

        public TaskAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TaskItemHolder holder;
            // A recycled view without a tag is re-inflated, so every row used below has a
            // TaskItemHolder.
            if (convertView == null || convertView.getTag() == null) {
                holder = new TaskItemHolder();
                convertView = inflater.inflate(R.layout.scene_task_item,
                        parent, false);
                holder.simpleItem = (RelativeLayout) convertView.findViewById(R.id.simple_item);
                holder.stName = (TextView) convertView.findViewById(R.id.st_name);
                holder.optionsView = (TextView) convertView.findViewById(R.id.st_options);
                holder.chooseView = (TextView) convertView.findViewById(R.id.st_choose);
                holder.timeItem = (RelativeLayout) convertView.findViewById(R.id.time_item);
                holder.timeName = (TextView) convertView.findViewById(R.id.time_name);
                holder.timeChoose = (TextView) convertView.findViewById(R.id.time_choose);
                holder.timeCheckBox = (CheckBox) convertView.findViewById(R.id.time_customer);
                convertView.setTag(holder);
            } else {
                holder = (TaskItemHolder) convertView.getTag();
            }
            // Final so the click listeners created below can capture it.
            final SceneTaskParameterModel model = getModel(position);
            // getIs_type is true only for the duration rows built in onItemSelected.
            if (!model.getIs_type()) {
                holder.simpleItem.setVisibility(View.VISIBLE);
                holder.timeItem.setVisibility(View.GONE);
                holder.stName.setText(model.getStream_name());
                holder.simpleItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showValueDialog(model);
                    }
                });
            } else {
                holder.simpleItem.setVisibility(View.GONE);
                holder.timeItem.setVisibility(View.VISIBLE);
                holder.timeName.setText(model.getStream_name());
                // The custom-duration row opens the hour/minute picker instead of showing a
                // checkbox.
                if (model.getCustomtime()) {
                    holder.timeChoose.setVisibility(View.VISIBLE);
                    holder.timeCheckBox.setVisibility(View.GONE);
                    holder.timeItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkGestureLock();
                        }
                    });
                } else {
                    holder.timeChoose.setVisibility(View.GONE);
                    holder.timeCheckBox.setVisibility(View.VISIBLE);
                    // The checkbox id is set to the row position so the shared listener can tell
                    // which row was tapped through v.getId().
                    holder.timeCheckBox.setId(position);
                    // Reads the map seeded in onItemSelected; a position without an entry would
                    // give a null Boolean and fail on unboxing.
                    holder.timeCheckBox.setChecked(timeChecked.get(position));
                    holder.timeCheckBox.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clears every preset so only the tapped one stays checked; the bound
                            // stops before the custom row, as in onItemSelected.
                            for (int i = 0; i < getList().size() - 1; i++) {
                                timeChecked.put(i, false);
                            }
                            timeChecked.put(v.getId(), true);
                            SceneItemModel item = new SceneItemModel();
                            // The item's parameter and value come from the row model's delay
                            // fields rather than a stream id.
                            item.setParamValue(((SceneTaskParameterModel) getModel(v.getId())).getTimeValue());
                            item.setParam(((SceneTaskParameterModel) getModel(v.getId())).getDelay_param());
                            item.setParaDesc(((SceneTaskParameterModel) getModel(v.getId())).getStream_name());
                            item.setOperate_desc(((SceneTaskParameterModel) getModel(v.getId())).getStream_tip());
                            item.setFeedId(feedId);
                            item.setImgUrl(imgUrl);
                            item.setFeedName(deviceName);
                            item.setIfs(((SceneTaskParameterModel) getModel(v.getId())).getIfs());
                            selectedItems.clear();
                            selectedItems.add(item);
                            // Returns right away, so the row refresh below runs on an activity
                            // that is already finishing.
                            returnResult(selectedItems);
                            notifyDataSetChanged();
                        }
                    });
                }
            }
            return convertView;
        }
    }

    /**
     * Adapter for the checkbox list in showOptsDialog; it shows the option names, and the values
     * stay in the dialog's parallel array.
     */
    class OptsAdapter extends ModelListAdapter<String> {
        private Context context;
        private LayoutInflater inflater;

        OptsAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OptsHolder holder;
            if (convertView == null || convertView.getTag() == null) {
                holder = new OptsHolder();
                convertView = inflater.inflate(R.layout.sc_opts_task_item,
                        parent, false);
                holder.paraName = (TextView) convertView.findViewById(R.id.para_name);
                holder.paraCheckBox = (CheckBox) convertView.findViewById(R.id.para_customer);
                convertView.setTag(holder);
            } else {
                holder = (OptsHolder) convertView.getTag();
            }
            final String model = getModel(position);
            holder.paraName.setText(model);
            // As in TaskAdapter, the id carries the position into the listener.
            holder.paraCheckBox.setId(position);
            // optsChecked must hold an entry for every position before the list draws;
            // showOptsDialog seeds them all first.
            holder.paraCheckBox.setChecked(optsChecked.get(position));
            holder.paraCheckBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips only the tapped entry, so several options can be checked at once; the
                    // confirm button decides which one counts.
                    optsChecked.put(v.getId(), !optsChecked.get(v.getId()));
                    getList().get(v.getId());
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Shows a bottom sheet with a wheel of allowed values for one stream, built according to
     * ptype: "int" and "float" produce a range, and anything else uses the value_des pairs.
     */
    private void showValueDialog(final SceneTaskParameterModel model) {
        final Dialog networkDialog = new Dialog(this, R.style.dialogTheme1);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View networkView = inflater.inflate(R.layout.sc_opts_task, null);
        networkDialog.addContentView(networkView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (deviceOptsAdapter == null) {
            deviceOptsAdapter = new DeviceOptsAdapter(this);
        }
        String[] paraName = null;
        String[] paraValue = null;
        final WheelView attrWl = (WheelView) networkView.findViewById(R.id.sc_task_wl);
        TextView odSubTitleView = (TextView) networkView.findViewById(R.id.od_sub_title);
        odSubTitleView.setText("选择" + model.getStream_name());
        // Integer.parseInt throws NumberFormatException if min or max is not a whole number.
        if (model.getPtype().equals("int")) {
            // The arrays are sized from max minus min. For min 2 and max 10 they hold 9 slots,
            // filled with "2" to "10".
            paraName = new String[Integer.parseInt(model.getMax_value()) - Integer.parseInt(model.getMin_value()) + 1];
            paraValue = new String[Integer.parseInt(model.getMax_value()) - Integer.parseInt(model.getMin_value()) + 1];
            // A maximum of 0 returns before the dialog is built, so tapping the row shows nothing.
            if (Integer.parseInt(model.getMax_value()) == 0) {
                return;
            } else {
                // Counts from 0 to max minus min inclusive; names and values are the same text.
                for (int i = 0; Integer.parseInt(model.getMax_value()) - Integer.parseInt(model.getMin_value()) >= i; i++) {
                    paraName[i] = "" + (Integer.parseInt(model.getMin_value()) + i);
                    paraValue[i] = "" + (Integer.parseInt(model.getMin_value()) + i);

                }
            }
        } else if (model.getPtype().equals("float")) {
            // values are stepped in thousandths; the range includes the maximum itself
            paraName = new String[(int) (Float.parseFloat(model.getMax_value()) * 1000) - (int) (Float.parseFloat(model.getMin_value()) * 1000) + 1];
            // Bounds are scaled by 1000 and truncated to int; for min 0.5 and max 1.0 that gives
            // 500 and 1000, so 501 entries from "0.500" to "1.000".
            paraValue = new String[(int) (Float.parseFloat(model.getMax_value()) * 1000) - (int) (Float.parseFloat(model.getMin_value()) * 1000) + 1];
            // Any maximum below 0.001 truncates to 0 and ends here without a dialog.
            if ((int) (Float.parseFloat(model.getMax_value()) * 1000) == 0) {
                return;
            } else {
                for (int i = 0; (int) (Float.parseFloat(model.getMax_value()) * 1000) - (int) (Float.parseFloat(model.getMin_value()) * 1000) >= i; i++) {
                    paraName[i] = "" + decimalFormat.format(((int) (Float.parseFloat(model.getMin_value()) * 1000) + i) / 1000f);
                    paraValue[i] = "" + decimalFormat.format(((int) (Float.parseFloat(model.getMin_value()) * 1000) + i) / 1000f);
                }
            }
        } else {
            // Each value_des entry is parsed as a JSON object and flattened to "key,value" per
            // index; if an object has several keys, the one read last overwrites the rest.
            Map<Integer, String> valuesMap = new HashMap<Integer, String>();
            paraName = new String[model.getValue_des().size()];
            paraValue = new String[model.getValue_des().size()];
            for (int i = 0; model.getValue_des().size() > i; i++) {
                // toString of each entry must give JSON text that JsonUtils.toMap can read.
                Map<String, String> map = JsonUtils.toMap(model.getValue_des().get(i).toString());
                Iterator<String> keysit = map.keySet().iterator();
                String key = null;
                while (keysit.hasNext()) {
                    key = (String) keysit.next();
                    valuesMap.put(i, key + "," + map.get(key));

                }
            }
            // Splits each pair back apart; the shown text goes to paraName and the key that is
            // sent goes to paraValue, in the order the map's key set yields the indices.
            List<DeviceDes> devices = new ArrayList<DeviceDes>();
            Iterator<Integer> valIt = valuesMap.keySet().iterator();
            Integer valueKey = null;
            while (valIt.hasNext()) {
                valueKey = (Integer) valIt.next();
                DeviceDes d = new DeviceDes();
                // Splitting on every comma puts the text before the first comma in sp[0] and the
                // text between the first and second comma in sp[1].
                String[] sp = valuesMap.get(valueKey).toString().split(",");
                d.setKey(sp[0]);
                d.setValue(sp[1]);
                devices.add(d);
            }
            for (int i = 0; i < devices.size(); i++) {
                paraName[i] = devices.get(i).getValue();
                paraValue[i] = devices.get(i).getKey();
            }
        }

        // An empty array leaves the wheel without an adapter; the confirm handler then just closes
        // the dialog.
        if (paraName.length > 0) {
            AbstractWheelAdapter<String> attrAdapter = new PaddedStringAdapter(this, this, paraName);
            attrAdapter.setTextColor(Color.parseColor("#000000"));
            attrAdapter.setTextSize(20);
            attrWl.setViewAdapter(attrAdapter);
            attrWl.setBeautyFlag(true);
            attrWl.setCurrentItem(0);
        }

        // Copied into a final local so the confirm listener can capture it.
        final String[] finalParaValue = paraValue;
        Window window = networkDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.windowstyle); // 添加动画
        WindowManager.LayoutParams lp = window.getAttributes();
        // Sheet spans the full screen width and half its height, anchored at the bottom; the other
        // two dialogs use the same sizing.
        lp.width = ScreenUtils.getScreenWidth();
        lp.height = 1 * ScreenUtils.getScreenHeight() / 2;
        window.setAttributes(lp);
        networkDialog.setCanceledOnTouchOutside(true);
        networkDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (attrWl.getCurrentItem() == -1) {
                    return;
                }
            }
        });
        networkView.findViewById(R.id.st_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                networkDialog.dismiss();
            }
        });

        // Builds the item from the wheel's current index, so the value sent is the key or number
        // at that index, not the shown label.
        networkView.findViewById(R.id.st_sure).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (finalParaValue.length == 0) {
                    networkDialog.dismiss();
                    return;
                }
                SceneItemModel item = new SceneItemModel();
                item.setParam(model.getStream_id());
                // The wheel starts at index 0, so confirming without scrolling picks the first
                // value.
                item.setParamValue(finalParaValue[attrWl.getCurrentItem()]);
                item.setParaDesc(model.getStream_name());
                item.setOperate_desc(model.getStream_tip());
                item.setFeedId(feedId);
                item.setImgUrl(imgUrl);
                item.setFeedName(deviceName);
                item.setIfs(model.getIfs());
                // Replaces any earlier choice with this single item before returning it.
                selectedItems.clear();
                selectedItems.add(item);
                networkDialog.dismiss();
                returnResult(selectedItems);
            }

        });
        networkDialog.show();
    }

    /**
     * Checkbox-list version of the value picker for value_des streams; it builds names and values
     * the same way as the last branch of showValueDialog.
     */
    private void showOptsDialog(final SceneTaskParameterModel model) {
        final Dialog networkDialog = new Dialog(this, R.style.dialogTheme1);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View networkView = inflater.inflate(R.layout.sc_opts_task_list, null);
        networkDialog.addContentView(networkView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The adapter is reused across openings; only its list and optsChecked are replaced.
        if (optsAdapter == null) {
            optsAdapter = new OptsAdapter(this);
        }
        ListView opts = (ListView) networkView.findViewById(R.id.sc_opts);
        opts.setAdapter(optsAdapter);
        TextView odSubTitleView = (TextView) networkView.findViewById(R.id.od_sub_title_);
        odSubTitleView.setText("选择" + model.getStream_name());
        // Clears and reseeds the check state with one false entry per option, so no earlier choice
        // carries over.
        optsChecked.clear();
        for (int k = 0; k < model.getValue_des().size(); k++) {
            optsChecked.put(k, false);
        }
        // Same key/value flattening as showValueDialog: names are shown in the list and keys are
        // sent.
        Map<Integer, String> valuesMap = new HashMap<Integer, String>();
        String[] paraName = new String[model.getValue_des().size()];
        String[] paraValue = new String[model.getValue_des().size()];
        for (int i = 0; model.getValue_des().size() > i; i++) {
            Map<String, String> map = JsonUtils.toMap(model.getValue_des().get(i).toString());
            Iterator<String> Keysit = map.keySet().iterator();
            String keys = null;
            while (Keysit.hasNext()) {
                keys = (String) Keysit.next();
                valuesMap.put(i, keys + "," + map.get(keys));
            }
        }
        List<DeviceDes> devices
                = new ArrayList<DeviceDes>();
        Iterator<Integer> valueKeys = valuesMap.keySet().iterator();
        Integer value = null;
        while (valueKeys.hasNext()) {
            value = (Integer) valueKeys.next();
            DeviceDes d = new DeviceDes();
            String[] sp = valuesMap.get(value).toString().split(",");
            d.setKey(sp[0]);
            d.setValue(sp[1]);
            devices.add(d);
        }
        for (int i = 0; i < devices.size(); i++) {
            paraName[i] = devices.get(i).getValue();
            paraValue[i] = devices.get(i).getKey();
        }
        // Arrays.asList wraps the array in a fixed-size list.
        optsAdapter.setList(Arrays.asList(paraName));
        optsAdapter.notifyDataSetChanged();
        // The value and name arrays are captured as finals for the confirm listener.
        final String[] finalParaValueOpts = paraValue;
        final String[] finalName = paraName;
        Window window = networkDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.windowstyle); // 添加动画
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtils.getScreenWidth();
        lp.height = 1 * ScreenUtils.getScreenHeight() / 2;
        window.setAttributes(lp);
        networkDialog.setCanceledOnTouchOutside(true);
        networkDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        networkView.findViewById(R.id.sc_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                networkDialog.dismiss();
            }
        });

        // The confirm button accepts the dialog only when at least one option is checked.
        networkView.findViewById(R.id.sc_sure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the highest checked index; with options 1 and 3 checked, pendingId ends as
                // 3 and only option 3 is returned.
                for (int i = 0; i < optsChecked.size(); i++) {
                    if (optsChecked.get(i)) {
                        pendingId = i;
                    }
                }
                // Separate pass that only tests whether anything is checked, for the toast branch.
                boolean isSelect = false;
                for (int i = 0; i < optsChecked.size(); i++) {
                    if (optsChecked.get(i)) {
                        isSelect = true;
                        break;
                    }
                }
                // With nothing checked, the toast names the stream's tip and name, and the dialog
                // stays open.
                if (!isSelect) {
                    Toast.makeText(SceneAddTaskUI_old.this, "请选择要" + model.getStream_tip() + "的" + model.getStream_name(), Toast.LENGTH_SHORT).show();
                } else {

                    SceneItemModel item = new SceneItemModel();
                    item.setParam(model.getStream_id());
                    item.setParaDesc(model.getStream_name());
                    // pendingId was set by the loop above in this same click, so it indexes a
                    // checked option.
                    item.setParamValue(finalParaValueOpts[(int) pendingId]);
                    item.setOperate_desc(model.getStream_tip());
                    item.setFeedId(feedId);
                    item.setImgUrl(imgUrl);
                    item.setFeedName(deviceName);
                    item.setIfs(model.getIfs());
                    selectedItems.clear();
                    selectedItems.add(item);
                    networkDialog.dismiss();
                    returnResult(selectedItems);
                }

            }

        });
        networkDialog.show();
    }

    /**
     * Sends the items back with result code 120 under the "data" extra, then finishes through
     * finishWithAnimation.
     */
    private void returnResult(List<SceneItemModel> items) {
        Intent intentData = new Intent();
        intentData.putExtra("data", (Serializable) items);
        // The caller has to check for 120 rather than RESULT_OK to pick up the result.
        setResult(120, intentData);
        finishWithAnimation();
    }

    /**
     * Flattens the device groups into one gallery list, with the delay entry always first.
     */
    private List<DevDetailModel> buildDeviceList(List<DeviceModel> models) {
        List<DevDetailModel> list = new ArrayList<DevDetailModel>();
        // Product id "1" is the marker onItemSelected uses to show the duration rows.
        DevDetailModel header = new DevDetailModel();
        header.setP_img_url("drawable://2130838406");
        header.setDevice_name("延时");
        header.setProduct_id("1");
        list.add(header);
        // A null group list, or a group with a null inner list, adds nothing, so the result always
        // holds at least the delay entry.
        if (models != null) {
            for (DeviceModel model : models) {
                if (model.getList() != null)
                    list.addAll(model.getList());
            }
        }
        return list;
    }

    /**
     * Despite its name, this opens the custom-duration picker: hour and minute wheels whose
     * confirmed total becomes a delay item.
     */
    final void checkGestureLock() {
        final Dialog mSetPwDianlog = new Dialog(this, R.style.dialogTheme1);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View mSetPwView = inflater.inflate(R.layout.scene_choose_time, null);
        mSetPwDianlog.addContentView(mSetPwView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        final WheelView hourWl = (WheelView) mSetPwView.findViewById(R.id.sc_choose_hour);
        final WheelView minuteWl = (WheelView) mSetPwView.findViewById(R.id.sc_choose_minute);
        // Hours 0 to 23 and minutes 0 to 59; the wheel index equals the number shown.
        String[] hourA = new String[24];
        for (int i = 0; i <= hourA.length - 1; i++)
            hourA[i] = "" + i;
        AbstractWheelAdapter<String> hourAdapter = new HourWheelAdapter(this, this, hourA);
        hourAdapter.setTextColor(Color.parseColor("#000000"));
        hourAdapter.setTextSize(20);
        String[] minuteA = new String[60];
        for (int i = 0; i <= minuteA.length - 1; i++) {
            minuteA[i] = "" + i;
        }
        AbstractWheelAdapter<String> minuteAdapter = new MinuteWheelAdapter(this, this, minuteA);
        minuteAdapter.setTextColor(Color.parseColor("#000000"));
        minuteAdapter.setTextSize(20);
        hourWl.setViewAdapter(hourAdapter);
        hourWl.setBeautyFlag(true);
        // Both wheels start in the middle: 24 / 2 = 12 hours and 60 / 2 = 30 minutes.
        hourWl.setCurrentItem(hourA.length / 2);
        minuteWl.setViewAdapter(minuteAdapter);
        minuteWl.setBeautyFlag(true);
        minuteWl.setCurrentItem(minuteA.length / 2);
        Window window = mSetPwDianlog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.windowstyle); // 添加动画
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtils.getScreenWidth();
        lp.height = 1 * ScreenUtils.getScreenHeight() / 2;
        window.setAttributes(lp);
        mSetPwDianlog.setCanceledOnTouchOutside(true);
        mSetPwDianlog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (hourWl.getCurrentItem() == -1) {
                    return;
                }
                if (minuteWl.getCurrentItem() == -1) {
                    return;
                }
            }
        });
        // The button listeners are attached after show(); clicks are delivered only after this
        // method returns on the UI thread, so they are in place by then.
        mSetPwDianlog.show();
        mSetPwView.findViewById(R.id.sc_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mSetPwDianlog.dismiss();
            }
        });
        // Confirm converts the wheels to a delay in minutes and returns it as the only selected
        // item.
        mSetPwView.findViewById(R.id.sc_sure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSetPwDianlog.dismiss();
                // Because each index equals its label, the indices give the hour and minute
                // directly.
                int hour = hourWl.getCurrentItem();
                int minute = minuteWl.getCurrentItem();

                // Total minutes despite the variable name: 1 hour 30 minutes gives 90.
                int ms = hour * 60 + minute;

                String time = ms + "";
                Toast.makeText(SceneAddTaskUI_old.this, "选择时间为：" + hour + "小时" + minute + "分钟", Toast.LENGTH_SHORT).show();


                // Clears the preset checkboxes so none stays checked next to a custom duration.
                for (int i = 0; i < taskAdapter.getList().size() - 1; i++) {
                    timeChecked.put(i, false);
                }

                // Parameter "delay_time" and feed name "延时" are fixed here, while the device
                // fields are the ones onItemSelected left empty for the delay entry.
                SceneItemModel item = new SceneItemModel();
                item.setParamValue(time);
                item.setParam("delay_time");
                item.setParaDesc("" + hour + "小时" + minute + "分钟");
                item.setOperate_desc("请选择延时时长");
                item.setFeedId(feedId);
                item.setImgUrl(imgUrl);
                item.setFeedName("延时");
                selectedItems.clear();
                selectedItems.add(item);
                returnResult(selectedItems);
                taskAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Runs from onCreate after setContentView, because every findViewById here needs the inflated
     * layout.
     */
    private void overrideEnterAnimation() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("添加任务");
        gallery = (Gallery) findViewById(R.id.device_g);

        deviceAdapter = new DeviceGalleryAdapter(this);
        gallery.setAdapter(deviceAdapter);
        gallery.setOnItemSelectedListener(this);

        deviceNameView = (TextView) findViewById(R.id.sc_device_name);
        attrList = (CustomerList) findViewById(R.id.sc_attr_select);
        taskAdapter = new TaskAdapter(this);
        attrList.setAdapter(taskAdapter);
        attrList.setOnItemClickListener(this);

        findViewById(R.id.sat_sure).setOnClickListener(this);
    }

    /**
     * Requests the device list with no request body; DeviceListCallback handles the response.
     */
    private void overrideExitAnimation() {
        HttpUtils.post("https://gateway.example/f/service/getDeviceList", (StringEntity) null,
                (ResponseCallback) new DeviceListCallback(this));
    }

    /**
     * Posts the product id as the "product_id" field; StreamListCallback handles the stream list
     * that comes back.
     */
    private void loadStreams(String productId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("product_id", productId);
        HttpUtils.post("https://gateway.example/c/service/getStreamByProductId", HttpUtils.buildEntity(map),
                new StreamListCallback(this));
    }
}
