/*
 * Shows per-day traffic statistics for two log streams, uplink and downlink. onCreate wires the
 * date controls and a non-cancelable progress dialog, then loadData starts FlowLoader on a daemon
 * thread. FlowLoader reads the date from selectedDateView and loads the uplink log and then the
 * downlink log through MonitorLogReader. It groups each stream's JSON lines by their "type" field
 * into upRecords and downRecords, and posts one summary line per type to the UI thread through
 * runOnUiThread. The static helpers format byte counts and step a yyyy-MM-dd string forward or
 * back by one day.
 */
package com.jd.mobiledd.sdk.monitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.smart.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 流量监控
 */
public class ActivityDebugMonitor extends Activity {

    /**
     * Maps a record's "type" value to the raw uplink JSON lines of that type; FlowLoader clears
     * and refills it on each load.
     */
    HashMap<String, ArrayList<String>> upRecords = new HashMap<String, ArrayList<String>>();
    /**
     * Same grouping as upRecords, filled from the downlink log.
     */
    HashMap<String, ArrayList<String>> downRecords = new HashMap<String, ArrayList<String>>();
    TextView selectedDateView, flowView, packetView;
    TextView upFlowView, downFlowView, upPacketView, downPacketView;
    TextView detailView;
    /**
     * Indeterminate, non-cancelable dialog that loadData shows before each background load starts.
     */
    ProgressDialog progressDialog;

    public ActivityDebugMonitor() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = View.inflate(this, R.layout.jd_dongdong_sdk_activity_debug_monitor, null);
        setContentView(rootView);

        // One listener instance handles clicks on the date label and on the last_date, next_date
        // and go_http views.
        DateNavigationListener dateNavigationListener = new DateNavigationListener(
                this);
        selectedDateView = (TextView) findViewById(R.id.selected_date);
        selectedDateView.setOnClickListener(dateNavigationListener);
        flowView = (TextView) findViewById(R.id.count_flow);
        packetView = (TextView) findViewById(R.id.count_packet);
        upFlowView = (TextView) findViewById(R.id.count_up_flow);
        downFlowView = (TextView) findViewById(R.id.count_down_flow);
        upPacketView = (TextView) findViewById(R.id.count_up_packet);
        downPacketView = (TextView) findViewById(R.id.count_down_packet);
        detailView = (TextView) findViewById(R.id.count_detail);
        // Lets the detail text scroll inside its own bounds instead of being clipped.
        detailView.setMovementMethod(new ScrollingMovementMethod());
        findViewById(R.id.last_date).setOnClickListener(dateNavigationListener);
        findViewById(R.id.next_date).setOnClickListener(dateNavigationListener);
        findViewById(R.id.go_http).setOnClickListener(dateNavigationListener);

