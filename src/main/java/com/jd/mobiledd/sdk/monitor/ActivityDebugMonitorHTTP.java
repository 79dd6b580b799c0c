/*
 * Lists the HTTP request records of a chosen day and summarizes them by type. onCreate wires the
 * date controls, a ListView backed by RecordAdapter and a non-cancelable progress dialog. loadData
 * then clears the list and runs HttpLoader on a daemon thread. HttpLoader parses each line of the
 * selected day's HTTP log as JSON, groups the records by "type" into recordsByType, and posts each
 * record and the status lines to the UI thread. Sizes on this screen count only the bytes of each
 * record's "http" string.
 */
package com.jd.mobiledd.sdk.monitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.foreground.adapter.BaseListAdapter;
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

public class ActivityDebugMonitorHTTP extends Activity {

	TextView selectedDateView, detailView;
	ListView recordListView;
	/**
	 * Maps a type value to the parsed records of that type; HttpLoader clears and rebuilds it on
	 * each load.
	 */
	HashMap<String, ArrayList<JSONObjectProxy>> recordsByType = new HashMap<String, ArrayList<JSONObjectProxy>>();
	ProgressDialog progressDialog;
	/**
	 * Emptied by loadData before each new load.
	 */
	RecordAdapter recordAdapter;

	public ActivityDebugMonitorHTTP() {
	}

	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    View rootView = View.inflate(this, R.layout.jd_dongdong_sdk_activity_debug_monitor_http, null);
	    setContentView(rootView);

		DateButtonListener dateButtonListener = new DateButtonListener(this);
		detailView = (TextView) findViewById(R.id.count_detail);
		detailView.setMovementMethod(new ScrollingMovementMethod());
		selectedDateView = (TextView) findViewById(R.id.selected_date);
		selectedDateView.setOnClickListener(dateButtonListener);
		findViewById(R.id.last_date).setOnClickListener(dateButtonListener);
		findViewById(R.id.next_date).setOnClickListener(dateButtonListener);

		// HttpLoader reads this text as its date, so it is set before the first load.
		selectedDateView.setText(getToday());

