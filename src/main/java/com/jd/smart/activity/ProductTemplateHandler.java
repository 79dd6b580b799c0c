package com.jd.smart.activity;

import android.text.TextUtils;

import com.jd.smart.dynamiclayout.util.DynamicLayoutManager;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.FileUtils2;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.File;

/**
 * 产品模板取到后存入模板缓存（文件名为fileName），并预先加载模板里的头图。
 */
class ProductTemplateHandler extends TextResponseHandler {
    final DeviceDataEditActivity activity;
    final String fileName;

    ProductTemplateHandler(DeviceDataEditActivity activity, String fileName) {
        this.activity = activity;
        this.fileName = fileName;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        if (!ApiResponseHandler.isApiSuccess(activity, response)) {
            return;
        }
        try {
            String xml = new JSONObject(response).optString("result");
            FileUtils2.writeFile(xml, new File(DynamicLayoutManager.getCacheDir(activity), fileName).getAbsolutePath());
            String headImage = ModelDetailActivity.parseHeadImage(xml);
            if (!TextUtils.isEmpty(headImage)) {
                ImageLoader.getInstance().loadImage(headImage, null);
            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
    }
}
