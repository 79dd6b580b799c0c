/*
 * Screen reached from GateawayDevListUI for add type 2, which sets protocol "4". onCreate reads
 * the GateMsgModel from the "gate" extra and copies some of its fields. The search button passes
 * that message on to GWScanResultUI without finishing this screen.
 */
package com.jd.smart.activity.gateaway;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.model.gateaway.GateMsgModel;
import com.jd.smart.model.gateaway.GetDeviceModel;

import java.util.ArrayList;

public class SearchSubDeviceUI extends JDBaseFragmentActivty implements View.OnClickListener {
    private ArrayList<GetDeviceModel> devicesFound = new ArrayList<>();
    private ArrayList<GetDeviceModel> devicesAdded = new ArrayList<>();
    private ArrayList<GetDeviceModel> devicesPending = new ArrayList<>();
    private Handler loadingHandler = new SearchSubDeviceUiHandler(this);
    private TextView searchButton;
    private TextView contactView;
    private GateMsgModel gateMsg;
    private String subDeviceImg;
    private String productUuid;
    private String feedId;
    private long subProductId;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();

                break;
            case R.id.search_sb:
                Intent intent = new Intent(this, GWScanResultUI.class);
                intent.putExtra("gate", gateMsg);
                startPageForward(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The gate extra is required, since its getters are called right away.
        gateMsg = (GateMsgModel) getIntent().getSerializableExtra("gate");

        subDeviceImg = gateMsg.getSub_device_img();

        subProductId = gateMsg.getSub_product_id();
        productUuid = gateMsg.getProduct_uuid();
        feedId = gateMsg.getFeed_id();
        setContentView(R.layout.search_subd);
        contactView = (TextView) findViewById(R.id.tv_sub_contact);
        searchButton = (TextView) this.findViewById(R.id.search_sb);
        // In onCreate only the search button is given this listener, so the iv_left case is
        // reached only if the back icon is registered elsewhere.
        searchButton.setOnClickListener(this);
    }
}
