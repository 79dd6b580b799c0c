/*
 * Lists the user's car devices (product type -3) and lets the user pick a default device by
 * tapping a row or unbind one by long-pressing it. onCreate wires up the list and calls
 * loadDevices. CarDeviceListHandler fills deviceList and detailList, feeds the adapter and then
 * calls loadDefaultDevice, whose handler marks the current default as checked. A tap posts
 * setUserDefaultDevice, and its handler toggles that row's label. A confirmed long-press calls
 * unbindDevice, whose handler reloads the list. The canShowDialog flag keeps a second confirmation
 * dialog from opening while one is already shown.
 */
package com.jd.smart.activity.cloud_car;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.adapter.CarDeviceAdapter;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.model.dev.DeviceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarDeviceActivity extends JDBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener
{
    TextView promptView;

    /**
     * Shared with the response handlers, which push detailList into it and refresh it after each
     * change.
     */
    CarDeviceAdapter adapter;

    /**
     * Flat list of detail entries shown in the list. CarDeviceListHandler rebuilds it through
     * collectDevices, and DefaultDeviceResponseHandler searches it for the default feed_id.
     */
    List<DevDetailModel> detailList;

    List<DeviceModel> deviceList;

    /**
     * Gate for the long-press dialog: it is cleared when a dialog opens and set again by the
     * dialog's confirm, cancel-button or back-cancel paths.
     */
    boolean canShowDialog = true;

    /**
     * Posts the device-list request for the given type. The handler shows loading, parses the
     * result and repopulates this activity's lists and adapter.
     */
    void loadDevices(String type)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        HttpUtils.post(ApiUrls.deviceListByTypeUrl, HttpUtils.buildParams(params),
                new CarDeviceListHandler(
                        this));
    }

    /**
     * Asks the server for the user's default car device. It must run after detailList is set,
     * because the handler walks that list to mark the match.
     */
    final void loadDefaultDevice()
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("product_type", "-3");
        HttpUtils.post("https://gateway.example/" + "f/service/getUserDefaultDevice",
                HttpUtils.buildParams(
                        params),
                new DefaultDeviceResponseHandler(this));
    }

    /**
     * Precondition: feed_id must parse as a long, otherwise Long.parseLong throws
     * NumberFormatException before any request is sent.
     */
    void unbindDevice(String feed_id)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("feed_id", Long.parseLong(feed_id));
        HttpUtils.post(ApiUrls.unbindDeviceUrl, HttpUtils.buildParams(params),
                new UnbindResponseHandler(
                        this));
    }

    private void initViews() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title)).setText("");
        promptView = (TextView)findViewById(R.id.tv_prompt);
        ListView listView = (ListView)findViewById(R.id.device_listView);
        adapter = new CarDeviceAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_left:
            {
                finish();
                break;
            }
        }
    }

    /**
     * Builds the unbind confirmation for the long-pressed item. All three dismissal routes
     * (confirm, cancel button, back or outside cancel) set canShowDialog back to true, so the next
     * long-press can open a dialog.
     */
    private void showConfirmDialog(DevDetailModel item)
    {
        final PromptDialog dialog = new PromptDialog(activity, R.style.jdPromptDialog);
        dialog.title = "";
        dialog.show();
        dialog.setConfirmListener(new ConfirmDefaultClickListener(this, item, dialog));
        dialog.setCancelListener(new CancelDialogClickListener(this, dialog));
        dialog.setOnCancelListener(d -> canShowDialog = true);
    }

    // Collects the detail entries of all car devices (product type -3)
    List<DevDetailModel> collectDevices(List<DeviceModel> deviceList)
    {
        List<DevDetailModel> list = new ArrayList<DevDetailModel>();
        // A null input yields an empty list, so the result is never null. Entries keep the order
        // of deviceList.
        if (deviceList != null)
        {
            DeviceModel item = null;
            for (int i = 0; i < deviceList.size(); i++)
            {
                item = deviceList.get(i);
                // Devices without a detail list are skipped. For the rest, getPro_type() must be
                // non-null, or equals throws.
                if (item.getList() != null)
                {
                    if (deviceList.get(i).getPro_type().equals("-3"))
                    {
                        list.addAll(item.getList());
                    }
                }
            }
        }

        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_device);
        initViews();
        // Type -3 is the same product type that collectDevices filters on and that the
        // default-device calls send.
        loadDevices("-3");
    }

    /**
     * Sends the chosen feed_id as the new default. The row view and item go to the handler so it
     * can update that row once the server accepts the change.
     */
    private void setDefaultDevice(DevDetailModel itemData, View view)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("product_type", "-3");
        params.put("feed_id", itemData.getFeed_id());
        HttpUtils.post("https://gateway.example/" + "f/service/setUserDefaultDevice",
                HttpUtils.buildParams(
                        params),
                new UserDefaultDeviceResponseHandler(this, view, itemData));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        RelativeLayout v = (RelativeLayout)view;
        ImageView chooseImage = (ImageView)v.findViewById(R.id.choose_image);
        TextView tx = (TextView)v.findViewById(R.id.item_name);
        DevDetailModel item = (DevDetailModel)adapter.getItem(position);
        // Clears the checked flag on every non-null item before the request. On each pass the
        // tapped row's check mark is hidden, its name is reset to the plain device name and the
        // adapter is refreshed.
        for (int i = 0; i < adapter.getCount(); i++)
        {
            if (adapter.getItem(i) != null)
            {
                ((DevDetailModel)adapter.getItem(i)).setCheck(false);
                chooseImage.setVisibility(View.GONE);
                tx.setText(Html.fromHtml(item.getDevice_name()));
                adapter.notifyDataSetChanged();
            }
        }
        setDefaultDevice(item, view);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        DevDetailModel item = (DevDetailModel)adapter.getItem(position);
        // Opens at most one dialog at a time: the flag is cleared right after opening and restored
        // by the dialog's listeners.
        if (canShowDialog)
        {
            showConfirmDialog(item);
            canShowDialog = false;
        }
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }
}
