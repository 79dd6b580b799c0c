/*
 * Loads the treadmill task list for TreadmillTaskFragment. On success the result field is
 * deserialized into fragment.tasks. The first task's sub-tasks then fill the adapter, and its id
 * becomes fragment.taskId. Start, finish and success do nothing for a finishing activity, and
 * failures are only logged.
 */
package com.jd.smart.fragment.health;

import com.google.gson.Gson;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class TreadmillTaskResponseHandler extends TextResponseHandler {
    final TreadmillTaskFragment fragment;

    TreadmillTaskResponseHandler(TreadmillTaskFragment f) {
        this.fragment = f;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!fragment.activity.isFinishing()) {
            JdLog.logAndPersist(fragment.className, "");
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (!fragment.activity.isFinishing()) {
            JdLog.logAndPersist(fragment.className, "");
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String content) {
        if (!fragment.activity.isFinishing()) {
            JdLog.logAndPersist(fragment.className, "" + content);
            if (ApiResponseHandler.handleApiResult(fragment.activity, content)) {
                try {
                    Gson gson = new Gson();
                    JSONObject obj = new JSONObject(content);
                    String _data = obj.getString("result");
                    Type type = new TreadmillTaskListType(this).getType();

                    // tasks is replaced with whatever is parsed, but the adapter and taskId change
                    // only when at least one task arrives.
                    fragment.tasks = gson.fromJson(_data, type);
                    if (fragment.tasks != null && fragment.tasks.size() > 0) {
                        // Only the first task is shown; for example, with three tasks, the
                        // sub-tasks and id of tasks.get(0) are used and the other two stay in
                        // tasks only.
                        fragment.adapter.setSubTasks(fragment.tasks.get(0).getSubTasks());
                        fragment.adapter.notifyDataSetChanged();
                        fragment.taskId = fragment.tasks.get(0).getTaskId();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
        JdLog.logAndPersist(fragment.className, "" + content);
    }
}
