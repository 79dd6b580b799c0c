/*
 * Shows a device's timed-task execution log for the last 20 days and lets the user clear it after
 * a confirmation. onCreate reads the feed id and stream object from the intent, then builds the
 * views. It binds the adapter to the activity's own logs list and then posts the load request. The
 * response handler receives this activity. groupLogs turns raw entries into that list with a
 * header row before each group. Clearing goes through a confirm dialog whose listener calls back
 * into this activity, and clearLogs posts the remove request.
 */
package com.jd.smart.activity.timer;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.adapter.TaskLogAdapter;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.TimerStreamAO;
import com.jd.smart.model.TimerTaskLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ExecutionLogActivity extends JDBaseFragmentActivty implements View.OnClickListener {
    private long feedId;
    TaskLogAdapter logAdapter;
    ArrayList<TimerTaskLog> logs = new ArrayList<>();
    ListView listView;
    TimerStreamAO streamAO;

    /**
     * Appends to logs without clearing it, so it expects logs to be empty or already showing
     * earlier entries. Groups are found only between neighbours, so rawlogs must already be
     * ordered with equal groupAllTime values adjacent. Example: groupAllTime values A, A, B give
     * header A, A1, A2, header B, B1, which is five rows.
     */
    void groupLogs(ArrayList<TimerTaskLog> rawlogs) {
        for (int i = 0; i < rawlogs.size(); i++) {
            // For i > 0 the current entry's groupAllTime must be non-null, or equals throws.
            if (i == 0 || !rawlogs.get(i).groupAllTime.equals(rawlogs.get(i - 1).groupAllTime)) {   //分组组头
                TimerTaskLog temp = new TimerTaskLog();
                // A header row carries only groupTime, groupDay and type 1, and no log data.
                temp.groupTime = rawlogs.get(i).groupTime;
                temp.groupDay = rawlogs.get(i).groupDay;
                temp.type = 1;
                logs.add(temp);
            }
            logs.add(rawlogs.get(i));
        }
        // Hides the separator on the last row of each group, which is a row followed by a header,
        // and on the final row. In the example above, rows A2 and B1 lose their line.
        for (int i = 0; i < logs.size(); i++) {
            if (i == logs.size() - 1 || (logs.get(i + 1).type == 1)) {
                logs.get(i).isShowItemLine = false;
            }
        }
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("执行日志");
        ImageView operateView = (ImageView) findViewById(R.id.iv_right);
        operateView.setImageResource(R.drawable.ic_task_log_del);
        operateView.setVisibility(View.VISIBLE);
        operateView.setOnClickListener(this);
        // The adapter shares the logs list, so rows appended to it show once the adapter is
        // notified.
        logAdapter = new TaskLogAdapter(activity, logs);
        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(logAdapter);
    }

    private void loadLogs() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String endTime = format.format(new Date());
        // 20 * 24 * 3600 * 1000 = 1,728,000,000 ms, which still fits in an int. Since only
        // yyyy-MM-dd is sent, the range is whole calendar days from 20 days ago through today.
        String startTime = format.format(new Date(System.currentTimeMillis() - 20 * 24 * 3600 * 1000));
        JdLog.logAndPersist("ExecutionLogActivity", "start == " + startTime + ",end == " + endTime);
        HashMap<String, Object> params = new HashMap<>();
        params.put("feed_id", feedId);
        params.put("start_time", startTime);
        params.put("end_time", endTime);

        HttpUtils.post("https://gw.iot.example/f/service/getTimedTaskResultByFeedId",
                HttpUtils.buildParams(params), new ExecutionLogResponseHandler(this));
    }

    final void clearLogs() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("feed_id", feedId);
        HttpUtils.post("https://gw.iot.example/f/service/removeTimedTaskResultByFeedId",
                HttpUtils.buildParams(params), new LogClearResponseHandler(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right:
                // The confirm dialog is offered only when there are rows to clear.
                if (logs != null && !logs.isEmpty()) {
                    final PromptDialog customDialog = new PromptDialog(this, R.style.jdPromptDialog);
                    customDialog.title = "确定要清空执行日志吗？";
                    customDialog.show();
                    customDialog.setConfirmListener(new DismissPromptClickListener(this, customDialog));
                }
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws NumberFormatException if the "feed_Id" extra is missing or not numeric.
        // TaskListActivity passes it as a String.
        feedId = Long.parseLong(getIntent().getStringExtra("feed_Id"));
        streamAO = (TimerStreamAO) getIntent().getSerializableExtra("tmo");
        setContentView(R.layout.activity_tasklog_layout);
        initViews();
        loadLogs();
    }

}
