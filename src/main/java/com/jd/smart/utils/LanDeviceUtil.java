/*
 * Discovers and controls local-network devices through JSON commands passed to JDLink's CmdExec,
 * with a cloud HTTP request as fallback. Discovery merges each raw result into the shared
 * LanDeviceCache.devices list, counting misses and dropping devices missed twice or lacking a feed
 * id or LAN capability. Control reads the device detail cached on disk for the current user,
 * checks network, capability and any needed script, then runs a LAN command on the shared thread
 * pool or sends card parameters to the cloud. Details and scripts are files in the cache's logs
 * directory, named by encrypting their URL.
 */
package com.jd.smart.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jd.smart.JDApplication;
import com.jd.smart.config.ApiUrls;
import android.util.Base64;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.jdlink.JDLink;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.LanDevice;
import com.jd.smart.model.dev.circletask.Result;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 局域网设备相关操作（发现、控制）工具类
 */
public class LanDeviceUtil {

    private static final String TAG = "LanDeviceUtil";
    /**
     * Holds both downloaded scripts and cached device-detail responses; file names are
     * AesKeyUtil.encrypt of the source URL or cache key.
     */
    File logDir;
    String userPin;
    /**
     * listLock keeps discovery runs from interleaving on the shared list and cmdLock serializes
     * single-device discovery; as instance fields they only order calls made through the same
     * instance.
     */
    private final Object listLock = new Object();

    private final Object cmdLock = new Object();
    private Gson gson;


    public LanDeviceUtil(Context context) {
        logDir = new File(context.getCacheDir().getPath(), "logs");

        // Read once at construction, so cache keys built later use the user stored at that time;
        // empty when none is stored.
        userPin = PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", "");
        gson = new Gson();
    }

    void loadScriptForResult(final Result result, final LoadCallback callback) {
        String scriptUrl = result.getProduct().getScript_url();

        // An empty script URL ends here without a callback. A cached script rewrites script_url to
        // its local path and calls back at once on this thread; otherwise a download into that
        // file starts only when the network is up, and with no network the callback is not called.
        if (!TextUtils.isEmpty(scriptUrl)) {
            File script = new File(logDir, AesKeyUtil.encrypt(scriptUrl));

            if (!script.exists()) {
                if (NetworkUtils.isNetworkAvailable(JDApplication.getInstance())) {
                    HttpUtils.get(scriptUrl, null, new ScriptDownloadHandler(this, script, result, callback), false);
                }
            } else {
                result.getProduct().setScript_url(script.getAbsolutePath());

                callback.onLoaded(result);
            }
        }
    }

