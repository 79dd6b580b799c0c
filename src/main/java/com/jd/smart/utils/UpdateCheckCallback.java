/*
 * Handles the version-check response posted by UpdateChecker. Once ApiResponseHandler accepts the
 * body, it reads the result object into a VersionModel. For upgrade strategies 301 and 302 with a
 * version code above the installed one, it shows a PromptDialog whose confirm button hands off to
 * UpgradeClickListener. Strategy 302 forces the update by hiding the cancel button. A type1
 * optional prompt is held back for DateUtils.ONE_DAY_MILLIS after PromptDismissListener records a
 * dismissal.
 */
package com.jd.smart.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.VersionModel;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新回调函数
 */
final class UpdateCheckCallback extends TextResponseHandler {
    /**
     * Used for toasts, the dialog and preferences, and read by both listeners through this object.
     */
    final Context context;
    final String upgradeType;
    /**
     * True when the user asked for the check, which enables the 'already latest' toasts; automatic
     * checks stay silent.
     */
    final boolean manualCheck;

    UpdateCheckCallback(Context context, String upgradeType, boolean manualCheck) {
        this.context = context;
        this.upgradeType = upgradeType;
        this.manualCheck = manualCheck;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        System.out.println();
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
        JdLog.logAndPersist("version_chek", responseBody);
        if (ApiResponseHandler.handleApiResult(context, responseBody)) {
            // The Gson shared on UpdateChecker is created lazily on the first accepted response.
            if (UpdateChecker.gson == null)
                UpdateChecker.gson = new Gson();

            try {
                String jsonString = new JSONObject(responseBody).getString("result");

                VersionModel versionModel = UpdateChecker.gson.fromJson(jsonString, VersionModel.class);

                String newVersionCode = versionModel.getVersionCode();
                String upgradeStrategy = versionModel.getUpgrade();

                // An absent or empty version code means nothing newer is offered.
                if (newVersionCode == null || newVersionCode.equals("")) {
                    if (manualCheck) {
                        Toast.makeText(context, "已经是最新版", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                // Any other strategy does nothing, even on a manual check.
                if ("301".equals(upgradeStrategy) || "302".equals(upgradeStrategy)) { // 提示更新
                    // 302 makes the update forced; 301 lets the user close the prompt.
                    final boolean forcedUpdate = "302".equals(upgradeStrategy) ? true : false;

                    // Parsed as a decimal int; a non-numeric code throws NumberFormatException,
                    // which the JSONException catch does not take.
                    int i = Integer.parseInt(newVersionCode);

                    // Compared with the installed code read by UpdateChecker, e.g. 120 against an
                    // installed 118 shows the prompt, while an equal or lower code counts as up to
                    // date.
                    if (i > UpdateChecker.versionCode) { // 更新提示
                        final PromptDialog dialog = new PromptDialog(context, R.style.jdPromptDialog);
                        dialog.title = "更新提示";
                        dialog.message = versionModel.getChanges();
                        dialog.setGravity(Gravity.LEFT);
                        dialog.show();
                        dialog.setConfirmText("更新");
                        dialog.setCancelText("关闭");

                        if (forcedUpdate) {
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelVisibility(View.GONE);
                        } else {
                            // Neither kind of prompt closes on the back key or an outside tap;
                            // only its buttons close it.
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            if ("type1".equals(upgradeType)) {
                                dialog.setCancelText("稍后提醒");

                                long current = System.currentTimeMillis();
                                long lastOpenTime = PreferenceUtil.getValue(context, "pref_user", "upgrade_prompt", current);

                                // With nothing stored the default is the current time, so the
                                // difference is 0 and the prompt stays. E.g. a dismissal three
                                // hours ago is within the limit, so the dialog that was just shown
                                // is closed and no listeners are set.
                                if (current - lastOpenTime != 0 && current - lastOpenTime <= DateUtils.ONE_DAY_MILLIS) {
                                    dialog.dismiss();
                                    return;
                                }

                                // Only the type1 prompt records its dismissal; other optional
                                // prompts get no cancel listener here.
                                dialog.setCancelListener(new PromptDismissListener(this, dialog));

                            }
                        }

                        // Set for forced and optional prompts alike.
                        dialog.setConfirmListener(new UpgradeClickListener(this, versionModel, forcedUpdate, dialog));
                    } else if (manualCheck) {
                        Toast.makeText(context, "已经是最新版", Toast.LENGTH_SHORT).show();
                    }

                }

            } catch (JSONException e) {
                // Malformed JSON or a missing result key is only logged, and no dialog or toast
                // appears.
                JdLog.logThrowable(e);
            }

        }
    }
}
