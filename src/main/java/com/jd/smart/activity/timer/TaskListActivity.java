/*
 * Lists a device's timed tasks and lets the user add, edit, delete and enable or disable them
 * through gateway POST requests. Each request is answered by a handler object that is given this
 * activity. The feed id keeps its preset value unless a "steam" extra supplies a stream object
 * carrying one. While the activity is resumed, a Timer runs UiThreadPollTask every 30 seconds, and
 * onPause stops it. The adapter's edit mode is switched by the delete and cancel buttons, and Back
 * leaves edit mode before it leaves the screen.
 */
package com.jd.smart.activity.timer;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.adapter.TimerTaskAdapter;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.TimerAO;
import com.jd.smart.model.TimerStreamAO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskListActivity extends JDBaseFragmentActivty implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    View addButton, deleteButton, cancelButton, emptyView;
    ListView listView;
    TimerStreamAO streamAO;
    TimerTaskAdapter taskAdapter;
    String feedId = "20478";
    ArrayList<TimerAO> tasks = new ArrayList<>();
    boolean paused = true;
    private Timer refreshTimer;
    private TimerTask refreshTask;

    /**
     * Starts from a template JSON and overwrites app_time, task_name, task_time_express and the
     * first task_express entry's feed_id and first stream's id and value. task_type stays 1 from
     * the template. On JSONException it returns an empty string. streamAO must be non-null,
     * because a NullPointerException there is not caught.
     */
    private String buildTaskJson(String feedId, String taskId, String streamValue, String timeSpec) {
        String ret = "";
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String tempTime = simpleDateFormat.format(date);
        try {
            JSONObject timerJO = new JSONObject("{\"app_time\":\"2015-02-04 16:33\",\"task_name\":\"DEV睡眠2\",\"task_time_express\":\"30_22_*_*_2,3,6_*\",\"task_express\":[{\"feed_id\":\"214808\",\"stream\":[{\"stream_id\":\"power\",\"stream_value\":\"1\"}]}],\"task_type\":1}");
            timerJO.put("app_time", tempTime);
            timerJO.put("task_name", "定时任务");
            String taskTimeExpress = buildTimeExpress(timeSpec);
            timerJO.put("task_time_express", taskTimeExpress);
            // task_id is added only for a non-empty id, and taskId itself must not be null.
            if (!taskId.isEmpty()) {
                timerJO.put("task_id", taskId);
            }
            JSONArray taskExpressJA = timerJO.getJSONArray("task_express");
            JSONObject taskExpressJO = (JSONObject) taskExpressJA.get(0);
            taskExpressJO.put("feed_id", feedId);
            JSONArray streamJA = taskExpressJO.getJSONArray("stream");
            JSONObject streamJO = (JSONObject) streamJA.get(0);
            streamJO.put("stream_id", streamAO.getStream_id());
            streamJO.put("stream_value", streamValue);
            ret = timerJO.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * timeSpec is "minute_hour": part 0 is compared with the current minute and part 1 with the
     * current hour. The result is minute_hour followed by dd_MM_*_yyyy. Example at 14:30: "15_14"
     * and "30_14" (equal counts as past) get tomorrow's date, while "45_14" gets today's.
     */
    private String buildTimeExpress(String timeSpec) {
        String retSpec;
        String[] timeSpecStr = timeSpec.split("_");
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd_MM_*_yyyy", Locale.CHINA);
        String tempTime;

        //如果小于当前时分，则需要创建次日定时任务
        if (Integer.parseInt(timeSpecStr[1]) < date.getHours() || (Integer.parseInt(timeSpecStr[1]) == date.getHours() && Integer.parseInt(timeSpecStr[0]) <= date.getMinutes())) {
            Long currentTamp = date.getTime();
            // Adds exactly 86,400,000 ms; the int product fits without overflow.
            Long newTimeTamp = currentTamp + 3600 * 24 * 1000;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(newTimeTamp);
            tempTime = simpleDateFormat.format(calendar.getTime());
        } else {
            tempTime = simpleDateFormat.format(date);
        }
        // Both parts of timeSpec are copied as given, so any zero padding in the input is kept.
        retSpec = String.format("%s_%s_%s", timeSpecStr[0], timeSpecStr[1], tempTime);
        Log.i("DEV", retSpec);
        return retSpec;
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("定时任务");
        ImageView right = (ImageView) findViewById(R.id.iv_right);
        right.setImageResource(R.drawable.ic_task_log);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list);
        emptyView = findViewById(R.id.layout_empty);
        addButton = findViewById(R.id.bt_addtask);
        deleteButton = findViewById(R.id.bt_deltask);
        addButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.bt_cancle);
        cancelButton.setOnClickListener(this);
        taskAdapter = new TimerTaskAdapter(this, tasks, streamAO);
        listView.setAdapter(taskAdapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * A view without a tag is treated as the empty-list prompt and starts adding a task. The tag
     * set by showRetryView turns the click into a reload.
     */
    class RetrySpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            if (widget.getTag() == null) {
                addButton.performClick();
            } else {
                loadTasks(true);
            }
        }
    }

    final void showRetryView() {
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
        findViewById(R.id.tv_notask).setVisibility(View.GONE);
        TextView retryTV = (TextView) findViewById(R.id.tv_add);
        // This tag is what makes RetrySpan reload instead of opening the add screen.
        retryTV.setTag("重试");
        // A ClickableSpan receives clicks only when the TextView uses LinkMovementMethod.
        retryTV.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString ss = new SpannableString("当前没有网络，点击重试");
        // The text is 11 characters long, so span 7 to 11 covers its last four characters, the
        // "tap to retry" part.
        ss.setSpan(new RetrySpan(), 7, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        retryTV.setText(ss);
    }

    /**
     * feed_ids is sent as a JSON array string that holds the single current feed id. initLoad is
     * only passed on to the response handler.
     */
    void loadTasks(boolean initLoad) {
        Map<String, String> params = new HashMap<>();
        List<String> feedIds = new ArrayList<>();

        feedIds.add(feedId);
        JSONArray feedJSON = new JSONArray(feedIds);

        params.put("feed_ids", feedJSON.toString());

        HttpUtils.post("https://gw.iot.example/f/service/getTimedTaskByFeedIds", HttpUtils.buildParams(params),
                new TaskListLoadHandler(this, initLoad));
    }

    public void deleteTask(TimerAO task) {
        Map<String, String> params = new HashMap<>();
        List<String> tmpIds = new ArrayList<>();

        // The server takes an array of ids, but only this task's id is sent.
        tmpIds.add(task.getId());
        JSONArray taskIds = new JSONArray(tmpIds);
        Log.e("DEV", taskIds.toString());
        params.put("task_ids", taskIds.toString());

        HttpUtils.post("https://gw.iot.example/f/service/removeTimedTask", HttpUtils.buildParams(params),
                new TaskDeleteHandler(TaskListActivity.this, task));
    }

    public void controlTask(TimerAO task, String type) {
        Map<String, String> params = new HashMap<>();
        List<String> tmp = new ArrayList<>();
        tmp.add(task.getId());
        params.put("task_ids", new JSONArray(tmp).toString());
        // type is forwarded unchanged as the control value.
        params.put("control", type);

        HttpUtils.post("https://gw.iot.example/f/service/controlTimedTask", HttpUtils.buildParams(params),
                new TaskToggleHandler(TaskListActivity.this, task));
    }

    public void modifyTask(String oldTaskId, String streamValue, String timeSpec) {
        Map<String, String> params = new HashMap<>();
        // Sends the task built around oldTaskId; an empty id leaves task_id out of the JSON.
        params.put("timed_task", this.buildTaskJson(this.feedId, oldTaskId, streamValue, timeSpec));

        HttpUtils.post("https://gw.iot.example/f/service/modifyTimedTask", HttpUtils.buildParams(params),
                new TaskEnableHandler(this));
    }

    @Override
    public void onBackPressed() {
        // In edit mode, Back acts like the cancel button instead of closing the screen.
        if (taskAdapter.isEditMode()) {
            cancelButton.performClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.iv_right:
                // Leaves edit mode before opening the log screen.
                if (taskAdapter.isEditMode()) {
                    findViewById(R.id.bt_cancle).performClick();
                }
                i = new Intent(this, ExecutionLogActivity
                        .class);
                // feedId is a String here; ExecutionLogActivity parses it to a long.
                i.putExtra("feed_Id", this.feedId);
                i.putExtra("tmo", streamAO);
                startPageForward(i);
                break;
            case R.id.bt_addtask:
                i = new Intent(this, TimerAddActivity.class);
                i.putExtra("tmo", streamAO);
                startPageForward(i);
                break;
            case R.id.bt_cancle:
                // The cancel and delete buttons both flip edit mode. They stay correct only
                // because each is visible solely in the opposite state: cancel hides itself and
                // brings back add and delete.
                taskAdapter.setEditMode(!taskAdapter.isEditMode());
                v.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                break;
            case R.id.bt_deltask:
                // Entering edit mode hides add and delete and shows cancel.
                taskAdapter.setEditMode(!taskAdapter.isEditMode());
                v.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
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
        // Without a "steam" extra, streamAO stays null and the preset feedId is used.
        if (getIntent().getSerializableExtra("steam") != null) {
            streamAO = (TimerStreamAO) getIntent().getSerializableExtra("steam");
            feedId = streamAO.getFeed_id();
        }
        setContentView(R.layout.activity_tasklist);
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        TimerAO item = taskAdapter.getItem(position);
        // Row taps are ignored in edit mode; otherwise the task opens in the add/edit screen.
        if (!taskAdapter.isEditMode()) {
            Intent intent = new Intent(this, TimerAddActivity.class);
            intent.putExtra("timerAO", item);
            intent.putExtra("tmo", streamAO);
            startPageForward(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.paused = true;
        // Assumes onResume has run, since the fields are null after a previous pause. A cancelled
        // java.util.Timer cannot be rescheduled, so the fields are cleared and onResume creates
        // new ones.
        refreshTask.cancel();
        refreshTimer.cancel();
        refreshTask = null;
        refreshTimer = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.refreshTimer = new Timer();
        this.refreshTask = new UiThreadPollTask(this);
        // A delay of 0 polls right away on every resume, then every 30,000 ms.
        refreshTimer.schedule(this.refreshTask, 0, 30000);
    }
}
