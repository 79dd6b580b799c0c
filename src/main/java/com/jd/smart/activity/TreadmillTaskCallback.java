/*
 * Handles the task answer for one day in TreadmillTaskActivity. The day given at construction is
 * compared with selectedDate formatted as yyyy-MM-dd. Only a matching, accepted answer replaces
 * the activity's tasks and feeds the first task's date, id and sub tasks into the adapter. onStart
 * and onFinish only log and show no loading indicator.
 */
package com.jd.smart.activity;

import com.google.gson.Gson;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.DateUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class TreadmillTaskCallback
  extends TextResponseHandler
{
  final TreadmillTaskActivity taskActivity;
  /**
   * Day this request was sent for, in yyyy-MM-dd form, so it can be compared as a plain string
   * with the formatted selectedDate.
   */
  final String day;
  
  TreadmillTaskCallback(TreadmillTaskActivity paramTreadmillTaskActivity, String day)
  {
    this.taskActivity = paramTreadmillTaskActivity;
    this.day = day;
  }
  
  @Override
  public void onFailure(int paramInt, Header[] paramArrayOfHeader, String paramString, Throwable paramThrowable)
  {
    // Only logs; tasks and the adapter keep their current content on failure.
    JdLog.logAndPersist(this.taskActivity.className, "失败 = " + paramString);
  }
  
  @Override
  public void onFinish()
  {
    super.onFinish();
    if (!this.taskActivity.activity.isFinishing()) {
      JdLog.logAndPersist(this.taskActivity.className, "完成=");
    }
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    if (!this.taskActivity.activity.isFinishing()) {
      JdLog.logAndPersist(this.taskActivity.className, "开始");
    }
  }
  
  @Override
  public void onSuccess(int paramInt, Header[] paramArrayOfHeader, String paramString)
  {
    // An answer for a day no longer selected (the user picked another meanwhile) is dropped.
    if (!this.taskActivity.activity.isFinishing() && this.day.equals(DateUtils.formatDate("yyyy-MM-dd", this.taskActivity.selectedDate.getTime())))
    {
      JdLog.logAndPersist(this.taskActivity.className, "成功 = ");
      if (ApiResponseHandler.handleApiResult(this.taskActivity.activity, paramString)) {
        try
        {
          Gson localGson = new Gson();
          // A missing "result" field throws JSONException before tasks is assigned, so tasks and
          // the adapter stay unchanged.
          String result = new JSONObject(paramString).getString("result");
          Type localType = new TreadmillTaskListType(this).getType();
          // tasks is replaced even when the result is empty; the list is then emptied, so a day
          // without a plan does not show the previous day's steps.
          this.taskActivity.tasks = ((List)localGson.fromJson(result, localType));
          if ((this.taskActivity.tasks != null) && (this.taskActivity.tasks.size() > 0))
          {
            // Only the first task is shown: its id and sub tasks go to the adapter together with
            // the selected date, and later tasks stay only in tasks.
            this.taskActivity.adapter.setDate(this.taskActivity.selectedDate);
            this.taskActivity.adapter.setTaskId(this.taskActivity.tasks.get(0).getTaskId());
            this.taskActivity.adapter.setSubTasks(this.taskActivity.tasks.get(0).getSubTasks());
          }
          else
          {
            // A null sub task list is what clears the adapter when the day has no tasks.
            this.taskActivity.adapter.setSubTasks(null);
          }
        }
        catch (JSONException localJSONException)
        {
          localJSONException.printStackTrace();
        }
      }
    }
  }
}
