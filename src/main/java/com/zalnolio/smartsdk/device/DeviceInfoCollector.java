/*
 * Gathers hardware, storage, camera, network and telephony facts into one JSON object, plus an
 * optional user_data object built from a caller's map. The result is kept as a string in a
 * process-wide singleton. collect must succeed before getDeviceJson returns anything but null, and
 * SignalingClient.sendDeviceInfo reads that string. An exception during collection is logged and
 * leaves the previous string in place, so a failed first call leaves it null.
 */
package com.zalnolio.smartsdk.device;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.graphics.Point;

import com.zalnolio.smartsdk.camera.CameraHelper;
import com.zalnolio.smartsdk.utils.CpuInfo;
import com.zalnolio.smartsdk.utils.DeviceInfo;
import com.zalnolio.smartsdk.utils.MemoryInfoUtils;
import com.zalnolio.smartsdk.utils.NetworkUtils;
import com.zalnolio.smartsdk.utils.SdkLog;
import com.zalnolio.smartsdk.utils.StorageUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Collects the device information into a json string.
 */
@SuppressLint("NewApi")
public class DeviceInfoCollector {
    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private DeviceInfoCollector() {
    }

    /**
     * Set only at the end of a successful collect, and null before that.
     */
    private String deviceJson;

    /**
     * the single instance.
     */
    private static DeviceInfoCollector instance = null;

    /**
     * Lazily creates the instance inside a class-level lock, so concurrent first calls share one
     * object.
     */
    public static DeviceInfoCollector getInstance() {
        synchronized (DeviceInfoCollector.class) {
            if (instance == null) {
                instance = new DeviceInfoCollector();
            }
            return instance;
        }
    }


    /**
     * read the device information and the user data into a json string.
     */
    public void collect(Context context, Map<String, String> map) {

        // read the device information.
        if (context != null) {
            // One try block covers every lookup, so a failure in any helper abandons the whole
            // object instead of storing a partial one.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("manufacturer", DeviceInfo.getManufacturer()); // manufacturer
                jsonObject.put("model", DeviceInfo.getModel()); // device model
                jsonObject.put("android", DeviceInfo.getOsVersion()); // android version
                Point screenSize = DeviceInfo.getScreenSize(context);
                jsonObject.put("screen_width", screenSize.x);
                jsonObject.put("screen_height", screenSize.y);
                jsonObject.put("screen_size", DeviceInfo.getScreenInches(context));

                jsonObject.put("device_id", NetworkUtils.getDeviceId(context));
                jsonObject.put("cpu", CpuInfo.getHardware()); // cpu hardware model
                jsonObject.put("cpu_cores", CpuInfo.getCpuCount()); // cpu cores

                jsonObject.put("cpu_min", CpuInfo.getMinCpuFreq()); // The lowest frequency
                jsonObject.put("cpu_max", CpuInfo.getMaxCpuFreq()); // The highest frequency
                jsonObject.put("ram_total", MemoryInfoUtils.getTotalMemory(context));// RAM total
                jsonObject.put("ram_available", MemoryInfoUtils.getAvailableMemory(context)); // RAM available
                jsonObject.put("system_total", StorageUtil.getInternalTotalSize(context)); // system storage total
                jsonObject.put("system_available", StorageUtil.getAvailableDataSize(context)); // system storage available

                // total/available pairs: internal storage first, then the SD card if there is one.
                long[] romInfoArray = StorageUtil.getExternalStorageSizes(context);

                // need to check whether there is internal and external storage.
                if (romInfoArray != null && romInfoArray.length > 0) {

                    // The array holds total/available pairs, so two entries mean internal storage
                    // only and four mean internal storage plus an SD card. For example, length 4
                    // gives storageCount 2, and the sd_ keys are written from entries 2 and 3.
                    int storageCount = romInfoArray.length / 2;

                    // storage_list = 1, no external storage(SD card)
                    long externalTotalRom = 0, externalAvailRom = 0;

                    // this is internal storage
                    long innerTotalRom = romInfoArray[0], innerAvailRom = romInfoArray[1];

                    jsonObject.put("internal_sd_total", innerTotalRom);
                    jsonObject.put("internal_sd_available", innerAvailRom);

                    // storage_list = 2, there is external storage(SD card)
                    if (storageCount != 1) {
                        externalTotalRom = romInfoArray[2];
                        externalAvailRom = romInfoArray[3];
                        jsonObject.put("sd_total", externalTotalRom);
                        jsonObject.put("sd_available", externalAvailRom);
                    }
                }

                int[] fcpictureSize;
                int[] bcpictureSize;

                // getCameraDisabled(null) checks across all device admins. When cameras are
                // disabled, CameraHelper is not queried at all.
                DevicePolicyManager dpm =
                        (DevicePolicyManager) context
                        .getSystemService(Context.DEVICE_POLICY_SERVICE);

                boolean isdisable = dpm.getCameraDisabled(null);
                if (isdisable){
                    // A new int[2] holds {0, 0}, so a disabled camera reports width and height 0.
                    fcpictureSize = new int[2];
                } else {
                    fcpictureSize = CameraHelper.getFrontCameraPictureSize();
                }
                jsonObject.put("front_camera_width", fcpictureSize[0]);
                jsonObject.put("front_camera_height", fcpictureSize[1]);

                if (isdisable){
                    bcpictureSize = new int[2];
                } else {
                    bcpictureSize = CameraHelper.getBackCameraPictureSize();
                }

                jsonObject.put("back_camera_width", bcpictureSize[0]);
                jsonObject.put("back_camera_height", bcpictureSize[1]);
                SdkLog.debug("back-camera " + bcpictureSize[0] + bcpictureSize[1]);

                jsonObject.put("communication_mode", NetworkUtils.getPhoneType(context)); // communication mode
                jsonObject.put("network_type", NetworkUtils.getNetworkType(context)); // network type
                jsonObject.put("operator_info", NetworkUtils.getSimOperatorName(context)); // operator
                jsonObject.put("phone_number", NetworkUtils.getPhoneNumber(context));

                SdkLog.debug("read dev info done phoneNumber = " + NetworkUtils.getPhoneNumber(context));

                jsonObject.put("system_version", DeviceInfo.getDisplayVersion()); // system version
                // add user custom information.
                if (map != null && map.size() > 0) {

                    JSONObject userData = new JSONObject();

                    for (Map.Entry<String, String> entry : map.entrySet()) {

                        if (entry != null) {
                            userData.put(entry.getKey(), entry.getValue());
                        }
                    }
                    jsonObject.put("user_data", userData);

                }

                // Written last, so an exception anywhere above leaves the previous value
                // untouched.
                deviceJson = jsonObject.toString();

                SdkLog.debug("read dev info done mDeviceJsonMsg = " + deviceJson);

            } catch (Exception e) {
                e.printStackTrace();
                SdkLog.error("readDeviceInfo exception = " + e.toString());
            }
        } else {
            SdkLog.error("Context is null");
        }

    }

    /**
     * Returns the result of the last successful collect, or null if none has finished.
     */
    public String getDeviceJson() {
        return deviceJson;
    }
}