        // The loader takes its date from this text, so it must be set before the first loadData
        // call.
        selectedDateView.setText(getToday());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait while computing...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        loadData();
    }

    /**
     * Loads whichever date selectedDateView currently shows, so callers change that text first.
     * The detail text is cleared and the dialog is shown on the calling thread before the worker
     * starts.
     */
    final void loadData() {
        detailView.setText(null);

        progressDialog.show();

        FlowLoader loader = new FlowLoader(this);
        Thread thread = new Thread(loader);
        // A daemon thread, so an unfinished load does not keep the process alive on its own.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Finishes the activity on Up/Home; every item, Up included, is still passed on to the
     * superclass.
     */
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
            default:
                break;

        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Converts a byte count to B, K or M in steps of 1024, with at most two decimals and trailing
     * zeros dropped. For example, 500 gives "500 B", 1536 gives "1.5 K" and 3145728 gives "3 M".
     * Any value under 1024, including zero and negatives, takes the B branch.
     */
    public static String formatSize(long len) {
        double kb = len / 1024.0;
        String result;
        if (kb < 1)
            result = String.valueOf(len) + " B";
        else {
            DecimalFormat dff = new DecimalFormat("#.##");
            double mb = kb / 1024.0;
            if (mb < 1)
                result = dff.format(kb) + " K";
            else
                result = dff.format(mb) + " M";
        }
        return result;
    }

    /**
     * Current local date as yyyy-MM-dd, the format that every date helper here reads and writes.
     */
    private static String getToday() {
        return new SimpleDateFormat("yyyy-MM-dd")
                .format(new java.util.Date(System.currentTimeMillis()));
    }

    /**
     * 解析时间
     */
    @SuppressLint("SimpleDateFormat")
    public static Date parseDate(String simpleDate, String pattern) {
        // Null or empty input yields the current moment rather than null.
        if (TextUtils.isEmpty(simpleDate)) {
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(System.currentTimeMillis());
            return instance.getTime();
        }

        SimpleDateFormat sFormat = new SimpleDateFormat(pattern);
        try {
            return sFormat.parse(simpleDate);
        } catch (Exception e) {
            // Any parse failure also falls back to now, so callers never receive null.
            return Calendar.getInstance().getTime();
        }
    }

    // 获取到某天 后一天
    public static String getNextDate(String date) {
        // Parses yyyy-MM-dd, adds a day with Calendar so month and year ends carry over, and
        // formats the result the same way. Null, empty or unparsable input returns today instead.
        if (!TextUtils.isEmpty(date)) {
            try {
                Date parse = new SimpleDateFormat("yyyy-MM-dd").parse(date);
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(parse);
                calendar.add(Calendar.DATE, 1);// 整数往后推,负数往前移动
                return DateFormat.format("yyyy-MM-dd", calendar).toString();
            } catch (Exception e) {
            }
        }
        return getToday();
    }

    // 获取到某天 前一天
    public static String getPreviousDate(String date) {
        // Mirror of getNextDate that subtracts a day, so the first of a month becomes the last day
        // of the previous month; bad input also gives today.
        if (!TextUtils.isEmpty(date)) {
            try {
                Date parse = new SimpleDateFormat("yyyy-MM-dd").parse(date);
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(parse);
                calendar.add(Calendar.DATE, -1);// 整数往后推,负数往前移动
                return DateFormat.format("yyyy-MM-dd", calendar).toString();
            } catch (Exception e) {
            }
        }
        return getToday();
    }

    /**
     * Job for one load. It counts lines and sums their sizes for the uplink (first*) and downlink
     * (second*) streams, and it writes the outer activity's upRecords and downRecords.
     */
    final class FlowLoader implements Runnable {
        /**
         * Tags sent with each summary line: downlink lines use MSG_FIRST and uplink lines use
         * MSG_SECOND.
         */
        public final int MSG_FIRST = 1;
        public final int MSG_SECOND = 2;

        Activity hostActivity;
        long firstTotalBytes = 0;
        int firstCount = 0;
        long secondTotalBytes = 0;
        int secondCount = 0;

        public FlowLoader(Activity hostActivity) {
            this.hostActivity = hostActivity;
        }

        /**
         * Wraps the tag and line in PostResultRunnable and queues it on the UI thread, because
         * views may only be touched there.
         */
        private void postResult(int msgType, final String status) {
            hostActivity.runOnUiThread(new PostResultRunnable(this, msgType,
                    status));
        }

        public final void run() {
            // Resets the totals so that a run starts from zero even if this loader object is
            // reused.
            firstTotalBytes = 0;
            firstCount = 0;
            secondTotalBytes = 0;
            secondCount = 0;
            // Reads the date once, so both streams use the same day.
            final String date = selectedDateView.getText().toString();

            // 上行流量

            final String logDate = MonitorLogReader.getUpLogDate(date);
            // Maps the date to the uplink log's key and reads its lines. A null list skips the
            // whole uplink section and leaves upRecords as it was.
            final ArrayList<String> logs = MonitorLogReader.readLogs(
                    hostActivity, logDate);
            if (logs != null) {
                upRecords.clear();

                // Every line counts toward the totals, including one without a type that is left
                // out of the grouping.
                firstCount = logs.size();
                for (final String log : logs) {
                    // Size is the line's default-charset encoding, so a 100-byte line adds 102.
                    firstTotalBytes += log.getBytes().length + 2; // two extra bytes per record

                    JSONObjectProxy mather = new JSONObjectProxy(log);
                    // A record with no "type" gives null and is not grouped.
                    final String data = mather.getStringOrNull("type");

                    if (data != null) {
                        Log.d("ycgn", data);
                        // Get-or-create the list for this type; putting it back is a no-op change
                        // when the list already existed.
                        ArrayList<String> macthArr = upRecords.get(data);
                        if (macthArr == null) {
                            macthArr = new ArrayList<String>();
                        }
                        macthArr.add(log);
                        upRecords.put(data, macthArr);
                    }
                }

                if (!upRecords.isEmpty()) {
                    // Emits one line per type with its record count and summed size under the same
                    // +2 rule. For example, two 100-byte lines of one type report 数量:2 and "204
                    // B".
                    for (Map.Entry<String, ArrayList<String>> item : upRecords.entrySet()) {
                        ArrayList<String> itemLists = item.getValue();
                        long totalBytesItem = 0;
                        for (String itemLog : itemLists) {
                            totalBytesItem += itemLog.getBytes().length + 2; // two extra bytes per record
                        }
                        final String status = String.format("协议:%s * 数量:%d * 大小:%s", "" + item.getKey(), itemLists.size(), formatSize(totalBytesItem));
                        postResult(MSG_SECOND, status);
                    }
                }
            }

            // 下行流量
            final String logDate2 = MonitorLogReader.getDownLogDate(date);
            // Repeats the same pass for the downlink log, accumulating into the second* totals and
            // downRecords.
            final ArrayList<String> logs2 = MonitorLogReader.readLogs(
                    hostActivity, logDate2);
            if (logs2 != null) {
                downRecords.clear();
                secondCount = logs2.size();
                for (final String log : logs2) {
                    secondTotalBytes += log.getBytes().length + 2; // two extra bytes per record

                    JSONObjectProxy mather = new JSONObjectProxy(log);
                    final String data = mather.getStringOrNull("type");

                    if (data != null) {
                        Log.d("ycgn", data);
                        ArrayList<String> macthArr = downRecords.get(data);
                        if (macthArr == null) {
                            macthArr = new ArrayList<String>();
                        }
                        macthArr.add(log);
                        downRecords.put(data, macthArr);
                    }
                }

                if (!downRecords.isEmpty()) {
                    for (Map.Entry<String, ArrayList<String>> item : downRecords.entrySet()) {
                        ArrayList<String> itemLists = item.getValue();
                        long totalBytesItem = 0;
                        for (String itemLog : itemLists) {
                            totalBytesItem += itemLog.getBytes().length + 2; // two extra bytes per record
                        }
                        final String status = String.format("协议:%s * 数量:%d * 大小:%s", "" + item.getKey(), itemLists.size(), formatSize(totalBytesItem));
                        postResult(MSG_FIRST, status);
                    }
                }
            }

            // Queued after every summary line of this run, so it reaches the UI thread after all
            // of them.
            hostActivity.runOnUiThread(new LoadCompleteRunnable(this));
        }
    }
}
