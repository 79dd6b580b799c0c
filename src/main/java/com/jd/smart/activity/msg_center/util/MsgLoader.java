package com.jd.smart.activity.msg_center.util;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.utils.ApiResponseHandler;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the message centre's rows (one per message type, with unread count and latest message)
 * into the screen's list.
 */
public class MsgLoader {
    private Context context;
    private MsgCenterView view;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setView(MsgCenterView view) {
        this.view = view;
    }

    public void loadMessages() {
        HttpUtils.post("https://gateway.example/f/service/checkNewMsgV2", HttpUtils.buildParams(new HashMap<String, String>()),
                new TextResponseHandler() {
                    @Override
                    public void onStart() {
                        view.showProgress();
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        view.hideProgress();
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (!ApiResponseHandler.handleApiResult(context, responseString)) {
                            return;
                        }
                        try {
                            String list = new JSONObject(new JSONObject(responseString).getString("result")).getString("list");
                            List<MsgCenterModel> models = new Gson().fromJson(list, new TypeToken<List<MsgCenterModel>>() {}.getType());
                            view.getPromptLayout().setVisibility(View.GONE);
                            view.getListView().setVisibility(View.VISIBLE);
                            view.getMsgAdapter().setList(models);
                            view.getMsgAdapter().notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        view.getPromptLayout().setVisibility(View.VISIBLE);
                    }
                });
    }
}
