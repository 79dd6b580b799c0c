/*
 * Shows the new-message notification screen as two check-box lists, one for each MsgListAdapter
 * built with 1 and 2. When the network is up, both adapters and the prompt and empty layouts are
 * handed to the MsgSwitchManager singleton, which fills the lists and sets what shows. When
 * offline, nothing is bound, the empty layout and a toast appear, and the scroll view is hidden.
 * The back arrow closes the page.
 */
package com.jd.smart.activity.msg_center;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.msg_center.util.MsgListAdapter;
import com.jd.smart.activity.msg_center.util.MsgSwitchManager;
import com.jd.smart.utils.NetworkUtils;
import com.jd.smart.view.CustomerList;

/**
 * 新消息通知
*/
public class MsgSwitchUI extends JDBaseActivity implements View.OnClickListener {
    private LinearLayout devicePromptLayout, iftttPromptLayout;
    private LinearLayout noMsgLayout;
    private CustomerList deviceList, iftttList;
    private MsgListAdapter deviceAdapter, iftttAdapter;
    private ScrollView scrollView;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.msg_switch_ui);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("新消息通知");

        noMsgLayout = (LinearLayout) findViewById(R.id.no_msg_pro);
        devicePromptLayout = (LinearLayout) findViewById(R.id.msg_device_prompt);
        iftttPromptLayout = (LinearLayout) findViewById(R.id.msg_ifttt_prompt);
        deviceList = (CustomerList) findViewById(R.id.device_list);
        iftttList = (CustomerList) findViewById(R.id.ifttt_list);
        scrollView = (ScrollView) findViewById(R.id.msi_s);
        // Check boxes are turned on for each adapter before it is attached to its list.
        deviceAdapter = new MsgListAdapter(this, 1);
        deviceAdapter.setIsCheckBox(true);
        deviceList.setAdapter(deviceAdapter);
        iftttAdapter = new MsgListAdapter(this, 2);
        iftttAdapter.setIsCheckBox(true);
        iftttList.setAdapter(iftttAdapter);
        // The network is checked only once, at creation, so coming back online later does not bind
        // the lists until the page is opened again.
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The manager gets the adapters and all three layouts, so loading and choosing which
            // prompt or empty layout to show happen outside this class.
            MsgSwitchManager.getInstance().bind(this, deviceAdapter, iftttAdapter, devicePromptLayout, iftttPromptLayout, noMsgLayout);
        } else {
            Toast.makeText(this, "网络已断开，请查看网络连接", Toast.LENGTH_SHORT).show();
            noMsgLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
    }

}
