/*
 * Shows the configuration-timeout screen, with a back icon, a help web page opened in
 * ModelProductWebviewActivity and an online-service chat.
 */
package com.jd.smart.activity.gateaway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.activity.ModelProductWebviewActivity;
import com.jd.smart.activity.OnlineServiceActivity;

public class TimeOutUI extends JDBaseFragmentActivty implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_web:
                // The help page opens as a forward page without finishing this screen.
                Intent i = new Intent(activity, ModelProductWebviewActivity.class);
                i.putExtra("name", "配置帮助");
                i.putExtra("url", "http://static.devicehub.example/static/wch20150416/wifi_config_help.html");
                startPageForward(i);
                break;
            case R.id.tv_online_service:
                OnlineServiceActivity.startOnlineChat(activity, "jdwl_app_pzcs");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.configtimeout_fragment);

        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.btn_web).setOnClickListener(this);
        // The help button is made visible here whatever its visibility in the layout.
        findViewById(R.id.btn_web).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText("配置超时");

        // All three controls share this activity as listener, and onClick tells them apart by view
        // id.
        findViewById(R.id.tv_online_service).setOnClickListener(this);
    }
}
