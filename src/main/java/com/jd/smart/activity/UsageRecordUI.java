/*
 * Lists the user's operation-log records in a pull-to-refresh list and offers to clear them.
 * Requests carry the user's pin from preferences and ask for pages of 20; a non-zero startTime is
 * added to the request, while 0 sends none. Replies go to UsageRecordResponseHandler. Clearing,
 * after a confirmation dialog, posts to a clear endpoint handled by ClearRecordsResponseHandler.
 * When there is no network at start, only the empty layout is shown.
 */
package com.jd.smart.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.adapter.URAdapter;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.URModel;
import com.jd.smart.utils.NetworkUtils;
import com.jd.smart.utils.PreferenceUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsageRecordUI extends JDBaseActivity implements View.OnClickListener {


    List<URModel> records;
    URAdapter adapter;

    PullToRefreshListView listView;
    LinearLayout emptyLayout;

    Gson gson = new Gson();
    /**
     * The list Type is taken from a UsageRecordListType built at field initialisation with this
     * activity.
     */
    Type listType = new UsageRecordListType(this).getType();

    /**
     * 拉取使用记录
     *
     * @param startTime
     */
    void loadRecords(Long startTime) {
        // startTime must not be null, since unboxing it with longValue() would throw; 0 means no
        // startTime parameter is sent.
        Map<String, Object> param = new HashMap<>();
        param.put("pageSize", 20);
        // The pin falls back to the given default when the preference is missing.
        param.put("pin", PreferenceUtil.getValue(this, "pref_user", "pin", ""));

        if (startTime.longValue() != 0L) {
            param.put("startTime", startTime);
        }
        HttpUtils.post("https://gateway.example/c/service/queryOPlog", HttpUtils.buildParams(param), new UsageRecordResponseHandler(this));
    }

    private void initViews() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("使用记录");
        Button deleteButton = (Button) findViewById(R.id.btn_cancel);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setText("清空");
        this.emptyLayout = ((LinearLayout) findViewById(R.id.uru_empty));

        deleteButton.setTextColor(Color.parseColor("#ff5c5c"));
        deleteButton.setOnClickListener(this);
        this.listView = ((PullToRefreshListView) findViewById(R.id.usage_list));
        adapter = new URAdapter(this);
        listView.setAdapter(adapter);
        // PULL_FROM_END means only pulling up past the last row triggers
        // UsageRecordRefreshListener.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new UsageRecordRefreshListener(this));
    }

    final void clearRecords() {
        Map<String, Object> param = new HashMap<>();
        // Clearing sends only the pin, read with the same preference lookup as loadRecords.
        param.put("pin", PreferenceUtil.getValue(this, "pref_user", "pin", ""));
        HttpUtils.post("https://gateway.example/c/service/clearLog", HttpUtils.buildParams(param), new ClearRecordsResponseHandler(this));
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_cancel:
                PromptDialog prompt = new PromptDialog(activity, R.style.jdPromptDialog);
                prompt.message = "清空所有执行记录？";
                prompt.show();
                prompt.setConfirmText("是的");
                prompt.setCancelText("再想想");
                // The confirm and cancel listeners each get this activity and the dialog, so they
                // can act on the dialog.
                prompt.setConfirmListener(new DismissAndLogOkListener(UsageRecordUI.this, prompt));
                prompt.setCancelListener(new DismissAndLogCancelListener(UsageRecordUI.this, prompt));
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usage_record_ui);
        initViews();
        if (NetworkUtils.isNetworkAvailable(this)) {
            // An online start hides the empty layout and requests the first page, with 0 meaning
            // no startTime.
            this.emptyLayout.setVisibility(View.GONE);
            loadRecords(Long.valueOf(0L));
        } else {
            // An offline start sends no request.
            this.emptyLayout.setVisibility(View.VISIBLE);
        }
    }
}
