/*
 * Shows one sub-device before it is added, with its name, image and MAC, and loads its product
 * manual. Name, image and product id come from the GateMsgModel in the "gate" extra, while uuid
 * and MAC come from the "sub_uuid" and "sub_mac" extras. The manual reply goes to
 * GateawayPromptHandler. The next button continues to AddDoorContactUI with the gate message, uuid
 * and MAC only when the protocol is "3", which GateawayDevListUI sets for add type 1; any other
 * protocol shows a not-supported toast.
 */
package com.jd.smart.activity.gateaway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.gateaway.GateMsgModel;
import com.jd.smart.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class GateawayPromptUI extends JDBaseActivity implements View.OnClickListener {
    private ImageView backIcon;
    private TextView titleView;
    private TextView contactView;
    private TextView hintView;
    private RoundedImageView doorImage;
    private Button nextButton;
    private GateMsgModel gateMsg;
    private String subUuid;
    private String subDeviceName;
    private String subDeviceImg;
    private String subDeviceMac;
    private long subProductId;
    private String tag = "GateawayPromptUI";

    /**
     * initViews reads the sub-device fields, so onCreate must fill them first; it also starts the
     * manual request.
     */
    private void initViews() {
        backIcon = (ImageView) this.findViewById(R.id.iv_left);
        titleView = (TextView) this.findViewById(R.id.tv_title);
        doorImage = (RoundedImageView) this.findViewById(R.id.iv_add_door);
        contactView = (TextView) this.findViewById(R.id.tv_door_contact);
        hintView = (TextView) this.findViewById(R.id.tv_subdev_hint);
        contactView.setText(subDeviceName);
        hintView.setText("设备编码:" + subDeviceMac);
        ImageLoader.getInstance().displayImage(subDeviceImg, doorImage);
        loadProductManual(subProductId);
        nextButton = (Button) this.findViewById(R.id.ga_next);
    }

    private void setListeners() {
        backIcon.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    public void loadProductManual(long productId) {//获取产品说明书
        Map map = new HashMap();
        // The id is sent as its decimal string, so 42 becomes "42".
        map.put("product_id", productId + "");
        HttpUtils.post("https://gw.devicehub.example/c/service/getProductManual", HttpUtils.buildParams(map), new GateawayPromptHandler(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.ga_next:
                // The protocol must be set, because it is compared without a null check.
                if (gateMsg.getProtocol().equals("3")) {
                    Intent intent = new Intent(activity, AddDoorContactUI.class);
                    intent.putExtra("gate", gateMsg);
                    intent.putExtra("sub_uuid", subUuid);
                    intent.putExtra("sub_mac", subDeviceMac);
                    startPage(intent);
                    // This screen is finished after forwarding, so it is not kept under
                    // AddDoorContactUI.
                    finish();
                } else {
                    showToast("暂不支持");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ga_prompt_ui);
        gateMsg = (GateMsgModel) getIntent().getSerializableExtra("gate");
        subUuid = getIntent().getStringExtra("sub_uuid");
        subDeviceMac = getIntent().getStringExtra("sub_mac");
        subDeviceName = gateMsg.getSub_device_name();
        subDeviceImg = gateMsg.getSub_device_img();

        subProductId = gateMsg.getSub_product_id();

        initViews();
        setListeners();
    }
}
