package com.jd.smart.activity.scene;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.scene.util.SceneItemModel;
import com.jd.smart.activity.scene.util.SceneTaskParameterModel;
import com.jd.smart.adapter.ModelListAdapter;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.device_connection.DeviceConnect;
import com.jd.smart.model.device_connection.DeviceDes;
import com.jd.smart.model.device_connection.DeviceStream;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for adding tasks to a scene: the first row is a delay, the others are the user's devices.
 * Tapping a device lists its streams; choosing a stream value adds (or extends) that device's task,
 * choosing a delay adds a time task. The confirm button hands every chosen task back under "data".
 */
public class SceneAddTaskUI extends JDBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Delay choices in seconds and their labels.
     */
    private static final String[] DELAY_VALUES = {"1800", "3600", "7200"};
    private static final String[] DELAY_LABELS = {"半小时", "一小时", "两小时"};

    List<DeviceConnect> deviceList;
    DeviceAdapter adapter;
    ListView listView;
    List<SceneItemModel> selectedItems;
    Map<Integer, Boolean> optsChecked;
    String feedId = "";
    String imgUrl = "";
    String deviceName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_add_task);
        selectedItems = new ArrayList<SceneItemModel>();
        optsChecked = new HashMap<Integer, Boolean>();
        findViewById(R.id.iv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("添加任务");
        findViewById(R.id.sat_sure).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.sat_device_list);
        adapter = new DeviceAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        Map<String, String> map = new HashMap<String, String>();
        map.put("part", "response");
        HttpUtils.post(ApiUrls.iftttDeviceListUrl, HttpUtils.buildParams(map), new SceneAddTaskHandler(this));
    }

    /**
     * Puts the delay entry (type "time") first and keeps only devices that have streams to set.
     */
    List<DeviceConnect> filterDevices(List<DeviceConnect> devices) {
        List<DeviceConnect> list = new ArrayList<DeviceConnect>();
        DeviceConnect delay = new DeviceConnect();
        delay.setType("time");
        delay.setDevice_name("延时");
        delay.setP_img_url("drawable://2130838406");
        list.add(delay);
        if (devices != null) {
            for (DeviceConnect device : devices) {
                if (device.getStream() != null && !device.getStream().isEmpty()) {
                    list.add(device);
                }
            }
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.sat_sure:
                if (selectedItems.isEmpty()) {
                    Toast.makeText(this, "请选择设备", Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent data = new Intent();
                data.putExtra("data", (Serializable) selectedItems);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final DeviceConnect device = adapter.getModel(position);
        if ("time".equals(device.getType())) {
            showOptionsDialog("延时", DELAY_VALUES, DELAY_LABELS, new DelayClickListener());
            return;
        }
        feedId = device.getFeed_id();
        imgUrl = device.getP_img_url();
        deviceName = device.getDevice_name();
        final List<DeviceStream> streams = device.getStream();
        String[] names = new String[streams.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = streams.get(i).getStream_name();
        }
        final Dialog dialog = new Dialog(this);
        ListView streamList = new ListView(this);
        streamList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        streamList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View v, int index, long i) {
                dialog.dismiss();
                showStreamDialog(streams.get(index));
            }
        });
        dialog.setTitle(deviceName);
        dialog.setContentView(streamList);
        dialog.show();
    }

    /**
     * Offers the values of one stream: its common options, its described values, or the whole
     * numbers of its range.
     */
    private void showStreamDialog(DeviceStream stream) {
        List<String> values = new ArrayList<String>();
        List<String> labels = new ArrayList<String>();
        if (stream.getDeviceDes() != null && !stream.getDeviceDes().isEmpty()) {
            for (DeviceDes des : stream.getDeviceDes()) {
                values.add(des.getKey());
                labels.add(des.getValue());
            }
        } else if (stream.getValue_des() != null && !stream.getValue_des().isEmpty()) {
            for (JsonObject des : stream.getValue_des()) {
                for (Map.Entry<String, JsonElement> entry : des.entrySet()) {
                    values.add(entry.getKey());
                    labels.add(entry.getValue().getAsString());
                }
            }
        } else if (stream.getMin_value() != null && stream.getMax_value() != null) {
            int min = (int) Float.parseFloat(stream.getMin_value());
            int max = (int) Float.parseFloat(stream.getMax_value());
            for (int v = min; v <= max; v++) {
                values.add(String.valueOf(v));
                labels.add(String.valueOf(v));
            }
        }
        SceneTaskParameterModel parameter = new SceneTaskParameterModel();
        parameter.setStream_id(stream.getStream_id());
        parameter.setStream_name(stream.getStream_name());
        String[] valueArray = values.toArray(new String[0]);
        String[] labelArray = labels.toArray(new String[0]);
        pendingParameter = parameter;
        pendingValues = valueArray;
        pendingLabels = labelArray;
        showOptionsDialog(stream.getStream_name(), valueArray, labelArray, null);
    }

    private SceneTaskParameterModel pendingParameter;
    private String[] pendingValues;
    private String[] pendingLabels;

    /**
     * Single-choice list of labels in a bottom dialog. The confirm button runs the given listener,
     * or, for a stream, SceneStreamClickListener with the chosen value.
     */
    private void showOptionsDialog(String title, final String[] values, final String[] labels,
                                   DelayClickListener delayListener) {
        final Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.sc_opts_task_list, null);
        dialog.setContentView(view);
        ((TextView) view.findViewById(R.id.od_sub_title_)).setText("选择" + title);
        optsChecked.clear();
        for (int i = 0; i < labels.length; i++) {
            optsChecked.put(i, false);
        }
        final ListView opts = (ListView) view.findViewById(R.id.sc_opts);
        final OptsAdapter optsAdapter = new OptsAdapter(this);
        List<String> labelList = new ArrayList<String>();
        for (String label : labels) {
            labelList.add(label);
        }
        optsAdapter.setList(labelList);
        opts.setAdapter(optsAdapter);
        opts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View v, int index, long i) {
                for (int k = 0; k < labels.length; k++) {
                    optsChecked.put(k, k == index);
                }
                optsAdapter.notifyDataSetChanged();
            }
        });
        view.findViewById(R.id.sc_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (delayListener != null) {
            delayListener.dialog = dialog;
            view.findViewById(R.id.sc_sure).setOnClickListener(delayListener);
        } else {
            view.findViewById(R.id.sc_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SceneStreamClickListener(SceneAddTaskUI.this, pendingParameter, pendingValues,
                            pendingLabels, dialog).onClick(v);
                }
            });
        }
        dialog.show();
    }

    /**
     * Adds a time task with the checked delay.
     */
    class DelayClickListener implements View.OnClickListener {
        Dialog dialog;

        @Override
        public void onClick(View v) {
            for (int i = 0; i < DELAY_VALUES.length; i++) {
                if (Boolean.TRUE.equals(optsChecked.get(i))) {
                    SceneItemModel item = new SceneItemModel();
                    item.setDevice_type("time");
                    item.setDelay(DELAY_VALUES[i]);
                    selectedItems.add(item);
                    findViewById(R.id.sat_sure).setBackgroundColor(Color.parseColor("#e4393c"));
                    break;
                }
            }
            dialog.dismiss();
        }
    }

    /**
     * Device rows: image and name.
     */
    class DeviceAdapter extends ModelListAdapter<DeviceConnect> {
        private final LayoutInflater inflater;

        DeviceAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.scene_task_device_item, parent, false);
            }
            DeviceConnect model = getModel(position);
            ImageLoader.getInstance().displayImage(model.getP_img_url(), (ImageView) convertView.findViewById(R.id.std_img));
            ((TextView) convertView.findViewById(R.id.std_name)).setText(model.getDevice_name());
            return convertView;
        }
    }

    /**
     * Option rows with a tick showing the checked one.
     */
    class OptsAdapter extends ModelListAdapter<String> {
        private final LayoutInflater inflater;

        OptsAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.sc_opts_task_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.para_name)).setText(getModel(position));
            CheckBox box = (CheckBox) convertView.findViewById(R.id.para_customer);
            box.setChecked(Boolean.TRUE.equals(optsChecked.get(position)));
            return convertView;
        }
    }
}
