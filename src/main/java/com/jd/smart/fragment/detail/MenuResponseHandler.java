/*
 * Parses the custom menu reply for NativeDetailFragment. When ApiResponseHandler.isApiSuccess
 * accepts the body, the JSON text under result.button is read by Gson into a CustomMenu list and
 * passed to addMenuItems.
 */
package com.jd.smart.fragment.detail;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.CustomMenu;
import com.jd.smart.utils.ApiResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

class MenuResponseHandler extends TextResponseHandler {
    final NativeDetailFragment fragment;

    MenuResponseHandler(NativeDetailFragment fragment) {
        this.fragment = fragment;
    }

    String fetchFailedMessage = "获取菜单失败";

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          String responseString) {
        JdLog.logDefault("自定义菜单response=" + responseString);
        // A rejected reply is dropped here, so the menu already shown stays.
        if (ApiResponseHandler.isApiSuccess(fragment.activity, responseString)) {
            try {
                JSONObject response = new JSONObject(responseString);
                Gson gson = new Gson();
                // A missing result object throws JSONException; it is caught below and only
                // logged.
                JSONObject result = response.getJSONObject("result");
                String buttonArry = result.optString("button");
                // An absent or empty button string leaves the menu unchanged, as does an empty
                // parsed list in addMenuItems.
                if (!TextUtils.isEmpty(buttonArry)) {
                    ArrayList<CustomMenu> menus = gson.fromJson(buttonArry,
                            new MenuTypeToken(this).getType());
                    fragment.addMenuItems(menus);
                }
            } catch (Throwable exception) {
                JdLog.logThrowable(exception);
            }
        }
    }

    /**
     * Network failures are ignored, so the bottom menu keeps its previous state.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers,
                          String responseString, Throwable error) {
    }

}
