/*
 * Sends one command string through the JDLink native CmdExec call off the main thread and turns
 * its JSON reply into the response shape handed to LanDeviceUtil.ControlCallback. Whether the task
 * is a control or a snapshot request is decided only by array: a non-null array marks a control
 * request, whose requested streams are merged into the reply, and it also sets the first argument
 * of onResult. doInBackground logs, times and guards the native call; onPostExecute parses the
 * reply and builds a success or error object for the callback.
 */
package com.jd.smart.utils;

import com.jd.smart.dynamiclayout.view.html.Html5Adapter;
import com.jd.smart.jdlink.JDLink;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.LanDevice;

import org.json.JSONArray;
import org.json.JSONObject;

class CmdExecTask extends AsyncTaskCompat<String, Void, String> {

  final JSONArray array;
  final LanDeviceUtil.ControlCallback callback;
  final LanDevice device;

  /**
   * The LanDeviceUtil argument is not stored; array may be null for a snapshot request.
   */
  CmdExecTask(LanDeviceUtil paramLanDeviceUtil, JSONArray paramJSONArray, LanDeviceUtil.ControlCallback callback, LanDevice device) {
    this.array = paramJSONArray;
    this.callback = callback;
    this.device = device;
  }

  @Override
  protected String doInBackground(String... paramVarArgs) {

    {
      String paramsPrefix;
      StringBuilder localStringBuilder = new StringBuilder();
      // The prefix only labels the persisted log line as a snapshot or a control request; the
      // command itself is paramVarArgs[0].
      if (array == null){
        paramsPrefix = "快照参数---";
      }else {
        paramsPrefix = "控制参数---";
      }
      JdLog.logAndPersist("LanDeviceUtil",localStringBuilder.append(paramsPrefix).append(paramVarArgs[0]).toString());

      String result = null;
      long l = System.currentTimeMillis();
      // Error and every other Throwable are caught so a failure inside the native library leaves
      // result null instead of ending the background thread; an Error is also passed to
      // JDLink.reportNativeCrash.
      try {

        result = JDLink.getInstance().CmdExec(paramVarArgs[0]);
      } catch (Error e) {
        JdLog.logThrowable(e);
        JdLog.logDefault("so  crash");
        JDLink.reportNativeCrash(e);
      } catch (Throwable e) {
        JdLog.logThrowable(e);
      }
      JdLog.logDefault("so:" + "控制耗时=" + (System.currentTimeMillis() - l));
      return result;

    }
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  /**
   * Checks only the first count entries, so streams appended during the merge are not searched
   * again.
   */
  private static boolean hasStreamId(JSONArray streams, int count, String id) {
    for (int i = 0; i < count; i++) {
      JSONObject stream = streams.optJSONObject(i);
      if (stream != null && id.equals(stream.optString("stream_id"))) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected void onPostExecute(String paramString) {
    StringBuilder localStringBuilder = new StringBuilder();
    String resultPrefix;
    if (this.array == null){
      resultPrefix = "快照结果---";
    }else {
      resultPrefix = "控制结果---";
    }
    JdLog.logAndPersist("LanDeviceUtil",localStringBuilder.append(resultPrefix).append(paramString).toString());
    try {

      // A null result from doInBackground makes this constructor throw, which lands in the catch
      // below and reports status -1.
      JSONObject json = new JSONObject(paramString);

      int code = json.optInt("code", -1);

      JSONObject jsonObject = new JSONObject();

      // On success the callback gets
      // {"status":0,"result":{"streams":...,"lan_status":"1","digest":"","status":"1"}}; putting
      // null for "error" leaves that key out of the JSON.
      if (code == 0){
        JSONObject object = new JSONObject();
        jsonObject.put("status", json.optInt("code"));
        jsonObject.put("error", null);
        JSONArray jsonArray = json.optJSONArray("streams");
        if (this.array != null) {
          // When the reply carries no streams, the requested array is echoed back in its place.
          if ((jsonArray == null) || (jsonArray.length() <= 0)) {
            jsonArray = this.array;
          } else {
            // Append requested streams that the device response does not contain
            int count = jsonArray.length();
            for (int m = 0; m < this.array.length(); m++) {
              JSONObject json4 = this.array.optJSONObject(m);
              // A stream counts as present when a reported stream has exactly the same stream_id.
              if (!hasStreamId(jsonArray, count, json4.optString("stream_id"))) {
                jsonArray.put(json4);
              }
            }
          }
        }
        object.put("streams", jsonArray);
        object.put("lan_status", "1");
        object.put("digest", "");
        object.put("status", "1");
        jsonObject.put("result", object);

        StringBuilder stringBuilder1 = new StringBuilder();
        String assembledPrefix;
        if (this.array == null){
          assembledPrefix = "快照结果组装---";
        }else {
          assembledPrefix = "控制结果组装---";
        }
        JdLog.logAndPersist("LanDeviceUtil",stringBuilder1.append(assembledPrefix).append(jsonObject.toString()).toString());


        if (callback != null){
          callback.onResult(this.array != null, device.feedid, jsonObject.toString());
        }
      }else {
        // Non-zero codes, including -1 when "code" is missing, produce
        // {"status":code,"error":{"errorCode":code,"errorInfo":...}} with the message from
        // Html5Adapter.getErrorMessage.
        JSONObject json3 = new JSONObject();
        json3.put("errorCode", code);
        json3.put("errorInfo", Html5Adapter.getErrorMessage(code));
        jsonObject.put("status", code);
        jsonObject.put("error", json3);
        jsonObject.toString();
        if (callback != null){
          callback.onResult(this.array != null, device.feedid, jsonObject.toString());
        }
      }

    } catch (Exception e) {
      JdLog.logThrowable(e);
      // Builds the same error shape with -1 so the callback still gets a reply when parsing or
      // assembly failed.
      try {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject1= new JSONObject();

        jsonObject1.put("errorCode", -1);
        jsonObject1.put("errorInfo", Html5Adapter.getErrorMessage(-1));
        jsonObject.put("status", -1);
        jsonObject.put("error", jsonObject1);
        jsonObject.toString();
        if (callback != null)
          callback.onResult(this.array != null, this.device.feedid, jsonObject.toString());
      } catch (Throwable e1) {
        JdLog.logThrowable(e);
      }
    }
  }
}
