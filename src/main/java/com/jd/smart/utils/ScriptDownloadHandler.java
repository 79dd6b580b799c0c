/*
 * Downloads a product script into the given file and hands the Result back through
 * LanDeviceUtil.LoadCallback, with the product's script_url set to the local file path on success
 * or to null on failure.
 */
package com.jd.smart.utils;

import com.jd.smart.http.FileAsyncHttpResponseHandler;
import com.jd.smart.model.dev.circletask.Result;

import java.io.File;

import org.apache.http.Header;

class ScriptDownloadHandler extends FileAsyncHttpResponseHandler {

  final Result result;
  final LanDeviceUtil.LoadCallback callback;

  ScriptDownloadHandler(LanDeviceUtil paramLanDeviceUtil,File file ,Result result, LanDeviceUtil.LoadCallback callback) {
    super(file);
    this.result = result;
    this.callback = callback;
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
    // Clearing script_url tells the receiver that no local script is available.
    result.getProduct().setScript_url(null);
    callback.onLoaded(result);
  }

  @Override
  public void onFinish() {
    super.onFinish();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  /**
   * The callback runs here only when the status is 200 and the file exists on disk; any other
   * success leaves it uncalled.
   */
  @Override
  public void onSuccess(int statusCode, Header[] headers, File file) {
    if (statusCode == 200 && file.exists()) {
      result.getProduct().setScript_url(file.getAbsolutePath());
      callback.onLoaded(result);
    }
  }
}
