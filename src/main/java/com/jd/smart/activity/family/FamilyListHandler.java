/*
 * Fills FamilyUI's familyList from the member-list request and binds it to the list view. The
 * cached "me" profile that FamilyMeHandler stores is always added first, followed by the members.
 * On an accepted response, the "result" field is parsed by Gson into FamilyModel objects, which
 * are cached under "fmlist" and then appended. When the request fails, or "result" cannot be read
 * as a string, the cached "fmlist" is used instead. Every path that reaches the end builds a new
 * FamilyAdapter and sets it on familyListView.
 */
package com.jd.smart.activity.family;

import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.FamilyModel;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.SerializedPrefUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class FamilyListHandler extends TextResponseHandler {
    final FamilyUI activity;

    FamilyListHandler(FamilyUI familyUI) {
        activity = familyUI;
    }

    @Override
    public void onFailure(int i, Header headers[], String s, Throwable throwable) {
        JdLog.logVerbose("onFailure", s);
        // Each cache entry is read twice, once for the null test and once for the value. If
        // nothing was ever cached, the list ends up empty.
        if (SerializedPrefUtil.getObject(activity, "family", "me") != null) {
            FamilyModel familymodel = (FamilyModel) SerializedPrefUtil.getObject(activity, "family", "me");
            activity.familyList.add(familymodel);
        }
        if (SerializedPrefUtil.getObject(activity, "family", "fmlist") != null) {
            List list = (List) SerializedPrefUtil.getObject(activity, "family", "fmlist");
            activity.familyList.addAll(list);
        }
        // A new adapter is created and set, rather than the old one being notified, so the view
        // binds to familyList as it stands now.
        activity.familyAdapter = activity.new FamilyAdapter(activity);
        activity.familyListView.setAdapter(activity.familyAdapter);
    }

    @Override
    public void onFinish() {
        JDBaseActivity.hideLoading(activity);
        super.onFinish();
    }

    @Override
    public void onStart() {
        JDBaseActivity.showLoading(activity);
        super.onStart();
    }

    @Override
    public void onSuccess(int i, Header headers[], String s) {
        JdLog.logVerbose("onSuccess", s);
        // If handleApiResult rejects the body, nothing is added and no adapter is set, so the list
        // view keeps what it showed before.
        boolean flag = ApiResponseHandler.handleApiResult(activity, s);
        if (flag) {
            try {
                String result = new JSONObject(s).getString("result");
                // The TypeToken subclass carries the full generic type List<FamilyModel>. Gson
                // needs this because the plain List class does not keep the element type at
                // runtime.
                Type type = (new FamilyListTypeToken(this)).getType();
                Gson gson = new Gson();
                if (SerializedPrefUtil.getObject(activity, "family", "me") != null) {
                    FamilyModel familymodel = (FamilyModel) SerializedPrefUtil.getObject(activity, "family", "me");
                    activity.familyList.add(familymodel);
                }
                // If Gson reads the result as null, the old "fmlist" cache is kept and only the
                // profile is shown.
                List list = (List) gson.fromJson(result, type);
                if (list != null) {
                    // The new list is cached before it is shown, so a later failed request can
                    // fall back to it.
                    SerializedPrefUtil.putObject(activity, list, "family", "fmlist");
                    activity.familyList.addAll(list);
                }
            } catch (JSONException jsonexception) {
                jsonexception.printStackTrace();
                if (SerializedPrefUtil.getObject(activity, "family", "me") != null) {
                    FamilyModel familymodel = (FamilyModel) SerializedPrefUtil.getObject(activity, "family", "me");
                    activity.familyList.add(familymodel);
                }
                if (SerializedPrefUtil.getObject(activity, "family", "fmlist") != null) {
                    List cachedList = (List) SerializedPrefUtil.getObject(activity, "family", "fmlist");
                    activity.familyList.addAll(cachedList);
                }
            }
            activity.familyAdapter = activity.new FamilyAdapter(activity);
            activity.familyListView.setAdapter(activity.familyAdapter);
        }
    }
}