    /**
     * 加载缓存的设备详情，没有缓存或读取失败时返回null
     */
    private Result loadCachedResult(String feedId) {
        try {
            // The key joins the user pin, the feed id and the detail API URL, so each user and
            // device has its own file.
            String cacheUrl = userPin + "_" + feedId + "_" + ApiUrls.getStreamsAndH5InfoUrl;

            File cache = new File(logDir.getAbsolutePath() + File.separator + AesKeyUtil.encrypt(cacheUrl));
            //读取缓存的设备详情
            String responseString = null;
            if (cache.exists()) {
                responseString = FileUtils2.readStream(new FileInputStream(cache));
            }

            if (!TextUtils.isEmpty(responseString)) {
                //解码
                byte[] decodeBinary = Base64.decode(responseString.getBytes("UTF-8"), 0);
                JSONObject jsonObject;

                jsonObject = new JSONObject(new String(decodeBinary, "UTF-8"));
                String result = jsonObject.optString("result");
                return gson.fromJson(result, Result.class);

            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
        return null;
    }

    private void loadDeviceDetail(String feedId, final LoadCallback callback) {
        JdLog.logAndPersist(TAG, feedId + " load DeviceDetail ");
        Map<String, Object> params = new HashMap<>();
        // The API takes feed_id as a number; a non-numeric feedId throws NumberFormatException
        // before any request.
        params.put("feed_id", Long.parseLong(feedId));
        HttpUtils.get(ApiUrls.getStreamsAndH5InfoUrl, HttpUtils.toParams(params), new DeviceResultCallback(this, callback, feedId));
    }

    /**
     * 单个设备发现，返回底层库结果中的code，设备不在缓存中时返回-1
     */
    public int sendDeviceCmd(String feedId) throws Throwable {
        // Only devices already found by discovery can be targeted; without one the library is not
        // called and -1 is returned.
        LanDevice lanDevice = LanDeviceCache.findConnectedDevice(feedId);  //从缓存中读取数据
        JSONObject jsCmd = new JSONObject();
        jsCmd.put("cmd", 7);
        if (lanDevice != null) {
            jsCmd.put("device", lanDevice.bean2Json());
            String cmdParam = jsCmd.toString();
            synchronized (cmdLock) {
                JdLog.logAndPersist(TAG, "-----------单个设备开始发现:" + feedId + "-----------------");
                JdLog.logAndPersist(TAG, "cmdParam = " + cmdParam);
                // Command 7 with the device's JSON runs under cmdLock; a reply without code gives
                // -1, and a reply that is not JSON throws.
                String res = JDLink.getInstance().CmdExec(cmdParam);
                JdLog.logAndPersist(TAG, "-----------单个设备发现结束:" + feedId + "-----------------");
                JdLog.logAndPersist(TAG, "res = " + res);
                JSONObject jsonObject = new JSONObject(res);
                return jsonObject.optInt("code", -1);
            }
        }
        return -1;
    }


    /**
     * 发现局域网内设备
     */
    public void discoverDevices() throws Throwable {
        synchronized (listLock) {
            JdLog.logAndPersist(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<本次发现开始");
            //底层发现局域网内设备
            String res;
            long startTime = System.currentTimeMillis();
            // Command 2 asks the library to scan the network; the call is made before the network
            // check, and its reply is expected to hold a "device" array.
            res = JDLink.getInstance().CmdExec("{\"cmd\":2}"); //底层发现局域网内设备
            long endTime = System.currentTimeMillis();
            JdLog.logAndPersist(TAG, "底层库设备发现耗时=" + (endTime - startTime) + "ms");
            JdLog.logAndPersist(TAG, "底层库设备发现原始结果数据：" + res);
            try {
                // Without a network the whole cache is emptied and set to null, so callers see no
                // LAN devices.
                if (!NetworkUtils.isNetworkAvailable()) { //无网络则清空设备缓存
                    if (LanDeviceCache.devices != null) {
                        LanDeviceCache.devices.clear();
                    }
                    LanDeviceCache.devices = null;
                    return;
                }
                JSONObject deviceJson = new JSONObject(res);
                JSONArray resultJsonArray = deviceJson.optJSONArray("device");
                ArrayList<LanDevice> lanDevices = new Gson().fromJson(resultJsonArray.toString(), new LanDeviceListToken(this).getType());//将Array转换成对象。
                JdLog.logAndPersist(TAG, "原始数据中发现总个数" + lanDevices.size());
                if (LanDeviceCache.devices == null) {
                    LanDeviceCache.devices = new ArrayList<>();
                }
                if (lanDevices == null) {
                    lanDevices = new ArrayList<>();
                }
                // Attaches each raw JSON entry to the parsed device at the same index, relying on
                // Gson keeping array order.
                for (int i = 0; i < lanDevices.size(); i++) {
                    JSONObject obj = resultJsonArray.optJSONObject(i);
                    LanDevice lanDevice = lanDevices.get(i);
                    lanDevice.allData = obj;
                }
                //判断缓存中的设备是否存在于原始数据中
                //存在，则赋值
                //不存在，则flag_valid减1
                for (int i = 0; i < LanDeviceCache.devices.size(); i++) {
                    LanDevice mGateWayBean = LanDeviceCache.devices.get(i);
                    // Matches cached and fresh entries with LanDevice.equals through indexOf. A
                    // match is replaced by the fresh object; a miss decrements flag_valid, so the
                    // entry is logged at -1 and removed by the filter below once it is -2 or
                    // lower.
                    int index = lanDevices.indexOf(mGateWayBean);
                    LanDevice eachLanDevice;
                    if (index == -1) {  //在原始数据中没找到
                        mGateWayBean.flag_valid--;
                        if (mGateWayBean.flag_valid == -1) {
                            JdLog.logAndPersist(TAG, "一次不在线的设备--->" + mGateWayBean.allData);
                        }
                    } else {
                        eachLanDevice = lanDevices.get(index); //找到的话，下层库更新数据
                        LanDeviceCache.devices.set(i, eachLanDevice);
                    }
                }
                for (int i = 0; i < lanDevices.size(); i++) {
                    LanDevice multiDevice = lanDevices.get(i);
                    // Fresh devices with no equal entry in the cache are appended, so the list now
                    // holds unmatched old entries plus every fresh device.
                    int index = LanDeviceCache.devices.indexOf(multiDevice);
                    if (index == -1) {
                        LanDeviceCache.devices.add(multiDevice);  //原来不存在的添加到数组
                        JdLog.logAndPersist(TAG, "发现新设备--->" + multiDevice.allData);
                    }
                }
                Iterator<LanDevice> iterator = LanDeviceCache.devices.iterator();
                //筛选
                //1.feedid无效或lancon不大于0的不显示
                //2.flag_valid不大于-2（连续两次未发现）的不显示
                while (iterator.hasNext()) {
                    // Keeps an entry only if feedid is neither "0" nor empty, lancon is positive
                    // and flag_valid is above -2; others are removed through the iterator, which
                    // avoids ConcurrentModificationException.
                    LanDevice element = iterator.next();
                    if (!"0".equals(element.feedid) && !"".equals(element.feedid) && element.lancon > 0 &&
                            element.flag_valid > -2) {
                    } else {
                        if(element.flag_valid <=-2){
                            JdLog.logAndPersist(TAG, "连续两次设备发现都未发现的设备条目--->" + element.allData);
                        }

                        iterator.remove();
                        continue;
                    }
                    JdLog.logAndPersist(TAG, "局域网在线的设备条目枚举--->" + element.allData);
                }
                JdLog.logAndPersist(TAG, "局域网在线设备总数 "+LanDeviceCache.devices.size());
            } catch (JSONException e) {
                // Only JSON errors are caught; the cache keeps whatever state it reached before
                // the error.
                JdLog.logThrowable(e);
            }
            JdLog.logAndPersist(TAG, "本次发现结束>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\r\n\r\n\r\n\r\n\r\n\r\n\r\n");
        }
    }

    /**
     * 局域网设备控制，不带命令串
     */
    public void controlDevice(final LanDevice lanDevice, final ControlCallback callBack) {
        controlDevice(lanDevice, null, null, callBack);
    }

    /**
     * 局域网设备控制
     * @param lanDevice 待执行命令目标设备
     * @param lanCmd    待执行命令串(和设备相关)
     * @param snapShot  设备状态快照，仅在有脚本时传递
     * @param callBack  局域网设备执行结果回调
     */
    public void controlDevice(final LanDevice lanDevice, JSONArray lanCmd, JSONArray snapShot, final ControlCallback callBack) {
        JSONObject jsCmd = new JSONObject();
        try {
            JSONObject jsData = new JSONObject();
            int cmd;
            // Command 4, used when no command array is given, sets values; command 5 carries
            // streams. Both always get the device JSON and script path.
            if (lanCmd == null) { //设值
                cmd = 4;
            } else { //操作
                cmd = 5;
            }
            jsCmd.put("cmd", cmd); //设值 ，操作
            jsCmd.put("device", lanDevice.bean2Json());

            jsCmd.put("script",  lanDevice.scriptPath);
            // A sub-device whose parent key differs from its own sends the parent key as localkey
            // and its own as sublocalkey; otherwise its own key is the localkey.
            if (lanDevice.parentLocalKey != null && !lanDevice.parentLocalKey.equals(lanDevice.accesskey)) {  ///--传父设备key
                jsCmd.put("localkey", lanDevice.parentLocalKey);   //父设备key
                jsCmd.put("sublocalkey", lanDevice.accesskey);    //子设备key
            } else {
                jsCmd.put("localkey", lanDevice.accesskey);
            }
            if (lanCmd != null) {
                jsData.put("streams", lanCmd);
                // The snapshot goes with the streams only when the device has a script path; for
                // command 4 data stays an empty object.
                if (!TextUtils.isEmpty(lanDevice.scriptPath)) { //锁定json状态传递
                    jsData.put("snapshot", snapShot);
                }
            }

            jsCmd.put("data", jsData);  // streams snapshot
            // Android's org.json writes slashes as \/; the regex matches a backslash before a
            // slash, turning a\/b into a/b. The task goes to the cached thread pool, not the
            // serial executor, so controls may run concurrently; a JSONException is logged and no
            // callback fires.
            new CmdExecTask(this, lanCmd, callBack, lanDevice).executeOnExecutor(
                    AsyncTaskCompat.threadPool, jsCmd.toString().replaceAll("\\\\/", "/"));
        } catch (JSONException e) {
            JdLog.logThrowable(e);
        }
    }

    /**
     * 获得设备详情，优先使用缓存
     */
    public void loadDevice(String feedId, LoadCallback callback) {
        // A cached detail goes on to script loading; without one the detail is fetched from the
        // server.
        Result result = loadCachedResult(feedId);

        JdLog.logAndPersist(TAG, feedId + " load cache " + (result != null));
        if (result != null) {
            loadScriptForResult(result, callback);
        } else {
            loadDeviceDetail(feedId, callback);
        }

    }

    public void handleControl(JSONObject jsonObject, final ControlCallback callBack) {
        boolean canLanControl = true;
        final String feedId = jsonObject.optString("feedId");
        Result result = loadCachedResult(feedId);
        LanDevice lanDevice = LanDeviceCache.findConnectedDevice(feedId);
        // LAN control needs the device in the discovery cache, isLan true, a cached detail, a
        // network and product lancon above 0. Devices with trantype above 0 also need their script
        // file already downloaded under the name loadScriptForResult uses, and its path is stored
        // on the device.
        if (lanDevice != null && jsonObject.optBoolean("isLan", false) && result != null && NetworkUtils.isNetworkAvailable() &&
                result.getProduct().getLancon() > 0) {
            if (lanDevice.trantype > 0) {
                String scriptUrl = result.getProduct().getScript_url();
                if (TextUtils.isEmpty(scriptUrl)) {
                    canLanControl = false;
                } else {
                    File script = new File(logDir, AesKeyUtil.encrypt(scriptUrl));
                    if (!script.exists()) {
                        canLanControl = false;
                    } else {
                        lanDevice.scriptPath = script.getAbsolutePath();
                    }
                }
            }
        } else {
            canLanControl = false;
        }

        JSONObject controlAttrs = jsonObject.optJSONObject("commands");
        // lanCmd and snapShot may be null, and a null lanCmd makes controlDevice send command 4.
        JSONArray lanCmd = controlAttrs.optJSONArray("lanCmd");
        JSONArray snapShot = controlAttrs.optJSONArray("snapShot");
        JSONObject cloudJson = controlAttrs.optJSONObject("cardParam");

        if (canLanControl) {
            // Keys come from the cached detail; the first main device's key, when present, becomes
            // the parent key for sub-device control.
            lanDevice.accesskey = result.getDevice().getAccess_key();
            if (result.getMain_device() != null && result.getMain_device().size() > 0 &&
                    result.getMain_device().get(0).getDevice().getAccess_key() != null) {
                lanDevice.parentLocalKey = result.getMain_device().get(0).getDevice().getAccess_key();
            }
            this.controlDevice(lanDevice, lanCmd, snapShot, callBack);
        } else {
            Map<String, Object> params = new HashMap<>();
            // The cloud request carries the card fields from cardParam, and ControlResponseHandler
            // gets the callback and feed id for the reply.
            params.put("cardId", cloudJson.optInt("cardId"));
            params.put("cardType", cloudJson.optInt("cardType"));
            params.put("relativeId", cloudJson.optString("relativeId"));
            params.put("command", cloudJson.optString("command"));

            String url = "https://gateway.example/c/service/controlCard";

            HttpUtils.get(url, HttpUtils.toParams(params), new ControlResponseHandler(this, callBack, feedId));
        }
    }


    public static interface LoadCallback {
        void onLoaded(Result result);
    }

    public static interface ControlCallback {
        void onResult(String responseString, String feedId);

        void onResult(boolean isLan, String responseString, String feedId);
    }

}
