/*
 * Handles the server's device-info response. On success it parses "result" and encrypts access
 * keys for products not in the whitelist. It then writes the rewritten response as Base64 to a
 * cache file and passes the result to LanDeviceUtil.loadScriptForResult. A non-"0" status, an HTTP
 * failure or any exception reports null to the listener.
 */
package com.jd.smart.utils;

import com.google.gson.Gson;
import com.jd.smart.JDApplication;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.config.AppState;
import android.util.Base64;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.circletask.Result;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

class DeviceResultCallback extends TextResponseHandler {
    final LanDeviceUtil util;
    final LanDeviceUtil.LoadCallback listener;
    /**
     * Middle part of the cache file name, between the user pin and the URL constant.
     */
    final String fileKey;

    DeviceResultCallback(LanDeviceUtil u, LanDeviceUtil.LoadCallback l, String k) {
        util = u;
        listener = l;
        fileKey = k;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          String response) {
        try {
            // handleApiResult may show the error toast or force re-login before returning false.
            boolean success = ApiResponseHandler.handleApiResult(JDApplication.getInstance(),response);
            if (success) {
                JSONObject json = new JSONObject(response);
                Gson gson = new Gson();
                Result result = gson.fromJson(json.optString("result"), Result.class);
                // Each sub-device in main_device gets the same key treatment as the top-level
                // device below.
                if (result.getMain_device()!=null && !result.getMain_device().isEmpty()){
                  for(int i=0;i<result.getMain_device().size();i++){
                      // Whitelisted products keep the key as received; all others store it
                      // encrypted by AesKeyUtil.
                      result.getMain_device().get(i).getDevice().setAccess_key(
                              AppState.productWhitelist.contains(result.getMain_device().get(i).getProduct().getProduct_uuid())?
                                      result.getMain_device().get(i).getDevice().getAccess_key()
                                      :AesKeyUtil.encrypt( result.getMain_device().get(i).getDevice().getAccess_key() )
                      );
                  }
                }
                // The top-level device and product are used without null checks. A missing one
                // throws, is caught below and gives the listener null.
                result.getDevice().setAccess_key(
                        AppState.productWhitelist.contains(result.getProduct().getProduct_uuid())?
                                result.getDevice().getAccess_key()
                                :AesKeyUtil.encrypt( result.getDevice().getAccess_key() )
                );

                // The result goes back in as a JSON string value, not a nested object, so readers
                // of the cache must parse it a second time.
                json.put("result", gson.toJson(result));
                String script = json.toString();
                result.getProduct().getScript_url();
                // The file name is the AES-encrypted form of pin_key_url, so each user and key
                // combination gets its own file under logDir.
                String cachedPlugin = util.userPin + "_"+fileKey+"_"+ ApiUrls.getStreamsAndH5InfoUrl;
                FileUtils2.writeFile(Base64.encodeToString(script.getBytes("UTF-8"), 0),
                        util.logDir.getAbsolutePath() + File.separator + AesKeyUtil.encrypt(cachedPlugin));
                util.loadScriptForResult(result,listener);
            }else{
                listener.onLoaded(null);
            }
        }catch (Exception e){
            JdLog.logThrowable(e);
            listener.onLoaded(null);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          String responseString, Throwable throwable) {
        listener.onLoaded(null);
    }
}
