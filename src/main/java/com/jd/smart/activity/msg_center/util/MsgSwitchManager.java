package com.jd.smart.activity.msg_center.util;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads and changes the per-source message switches of the "new message" screen.
 */
public class MsgSwitchManager {
    private static MsgSwitchManager instance;

    public static synchronized MsgSwitchManager getInstance() {
        if (instance == null) {
            instance = new MsgSwitchManager();
        }
        return instance;
    }

    /**
     * Requests the switches; the reply fills both adapters and shows the sections that have rows.
     */
    public void bind(JDBaseActivity activity, MsgListAdapter deviceAdapter, MsgListAdapter iftttAdapter,
                     LinearLayout deviceLayout, LinearLayout iftttLayout, LinearLayout emptyLayout) {
        HttpUtils.post("https://gateway.example/f/service/getUserMsgConfig", HttpUtils.buildParams(new HashMap<String, String>()),
                new MsgSwitchResponseHandler(this, activity, deviceLayout, iftttLayout, emptyLayout, deviceAdapter, iftttAdapter));
    }

    /**
     * Asks the server to switch one source on or off; the model and box change when it confirms.
     */
    void setSwitch(JDBaseActivity activity, int type, MsgSwitchModel model, boolean on, CheckBox checkBox) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", String.valueOf(type));
        map.put("id", model.getId());
        map.put("status", on ? "1" : "0");
        HttpUtils.post("https://gateway.example/f/service/setUserMsgConfig", HttpUtils.buildParams(map),
                new SwitchSetResponseHandler(this, activity, on ? 0 : 1, checkBox, model));
    }
}