		recordListView = (ListView) findViewById(R.id.vListView);
		recordListView
				.setOnItemClickListener(new RecordItemClickListener(this));
		recordAdapter = new RecordAdapter(this);
		recordListView.setAdapter(recordAdapter);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Please wait while computing...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);

		loadData();
	}

	/**
	 * Clears the rows and the detail text, shows the dialog and starts HttpLoader for the date
	 * currently shown.
	 */
	final void loadData() {
		recordAdapter.clear();
		detailView.setText(null);

		progressDialog.show();

		HttpLoader loader = new HttpLoader(this);
		Thread thread = new Thread(loader);
		thread.setDaemon(true);
		thread.start();
	}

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
     * Uses the same 1024-based B/K/M formatting as the traffic screen; for example, 2048 gives "2
     * K".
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

    private static String getToday() {
        return new SimpleDateFormat("yyyy-MM-dd")
                .format(new java.util.Date(System.currentTimeMillis()));
    }

    /**
     * 解析时间
     */
    @SuppressLint("SimpleDateFormat")
    public static Date parseDate(String simpleDate, String pattern) {
        // Empty input or a parse failure returns the current moment, never null.
        if (TextUtils.isEmpty(simpleDate)) {
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(System.currentTimeMillis());
            return instance.getTime();
        }

        SimpleDateFormat sFormat = new SimpleDateFormat(pattern);
        try {
            return sFormat.parse(simpleDate);
        } catch (Exception e) {
            return Calendar.getInstance().getTime();
        }
    }

    // 获取到某天 后一天
    public static String getNextDate(String date) {
        // Adds one day to a yyyy-MM-dd string, carrying over month ends; bad input gives today.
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
        // Subtracts one day from a yyyy-MM-dd string; bad input gives today.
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
	 * Job for one load; its counters are locals, so each run starts from zero.
	 */
	final class HttpLoader implements Runnable {
		Activity hostActivity;

		public HttpLoader(Activity hostActivity) {
			this.hostActivity = hostActivity;
		}

		/**
		 * Queues the status line on the UI thread inside StatusUpdateRunnable.
		 */
		private void postStatus(final String status) {
			hostActivity
					.runOnUiThread(new StatusUpdateRunnable(this, status));
		}

		public final void run() {
			int recordCount = 0;
			long totalBytes = 0;
			ArrayList<JSONObjectProxy> macthArr;

			// Reads the date once on the worker thread and maps it to the HTTP log's key.
			final String date = selectedDateView.getText().toString();
			final String logDate = MonitorLogReader.getHttpLogDate(date);
			final ArrayList<String> logs = MonitorLogReader.readLogs(
					hostActivity, logDate);
			// A null list skips everything except the completion post, leaving recordsByType as it
			// was.
			if (logs != null) {
			    recordsByType.clear();

				// recordCount is the raw line count, so it includes lines that have no type and
				// are neither grouped nor posted.
				recordCount = logs.size();
				for (String string : logs) {
					JSONObjectProxy object = new JSONObjectProxy(string);
					String type =  object.getStringOrNull("type");
					// An untyped record is skipped before its size is added.
					if (type == null) {
						continue;
					}
					// Only the bytes of the "http" string count toward size; a record without that
					// field adds zero.
					String http = object.getStringOrNull("http");
					if (http != null) {
						totalBytes += http.getBytes().length;
					}

					macthArr = recordsByType.get(type);
					if (macthArr == null) {
						macthArr = new ArrayList<JSONObjectProxy>();
					}
					macthArr.add(object);
					recordsByType.put(type, macthArr);

					// Each kept record is posted to the UI thread as soon as it is parsed, ahead
					// of the summary lines.
					hostActivity.runOnUiThread(new RecordAddRunnable(this,
							object));
				}

				// The overall line goes out first, then one line per type. For example, 3 lines
				// whose "http" strings total 1536 bytes report 总条数:3 and "1.5 K".
				final String status = String.format("协议总条数:%d * 总大小：%s",recordCount, formatSize(totalBytes));
				postStatus(status);

				// 各种类型协议数量和大小统计
                if (!recordsByType.isEmpty()) {
                    // Per-type sizes use the same http-only rule as the overall total.
                    for (Map.Entry<String, ArrayList<JSONObjectProxy>> item : recordsByType.entrySet()) {
                        ArrayList<JSONObjectProxy> itemLists = item.getValue();
                        long totalBytesItem = 0;
                        for (JSONObjectProxy itemLog : itemLists) {
                            String httpItem = itemLog.getStringOrNull("http");
                            if (httpItem != null) {
                                totalBytesItem += httpItem.getBytes().length;
                            }
                        }
                        final String status1 = String.format("协议:%s * 数量:%d * 大小:%s", "" + item.getKey(), itemLists.size(), formatSize(totalBytesItem));
                        postStatus(status1);
                    }
                }
			}

			// Queued last, so it runs after every record and status post of this load.
			hostActivity.runOnUiThread(new HttpLoadCompleteRunnable(this));
		}

	}

	/**
	 * Gives BaseListAdapter the row layout and the holder that fills a row from a parsed record.
	 */
	public final class RecordAdapter extends BaseListAdapter {

		public RecordAdapter(Activity context) {
			super(context);
		}

		protected final ViewHolder createHolder() {
			return new RecordViewHolder();
		}

		protected final View createItemView() {
			return inflater.inflate(R.layout.jd_dongdong_sdk_item_debug_monitor_http, null);
		}

		private final class RecordViewHolder extends ViewHolder {
			TextView typeView, flowView;

			/**
			 * Looks up the row's type and flow text views so that bind can set them.
			 */
			public final void bindViews(View view) {
				typeView = (TextView) view.findViewById(R.id.type);
				flowView = (TextView) view.findViewById(R.id.flow);
			}

			/**
			 * A row whose record has no "http" shows an empty flowView.
			 */
			public final void bind(Object data, int index) {
				// The cast requires every item placed in this adapter to be a JSONObjectProxy.
				JSONObjectProxy proxy = (JSONObjectProxy) data;
                final String type = proxy.getStringOrNull("type");
				final String url = proxy.getStringOrNull("http");
				typeView.setText(type);
				if (url != null) {
					flowView.setText(formatSize(url.getBytes().length));
				} else {
					flowView.setText(null);
				}
			}
		}
	}
}
