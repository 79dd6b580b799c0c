package com.jd.smart.model;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * One row of a timer's execution log: either a day header (type 1, groupTime and groupDay) or an
 * entry (type 0) with its time, the action run, its repeat and the result.
 */
public class TimerTaskLog {
    public int type;
    public String groupAllTime;
    public String groupTime;
    public String groupDay;
    public String execTime;
    public String execAction;
    public String execRepeat;
    public String execResults;
    public boolean isShowItemLine = true;

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * Reads one log entry of getTimedTaskResultByFeedId: exec_time "yyyy-MM-dd HH:mm",
     * stream_value, task_time_express and result ("0" success).
     */
    public static TimerTaskLog optFromJsonObject(JSONObject object, TimerStreamAO streamAO) {
        TimerTaskLog log = new TimerTaskLog();
        String execAt = object.optString("exec_time");
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(execAt);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            log.groupAllTime = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
            log.groupTime = new SimpleDateFormat("MM月dd日", Locale.CHINA).format(date);
            log.groupDay = " 周" + WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1];
            log.execTime = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        } catch (ParseException e) {
            log.groupAllTime = execAt;
            log.groupTime = execAt;
            log.groupDay = "";
            log.execTime = execAt;
        }
        String value = object.optString("stream_value");
        log.execAction = streamAO != null ? streamAO.labelOf(value) : value;
        String[] express = object.optString("task_time_express").split("_");
        if (express.length >= 5 && !"*".equals(express[4])) {
            log.execRepeat = "重复";
        } else if (express.length >= 4 && "*".equals(express[3])) {
            log.execRepeat = "每天";
        } else {
            log.execRepeat = "只执行一次";
        }
        log.execResults = "0".equals(object.optString("result")) ? "执行成功" : "执行失败";
        return log;
    }
}
