/*
 * Shows a pull-to-refresh list of messages loaded from the getIFTTTMessage service, plus a
 * settings button that opens PromptSettingActivity. onCreate calls initViews, which builds the
 * list and its CPApapter adapter, reads IFTTT ids and names from the intent and posts the first
 * request. The response is handled by MsgListResponseHandler and pulls by
 * ConnectionPromptRefreshListener, each given this activity. markMessageRead posts to a second
 * service whose result goes to MsgReadHandler.
 */
package com.jd.smart.activity.device_connect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.msg_center.PromptSettingActivity;
import com.jd.smart.adapter.ModelListAdapter;
import com.jd.smart.config.AppState;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.pushMsg.SMModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ConnectionPromptActivity extends JDBaseActivity implements View.OnClickListener {
    TextView cpTitle;
    List<SMModel> models;
    PullToRefreshListView listView;
    CPApapter adapter;
    /**
     * Null when the intent has no extras or lacks the key; forwarded to PromptSettingActivity only
     * when non-empty.
     */
    private ArrayList<Integer> iftttIds;
    private ArrayList<String> iftttNames;

    /**
     * Binds each model to a row inflated from system_msg_item, reusing rows through a ViewHolder
     * kept as the view's tag.
     */
    public static class CPApapter extends ModelListAdapter<SMModel> {
        private Context context;

        class ViewHolder {
            TextView name;
            TextView content;
            TextView time;
            LinearLayout shopLayout;
            ImageView image;
            RelativeLayout goLayout;
            View line;
        }

        public CPApapter(Context _context) {
            this.context = _context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view with no tag is inflated fresh rather than cast, since the holder
            // lookup needs the tag.
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(this.context, R.layout.system_msg_item, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.s_name);
                holder.time = (TextView) convertView.findViewById(R.id.s_time);
                holder.content = (TextView) convertView.findViewById(R.id.s_content);
                holder.image = (ImageView) convertView.findViewById(R.id.s_img);
                holder.shopLayout = (LinearLayout) convertView.findViewById(R.id.ll_shop);
                holder.goLayout = (RelativeLayout) convertView.findViewById(R.id.s_go);
                holder.line = convertView.findViewById(R.id.smi_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SMModel model = getModel(position);
            // Null fields are cleared, so a recycled row does not keep the text of a previous
            // model.
            if (model.getTitle() != null) {
                holder.name.setText(model.getTitle());
            } else {
                holder.name.setText("");
            }
            if (model.getCreate_date() != null) {
                holder.time.setText(model.getCreate_date());
            } else {
                holder.time.setText("");
            }
            if (model.getContent() != null) {
                holder.content.setText(model.getContent());
            } else {
                holder.content.setText("");
            }
            // The go area and its divider show only for a non-empty url and are hidden otherwise,
            // so reused rows never keep a stale state.
            if (model.getUrl() != null && !model.getUrl().equals("")) {
                holder.goLayout.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.VISIBLE);
            } else {
                holder.goLayout.setVisibility(View.GONE);
                holder.line.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * msg_types is sent as JSON array text, here ["2"], next to msg_id; the map holds Object
     * values so both fit.
     */
    void markMessageRead(final String msgId) {
        Map<String, Object> params = new HashMap<>();
        JSONArray jsonArray = new JSONArray();
        jsonArray.put("2");
        params.put("msg_types", jsonArray.toString());
        params.put("msg_id", msgId);
        HttpUtils.post("https://gateway.example/f/service/readedMsgByTypes", HttpUtils.buildParams(params), new com.jd.smart.activity.msg_center.MsgReadHandler(this));
    }

    /**
     * A null msgId is put into the map as is. The first load in initViews passes
     * null.
     */
    public void loadIftttMessage(String msgId) {
        Map<String, String> params = new HashMap<>();
        params.put("msg_id", msgId);
        HttpUtils.post("https://gateway.example/f/service/getIFTTTMessage", HttpUtils.buildParams(params), new MsgListResponseHandler(this));
    }

    /**
     * This wires the title bar, the list and the adapter, reads the IFTTT ids
     * and names from the extras, and starts the first load.
     */
    public void initViews() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("互联提醒");
        findViewById(R.id.iv_setting).setOnClickListener(this);
        findViewById(R.id.iv_setting).setVisibility(View.VISIBLE);
        this.cpTitle = (TextView) findViewById(R.id.cp_title);
        this.listView = (PullToRefreshListView) findViewById(R.id.cp_listview);
        this.adapter = new CPApapter(this);
        this.listView.setAdapter(this.adapter);
        if (getIntent().getExtras() != null) {
            this.iftttIds = getIntent().getExtras().getIntegerArrayList("ifttt_ids");
            this.iftttNames = getIntent().getExtras().getStringArrayList("ifttt_names");
        }
        // BOTH allows pulling from the top and from the bottom, each of which reaches the refresh
        // listener.
        this.listView.setMode(PullToRefreshBase.Mode.BOTH);
        this.listView.setOnRefreshListener(new ConnectionPromptRefreshListener(this));
        loadIftttMessage(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                // When the flag is set, the back arrow opens DeviceConnectActivity before
                // finishing and resets the flag, so it takes effect once.
                if (AppState.openDeviceConnectOnBack) {
                    startPage(new Intent(this, DeviceConnectActivity.class));
                    finish();
                    AppState.openDeviceConnectOnBack = false;
                    return;
                }
                finish();
                return;
            case R.id.iv_setting:
                Intent i = new Intent(this, PromptSettingActivity.class);
                // Each list goes into the extras only when it holds entries; otherwise
                // PromptSettingActivity gets no such key.
                if (this.iftttIds != null && this.iftttIds.size() > 0) {
                    i.putExtra("ifttt_ids", this.iftttIds);
                }
                if (this.iftttNames != null && this.iftttNames.size() > 0) {
                    i.putExtra("ifttt_names", this.iftttNames);
                }
                startPage(i);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connection_prompt);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
