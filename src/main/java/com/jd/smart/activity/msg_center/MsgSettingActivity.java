/*
 * Manages two push options kept on the server: shop messages and system notices. Each onResume
 * fetches the current settings through MsgSettingLoadHandler. Checkbox state changes keep the two
 * int fields in step, and a user click sends both values to the server through saveSettings.
 */
package com.jd.smart.activity.msg_center;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.RequestParams2;
import com.jd.smart.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MsgSettingActivity extends JDBaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    CheckBox shopCheckBox, sysNoticeCheckBox;
    /**
     * 1 means on and 0 means off; both are 0 until a checkbox change sets them.
     */
    int shopPushValue, sysPushValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_setting);
        findViewById(R.id.iv_left).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title)).setText("消息设置");

        shopCheckBox = (CheckBox) findViewById(R.id.cb_shop);
        shopCheckBox.setOnCheckedChangeListener(this);
        // Both listeners are needed. A click toggles the box and runs onCheckedChanged before
        // onClick, so the value saved already reflects the new state. A setChecked call without a
        // click updates the field but sends nothing.
        shopCheckBox.setOnClickListener(this);

        sysNoticeCheckBox = (CheckBox) findViewById(R.id.sys_notice);
        sysNoticeCheckBox.setOnCheckedChangeListener(this);
        sysNoticeCheckBox.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        // Settings are fetched again each time the screen resumes, not only when it is created.
        loadMsgSetting();
        super.onResume();
    }

    /**
     * The two values are packed into a JSON object, and its string form is sent as the single
     * "settings" parameter. For example, sysInfo "1" and bizInfo "0" produce an object with
     * sys_info "1" and biz_info "0". The map is cleared and reused for the request parameters.
     */
    public void saveSettings(String sysInfo, String bizInfo){

        Map<String,String> m = new HashMap<String,String>();
        m.put("sys_info", sysInfo);
        m.put("biz_info", bizInfo);
        JSONObject jsonObject = new JSONObject(m);
        m.clear();
        m.put("settings", jsonObject.toString());
        RequestParams2 params2 = HttpUtils.toParams(m);

        HttpUtils.post("https://gateway.example/f/service/setUserPushMsgSetting", params2, new MsgSettingSaveHandler(this));

    }

    public void loadMsgSetting() {
        HttpUtils.get("https://gateway.example/f/service/getUserPushMsgSetting", (RequestParams2) null,
                (ResponseCallback) new MsgSettingLoadHandler(this));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_shop:
                if(isChecked) {
                    shopPushValue = 1;
                } else {
                    shopPushValue = 0;
                }
                break;

            case R.id.sys_notice:
                if(isChecked) {
                    sysPushValue = 1;
                } else {
                    sysPushValue = 0;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.cb_shop:
                // The argument order is system value first, then shop value, so the shop checkbox
                // is sent as biz_info.
                saveSettings(""+sysPushValue, ""+shopPushValue);
                break;
            case R.id.sys_notice:
                saveSettings(""+sysPushValue, ""+shopPushValue);
                break;
            default:
                break;
        }
    }

}
