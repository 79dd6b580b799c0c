/*
 * Screen reached from GateawayDevListUI for add type 3, which sets protocol "1". onCreate reads
 * the GateMsgModel from the "gate" extra, shows the sub-device name and image under a fixed title,
 * and posts the sub product id to the product-manual service, whose reply goes to
 * PhysicsDirectionContentHandler. The add button passes the same gate message on to
 * GWScanResultUI, and the back icon only finishes.
 */
package com.jd.smart.activity.gateaway;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.gateaway.GateMsgModel;
import com.jd.smart.model.gateaway.GetDeviceModel;
import com.jd.smart.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PhysicsDirectionUI extends JDBaseFragmentActivty implements View.OnClickListener {
    private ArrayList<GetDeviceModel> devicesFound = new ArrayList<>();
    private ArrayList<GetDeviceModel> devicesAdded = new ArrayList<>();
    private ArrayList<GetDeviceModel> devicesPending = new ArrayList<>();
    private Handler loadingHandler = new PhysicsDirectionUiHandler(this);
    private ImageView backIcon;
    private TextView titleView;
    private RoundedImageView deviceImage;
    private TextView nameView;
    private TextView hintView;
    private Button addKeyButton;
    private GateMsgModel gateMsg;
    private String subDeviceName;
    private String subDeviceImg;
    private String productUuid;
    private String feedId;
    private long subProductId;
    private String tag = "PhysicsDirectionUI";

    /**
     * The product id is sent as its decimal string, so 7 becomes "7". This request matches the one
     * in GateawayPromptUI except for the reply handler.
     */
    public void loadProductManual(long productId) {//获取产品说明书
        Map map = new HashMap();
        map.put("product_id", productId + "");
        HttpUtils.post("https://gw.devicehub.example/c/service/getProductManual", HttpUtils.buildParams(map), new PhysicsDirectionContentHandler(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();

                break;
            case R.id.add_key:
                Intent intent = new Intent(this, GWScanResultUI.class);
                intent.putExtra("gate", gateMsg);
                // Unlike the back case, this one does not call finish here, so this screen is left
                // open when GWScanResultUI starts unless startPageForward closes it.
                startPageForward(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The gate extra is read before setContentView, and every later step depends on it being
        // present.
        gateMsg = (GateMsgModel) getIntent().getSerializableExtra("gate");
        subDeviceImg = gateMsg.getSub_device_img();
        subProductId = gateMsg.getSub_product_id();
        productUuid = gateMsg.getProduct_uuid();
        feedId = gateMsg.getFeed_id();
        subDeviceName = gateMsg.getSub_device_name();

        setContentView(R.layout.key_ui);
        backIcon = (ImageView) this.findViewById(R.id.iv_left);
        titleView = (TextView) this.findViewById(R.id.tv_title);
        deviceImage = (RoundedImageView) this.findViewById(R.id.iv_add_key);
        nameView = (TextView) this.findViewById(R.id.tv_key_contact);
        hintView = (TextView) this.findViewById(R.id.tv_key_hint);
        titleView.setText("添加设备");
        nameView.setText(subDeviceName);
        ImageLoader.getInstance().displayImage(subDeviceImg, deviceImage);
        addKeyButton = (Button) this.findViewById(R.id.add_key);

        backIcon.setOnClickListener(this);
        addKeyButton.setOnClickListener(this);

        // The manual request starts only after the views and listeners are set up.
        loadProductManual(subProductId);
    }
}
