/*
 * Downloads one image in the background, saves the response body to the image cache file for its
 * cache key, and decodes that file at the target view's size. The bitmap is then shown in the
 * view, if it is still alive, and put into the shared ThumbnailsCache under the same key; any
 * failure yields null, so nothing is shown or cached.
 */
package com.weltetia.cloud.jbox.imagecache;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.weltetia.cloud.jbox.http.CommonHttpUtils;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.FileUtils;
import com.weltetia.cloud.jbox.utils.ImageUtil;
import com.weltetia.cloud.jbox.utils.NetUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoaderTask extends AsyncTask<String, Integer, Bitmap> {
    
    private static final String TAG = "ImageLoaderTask";

    private String url;

    /**
     * Held weakly so a pending download does not keep the view alive; each use re-checks get().
     */
    private WeakReference<ImageView> widgetRef = null;

    private String cacheKey = null;

    public ImageLoaderTask(String cacheKey, String url, WeakReference<ImageView> widgetRef) {
        this.cacheKey = cacheKey;
        this.widgetRef = widgetRef;
        this.url = url;
    }

    @Override
    protected synchronized Bitmap doInBackground(String... arg0) {
        HttpURLConnection connc = null;
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            JLog.d(TAG, "doInBackground() url= " + url);//获取url
            connc = NetUtils.openConncetion(new URL(url));
            if (connc != null) {

                connc.setConnectTimeout(30000);
                connc.setReadTimeout(30000);                
                // The cookie string is an app-wide static; when it is empty it is reloaded from
                // local storage before being sent with this request.
                if(TextUtils.isEmpty(CommonHttpUtils.cookies)){
                    CommonHttpUtils.cookies = CommonHttpUtils.getCookieFromLocal();                    
                }
                if (CommonHttpUtils.cookies != null) {
                    connc.setRequestProperty("Cookie", CommonHttpUtils.cookies);
                }
                
                connc.connect();
                int code = connc.getResponseCode();
                JLog.d(TAG, "doInBackground() code= " + code);//返回码
                is = connc.getInputStream();

                String savePath = FileUtils.getImageCachePath(cacheKey);
                JLog.d(TAG, "doInBackground() savePath= " + savePath);//保存的路劲
                // An older file at this path is removed first, so the file holds only this
                // response.
                if (FileUtils.isFileExist(savePath)) {
                    FileUtils.deleteFile(new File(savePath));
                }
                FileUtils.saveFileStream(savePath, is);

                // Decoding happens only while the view exists, sized to its current width and
                // height; otherwise the image stays on disk and null is returned.
                if ((widgetRef != null) && (null != widgetRef.get())) {
                    bitmap = ImageUtil.getBitmapFromFile(savePath, widgetRef.get().getWidth(),
                            widgetRef.get().getHeight());
                } else {
                    JLog.d(TAG, "widgetRef == null");
                }
            }
        } catch (Exception e) {
            JLog.d(TAG, "doInBackground() Exception ");
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            JLog.d(TAG, "doInBackground() OutOfMemoryError ");
            e.printStackTrace();
        } finally {        	
        	if (connc != null) {        		
        		connc.disconnect();
        	}
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return bitmap;
    }

    @Override
    protected synchronized void onPostExecute(Bitmap result) {
        if (result == null) {
            JLog.d(TAG, "onPostExecute() result is null ");
        } else {
            if ((widgetRef != null) && (null != widgetRef.get())) {
                widgetRef.get().setImageBitmap(result);
            }
            // Caching happens even if the view has gone by now.
            ThumbnailsCache.getInstance().put(cacheKey, result);
        }
    }
}
