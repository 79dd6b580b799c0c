/*
 * Shows the sub-device types a gateway supports and starts adding the chosen one. onCreate reads
 * the GateMsgModel from the "gate" extra, sets up the views and posts the gateway's feed id to the
 * supported-types service, whose reply goes to SubDeviceQueryHandler. Tapping a row copies that
 * type's name, image, uuid and product id into the gate message, sets a protocol string from its
 * add type, forwards the message to the matching next screen and finishes this one. Back, by icon
 * or key, finishes the screen, and when isTransitioning is set it first reopens the detail page
 * for the feed.
 */
package com.jd.smart.activity.gateaway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.adapter.SubsetAdapter;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.dev.SubsetBean;
import com.jd.smart.model.gateaway.GateMsgModel;
import com.jd.smart.utils.ActivityStackManager;
import com.zbar.lib.android.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 子设备列表界面
public class GateawayDevListUI extends JDBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView backIcon;
    private TextView titleView;
    ListView devListView;

    /**
     * subsetList and subDevAdapter must stay index-aligned, since onItemClick reads position i
     * from both.
     */
    List<SubsetBean> subsetList = new ArrayList();

    SubsetAdapter subDevAdapter;

    private Handler handler = new GateawayDevListUiHandler(this);
    private GateMsgModel gateMsg;
    private String feed_id;

    private void loadSubDeviceTypes() {
        Map<String, String> map = new HashMap();
        map.put("feed_id", feed_id);
        HttpUtils.post("https://gw.devicehub.example/f/service/querySubdeviceTypesSupported", HttpUtils.buildParams(map), new SubDeviceQueryHandler(this));
    }

    private void initViews() {
        backIcon = (ImageView) this.findViewById(R.id.iv_left);
        titleView = (TextView) this.findViewById(R.id.tv_title);
        titleView.setText("网关设备列表");

        devListView = (ListView) this.findViewById(R.id.gateaway_dev_lv);
        devListView.setOnItemClickListener(this);
    }

    private void setListeners() {
        backIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // isTransitioning is reset to false in onCreate, so this reopen path runs only if
                // it is set true after creation. Any existing ModelDetailActivity is finished
                // first so the new one replaces it.
                if (isTransitioning)
                {
                    Intent i = new Intent(activity, ModelDetailActivity.class);
                    i.putExtra("feed_id", feed_id);
                    Activity destinationActivity = ActivityStackManager.getInstance().findActivity(ModelDetailActivity.class);
                    if (destinationActivity != null) {
                        destinationActivity.finish();
                    }

                    startPageWithAnimation(i);
                }
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_gateaway_dev);

        isTransitioning = false;
        // The "gate" extra is required: without it feed_id cannot be read.
        gateMsg = (GateMsgModel) getIntent().getSerializableExtra("gate");
        feed_id = gateMsg.getFeed_id();

        initViews();
        setListeners();
        loadSubDeviceTypes();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        gateMsg.setSub_device_name(subsetList.get(i).getProduct_name());
        gateMsg.setSub_device_img(subsetList.get(i).getProduct_img());
        gateMsg.setSub_product_uuid(subsetList.get(i).getProduct_uuid());
        gateMsg.setSub_product_id(subsetList.get(i).getProduct_id());

        // The add type selects protocol and screen: 1 gives "3" and the scanner, 2 gives "4" and
        // SearchSubDeviceUI, and 3 gives "1" and PhysicsDirectionUI. Any other value starts
        // nothing, though the gate message fields above have already been changed.
        int subDeviceType = subDevAdapter.getItem(i).getSub_add_type();
        if (subDeviceType == 1) {
            //二维码
            gateMsg.setProtocol("3");
            Intent intent = new Intent(this, CaptureActivity.class);
            intent.putExtra("gate", gateMsg);
            startPage(intent);
            finish();
        } else if (subDeviceType == 2) {
            gateMsg.setProtocol("4");
            Intent intent = new Intent(this, SearchSubDeviceUI.class);
            intent.putExtra("gate", gateMsg);
            startPage(intent);
            finish();
        } else if (subDeviceType == 3) {
            gateMsg.setProtocol("1");
            Intent intent = new Intent(this, PhysicsDirectionUI.class);
            intent.putExtra("gate", gateMsg);
            startPage(intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        switch (i) {
            case KeyEvent.KEYCODE_BACK:
                // This is the same exit as the back icon; the key event is still passed to the
                // superclass afterwards.
                if (isTransitioning)
                {
                    Intent intent = new Intent(activity, ModelDetailActivity.class);
                    intent.putExtra("feed_id", feed_id);
                    Activity destinationActivity = ActivityStackManager.getInstance().findActivity(ModelDetailActivity.class);
                    if (destinationActivity != null) {
                        destinationActivity.finish();
                    }

                    startPageWithAnimation(intent);
                }
                finish();
                break;
        }
        return super.onKeyDown(i, keyEvent);
    }

}
