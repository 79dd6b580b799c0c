/*
 * Coordinates storing device data locally and uploading it in batches. saveDeviceData stores one
 * JSON string via SaveDeviceTask. loadAndUpload runs LoadDeviceTask, which calls runUpload to post
 * an UploadRunnable to the handler. On a successful response UploadCallback starts
 * MarkUploadedTask, which deletes the sent rows by id.
 */
package com.jd.smart.utils;

import android.os.Handler;
import android.util.Pair;

import com.jd.smart.JDApplication;
import com.jd.smart.db.DeviceDao;
import com.jd.smart.db.LanDeviceStore;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;

/**
 * 局域网设备上传服务
 */
public class LanDeviceDataManager {
    /**
     * Created lazily on the first getInstance call.
     */
    private static LanDeviceDataManager instance;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that first
     * creates the manager.
     */
    private Handler handler = new Handler();

    DeviceDao database = new LanDeviceStore();
    /**
     * Serialises the database write in SaveDeviceTask with the read in LoadDeviceTask.
     */
    Object lock = new Object();

    private LanDeviceDataManager() {
    }

    public static LanDeviceDataManager getInstance() {
        if (instance == null) {
            instance = new LanDeviceDataManager();
        }

        return instance;
    }


    static class UploadCallback extends TextResponseHandler {

        /**
         * Pairs of database row id and stored JSON that went into this upload. Their ids are
         * deleted only after the server reports success.
         */
        private ArrayList<Pair<Integer, String>> devices;
        DeviceDao database;

        public UploadCallback(ArrayList<Pair<Integer, String>> d, DeviceDao db) {
            devices = d;
            database = db;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            JdLog.logDevError("LanDeviceDataUtil", "上传回调---" + responseString);

            boolean res = ApiResponseHandler.isApiSuccess(JDApplication.getInstance(), responseString);

            // On a non-"0" status the rows stay stored and are sent again on the next
            // loadAndUpload.
            if (res)
                new MarkUploadedTask(this).execute(devices);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            JdLog.logDevError("LanDeviceDataUtil", "上传失败" + "---" + responseString + ",throwable=" + throwable.getMessage());
        }
    }


    final void runUpload(JSONArray uploadData, ArrayList<Pair<Integer, String>> devices) {
        handler.post(new UploadRunnable(this, uploadData, devices));
    }


    public void saveDeviceData(String device) {
        new SaveDeviceTask(this, device).execute();
    }

    public void loadAndUpload() {
        new LoadDeviceTask(this).execute();
    }


}
