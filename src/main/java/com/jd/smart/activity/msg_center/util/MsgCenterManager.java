package com.jd.smart.activity.msg_center.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.smart.activity.OnlineServiceActivity;
import com.jd.smart.config.AppState;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.TextResponseHandler;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Message centre helpers: how message times are shown, the periodic polls of the centre (the
 * customer-service row and the unread counts) and the customer-service entry.
 */
public class MsgCenterManager {
    private static MsgCenterManager instance;

    public static synchronized MsgCenterManager getInstance() {
        if (instance == null) {
            instance = new MsgCenterManager();
        }
        return instance;
    }

    private static Date parse(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /**
     * Centre rows: today's messages show the time, yesterday's "昨天", older ones the date.
     * Unreadable or empty times leave the view empty.
     */
    public void showTime(String time, TextView view) {
        Date date = parse(time);
        if (date == null) {
            view.setText("");
            return;
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(Calendar.getInstance(), then)) {
            view.setText(new SimpleDateFormat("HH:mm", Locale.CHINA).format(date));
        } else if (sameDay(yesterday, then)) {
            view.setText("昨天");
        } else {
            view.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date));
        }
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Message lists: "MM-dd HH:mm" this year, the full date and time before.
     */
    public void showCreateTime(String time, TextView view) {
        Date date = parse(time);
        if (date == null) {
            view.setText(time == null ? "" : time);
            return;
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        boolean thisYear = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        view.setText(new SimpleDateFormat(thisYear ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm", Locale.CHINA).format(date));
    }

    /**
     * Customer-service row: asks for the unread count and latest reply, and tells the centre
     * through local broadcasts "get_num" (num) and "get_content" (content, date).
     */
    public void pollMessages(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                HttpUtils.post("https://gateway.example/f/service/getCustomerServiceMsg",
                        HttpUtils.buildParams(new HashMap<String, String>()), new TextResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                try {
                                    JSONObject result = new JSONObject(new JSONObject(responseString).getString("result"));
                                    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
                                    manager.sendBroadcast(new Intent("get_num").putExtra("num", result.optInt("num")));
                                    String content = result.optString("content");
                                    if (!TextUtils.isEmpty(content)) {
                                        AppState.customerMsgContent = content;
                                        AppState.customerMsgTime = result.optString("date");
                                        manager.sendBroadcast(new Intent("get_content").putExtra("content", content)
                                                .putExtra("date", result.optString("date")));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            }
                        });
            }
        });
    }

    /**
     * Refreshes the unread counts of the centre's rows without the loading dialog; rows that come
     * show the list in place of the notice of a failed load.
     */
    public void pollStatus(final Activity activity) {
        if (!(activity instanceof MsgCenterView)) {
            return;
        }
        final MsgCenterView view = (MsgCenterView) activity;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                HttpUtils.post("https://gateway.example/f/service/checkNewMsgV2",
                        HttpUtils.buildParams(new HashMap<String, String>()), new TextResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                try {
                                    String list = new JSONObject(new JSONObject(responseString).getString("result")).getString("list");
                                    List<MsgCenterModel> models = new Gson().fromJson(list, new TypeToken<List<MsgCenterModel>>() {}.getType());
                                    if (!activity.isFinishing()) {
                                        view.getPromptLayout().setVisibility(View.GONE);
                                        view.getListView().setVisibility(View.VISIBLE);
                                        view.getMsgAdapter().setList(models);
                                        view.getMsgAdapter().notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            }
                        });
            }
        });
    }

    /**
     * The customer-service row: counts the click and opens the chat with the given entrance.
     */
    public static void trackClick(Context context, String entrance) {
        MobJaAgentProxy.onEvent(context, entrance);
        if (context instanceof Activity) {
            OnlineServiceActivity.startOnlineChat((Activity) context, entrance);
        }
    }
}
