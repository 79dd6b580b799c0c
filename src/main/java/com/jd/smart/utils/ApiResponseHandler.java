/*
 * Interprets the JSON envelope the server returns, which has a string "status" and an optional
 * "error" object holding "errorCode" and "errorInfo". Each public method parses the envelope the
 * same way and answers one question: did the call succeed (status "0"), what is the error text, or
 * what is the error code. All of them except isApiSuccessNoLogin call forceLogin when both status
 * and errorCode are "-4". Malformed JSON is printed and swallowed, so callers get false or an
 * empty string instead of an exception.
 */
package com.jd.smart.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.jd.smart.JDApplication;
import com.jd.smart.activity.LoginActivity;
import com.jd.smart.activity.SystemSettingActivity;
import com.jd.smart.log.JdLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponseHandler {

    /**
     * Returns true only when status is "0". Otherwise it shows a non-empty errorInfo as a short
     * toast. It calls Toast.makeText directly, so call it on a thread with a Looper, such as the
     * main thread.
     */
    public static boolean handleApiResult( final Context context,String data) {
        boolean success = false;
        String errorCode = "";
        String errorInfo ="";
        try {
            JdLog.logDefault("统一接口返回data:" + data);
            JSONObject jsonObject = new JSONObject(data);
            String status = jsonObject.optString("status");
            String error = jsonObject.optString("error");
            // optString gives "" for an absent key and the text "null" for a JSON null, so both
            // are skipped. An error value that is not a JSON object throws here and is caught
            // below, so even a status "0" response then yields false.
            if(!TextUtils.isEmpty(error)&&!error.equals("null")){
                JSONObject obj=new JSONObject(error);
                errorCode= obj.optString("errorCode");
                errorInfo = obj.optString("errorInfo");
            }
            // Re-login needs both values to be "-4". A status of "-4" with any other or missing
            // errorCode does not log the user out. Execution continues after forceLogin, so the
            // toast below can still appear.
            if(status.equals("-4")&&errorCode.equals("-4")){
                forceLogin(context);
            }
            if ("0".equals(status)) {
                success = true;
            } else {
                if(!errorInfo.equals("")&&!TextUtils.isEmpty(errorInfo)){
                    Toast.makeText(context, errorInfo, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Same parsing and forced re-login as handleApiResult, but no toast is shown. The error text
     * is read and discarded.
     */
    public static boolean isApiSuccess( final Context context,String data) {
        boolean success = false;
        String errorCode = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            String status = jsonObject.optString("status");
            String error = jsonObject.optString("error");
            if(!TextUtils.isEmpty(error)&&!error.equals("null")){
                JSONObject obj=new JSONObject(error);
                errorCode= obj.optString("errorCode");
                obj.optString("errorInfo");
            }
            if(status.equals("-4")&&errorCode.equals("-4")){
                forceLogin(context);
            }
            if ("0".equals(status)) {
                success = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Like isApiSuccess, except that a "-4"/"-4" response only returns false. It does not clear
     * the user or open the login screen.
     */
    public static boolean isApiSuccessNoLogin( final Context context,String data) {
        boolean success = false;
        String errorCode = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            String status = jsonObject.optString("status");
            String error = jsonObject.optString("error");
            if(!TextUtils.isEmpty(error)&&!error.equals("null")){
                JSONObject obj=new JSONObject(error);
                errorCode= obj.optString("errorCode");
                obj.optString("errorInfo");
            }
            if(status.equals("-4")&&errorCode.equals("-4")){
            }
            if ("0".equals(status)) {
                success = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Returns errorInfo, or "" when there is no error object or the JSON is malformed. It never
     * checks whether status was "0", but a "-4"/"-4" response still forces re-login.
     */
    public static String getApiErrorInfo( final Context context,String data) {
        String errorCode = "";
        String errorInfo ="";
        String status;
        String error;
        try {
            JdLog.logDefault("resutl="+data);
            final JSONObject jsonObject = new JSONObject(data);
            status = jsonObject.optString("status");
            error = jsonObject.optString("error");
            if(!TextUtils.isEmpty(error)&&!error.equals("null")){
                JSONObject obj=new JSONObject(error);
                errorCode= obj.optString("errorCode");
                errorInfo = obj.optString("errorInfo");
            }
            if(status.equals("-4")&&errorCode.equals("-4")){
                forceLogin(context);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorInfo;
    }

    /**
     * Returns errorCode, or "" under the same conditions as getApiErrorInfo. Status matters only
     * for the "-4" re-login check.
     */
    public static String getApiErrorCode( final Context context,String data) {
        String errorCode = "";
        String status;
        String error;
        try {
            final JSONObject jsonObject = new JSONObject(data);
            status = jsonObject.optString("status");
            error = jsonObject.optString("error");
            if(!TextUtils.isEmpty(error)&&!error.equals("null")){
                JSONObject obj=new JSONObject(error);
                errorCode= obj.optString("errorCode");
                obj.optString("errorInfo");
            }
            if(status.equals("-4")&&errorCode.equals("-4")){
                forceLogin(context);
            }
            "0".equals(status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorCode;
    }

    /**
     * Clears the stored user, starts LoginActivity and finishes the activity on top.
     * FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context, such as the application
     * instance that DeviceResultCallback passes in. FLAG_ACTIVITY_CLEAR_TOP removes activities
     * above an existing LoginActivity.
     */
    public static void forceLogin(Context context) {
        SystemSettingActivity.clearUserInfo(context);
        Intent i =new Intent( context,LoginActivity.class );
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity( i );
        // Prefers the stack manager's current activity and falls back to the application's
        // recorded one. If neither is set, nothing is finished.
        if(ActivityStackManager.getInstance().currentActivity()!=null){
            ActivityStackManager.getInstance().currentActivity().finish();
        }else if(JDApplication.currentActivity!=null){
            JDApplication.currentActivity.finish();
        }
    }


}
