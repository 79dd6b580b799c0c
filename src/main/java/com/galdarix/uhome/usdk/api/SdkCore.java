/*
 * Process-wide singleton that launches and connects to an external server executable kept in the
 * app's files directory. Each request is wrapped in an SdkEvent tagged with a numeric type and
 * sent over EventChannel, and the resulting packet goes to the Dispatcher for checking.
 * fireStartSdkEvent must succeed first; the started flag then gates sendEvent, fireEvent and
 * sendSyncEvent, which return null while it is false. Device data is republished to listeners
 * through the notify methods on DeviceNotifier. stopSdk and onServerException clear the flag and
 * close the dispatcher.
 */
package com.galdarix.uhome.usdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.text.TextUtils;

import com.galdarix.uhome.core.queue.packet.OutgoingPacket;
import com.galdarix.uhome.core.queue.packet.ResponsePacket;
import com.galdarix.uhome.usdk.dispatch.DefaultDispatcher;
import com.galdarix.uhome.usdk.dispatch.Dispatcher;
import com.galdarix.uhome.usdk.event.SdkEvent;
import com.galdarix.uhome.usdk.log.EventChannel;
import com.galdarix.uhome.usdk.log.Logger2;
import com.galdarix.uhome.usdk.log.SdkUtils;
import com.galdarix.uhome.usdk.model.DeviceRequest;
import com.galdarix.uhome.usdk.model.DeviceStatusInfo;
import com.galdarix.uhome.usdk.model.LogConfig;
import com.galdarix.uhome.usdk.model.NetworkState;
import com.galdarix.uhome.usdk.model.StartInfo;
import com.galdarix.uhome.usdk.model.SubDeviceInfo;
import com.galdarix.uhome.usdk.msg.DeviceAlarmMessage;
import com.galdarix.uhome.usdk.msg.DeviceAttrMessage;
import com.galdarix.uhome.usdk.msg.DeviceCmdAckMessage;
import com.galdarix.uhome.usdk.msg.DeviceListMessage;
import com.galdarix.uhome.usdk.msg.DeviceOnlineMessage;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SdkCore {

    /**
     * Created eagerly at class load. With the constructor private, getInstance is the only way to
     * reach it.
     */
    private static SdkCore instance = new SdkCore();

    /**
     * Set by fireStartSdkEvent and nulled by stopSdk. It is needed while set so the network
     * receiver can be unregistered.
     */
    Context context;

    /**
     * Guards the send methods. This class sets it true only through setStarted. stopSdk and
     * onServerException clear it.
     */
    AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Holds one pending log text. setLogBuffer replaces it, and flushLogBuffer forwards it without
     * clearing it.
     */
    private StringBuffer logBuffer = new StringBuffer();
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Owns the connection to the server. It is closed to force a reconnect, and every result
     * packet is handed to its check methods.
     */
    private Dispatcher dispatcher = new DefaultDispatcher();

    /**
     * Passed to dispatcher.connect on each connection attempt, with a back-reference to this core.
     */
    private BizReceiveListener connectCallback = new BizReceiveListener(this);

    /**
     * Non-null only between registerNetworkReceiver and the first unregisterNetworkReceiver that
     * finds a context.
     */
    private SystemEventReceiver networkReceiver;

    /**
     * Receives the push events built by the notify methods. Those events never reach the server.
     */
    DeviceNotifier eventBus = DeviceNotifier.getInstance();

    EventChannel eventChannel = EventChannel.getInstance();

    private SdkCore() {

    }

    protected static SdkCore getInstance() {
        return instance;
    }

    /**
     * Every event posted here is routed as a server exception, whatever its source holds;
     * onServerException is its only caller.
     */
    private void postEvent(SdkEvent event) {
        eventBus.notifyServerException(event);
    }

    /**
     * Returns the name of the first file in the files directory whose name contains "uSDKServer",
     * or "" when there is none. When several match, File.listFiles order decides, and that order
     * is unspecified.
     */
    private String findServerFileName(Context context) {
        String fileName = "";
        File dir = context.getFilesDir();
        // The empty default lets the loop run zero times when getFilesDir returns null.
        File[] files = new File[0];
        if (dir != null) {
            files = dir.listFiles();
        }
        for (File file : files) {
            if (file.getName().contains("uSDKServer")) {
                fileName = file.getName();
                break;
            }
        }
        return fileName;
    }

    /**
     * 处理uSDKServer推上来的设备状态
     *
     * @param event 设备状态数据事件
     */
    private void handleDeviceStatus(SdkEvent event) {
        Logger2.debug("handleDeviceStatus begin");
        // The event source must be a DeviceStatusInfo; any other type throws ClassCastException at
        // this cast.
        DeviceStatusInfo deviceStatus = (DeviceStatusInfo) event.getSource();
        uSDKDevice temp = DeviceManager.getInstance().getDevice(deviceStatus.getDeviceMac());
        // Nothing is notified when DeviceManager does not know the MAC or the status list is null
        // or empty.
        if (temp == null || deviceStatus == null || deviceStatus.getStatusList() == null
                || deviceStatus.getStatusList().size() == 0) {
            Logger2.warn("push dev status(could be alarm) fail,because device is " + temp
                    + ", or status is empty!");
            return;
        }
        uSDKDevice device = temp;

        ArrayList<uSDKQuickProperty> attributeList = deviceStatus.getStatusList();
        // Four paths: alarm or plain status, each split into per-sub-device handling for complex
        // devices or whole-device handling otherwise.
        if (deviceStatus.isAlarm()) {
            if (deviceStatus.isComplexDevice()) {
                if (deviceStatus.getSubDeviceList() != null && deviceStatus.getSubDeviceList().size() > 0) {
                    for (SubDeviceInfo subDevice : deviceStatus.getSubDeviceList()) {
                        // Sub-devices are looked up by idPrefix plus id. One that is missing is
                        // created under the parent device and registered with DeviceManager before
                        // use.
                        uSDKComplexDevice subDev = DeviceManager.getInstance()
                                .getComplexDevice(deviceStatus.getDeviceMac(), subDevice.idPrefix + subDevice.id);
                        ArrayList<uSDKComplexDevice> tempDeviceList = new ArrayList<uSDKComplexDevice>();
                        if (subDev == null) {
                            Logger2.debug("child deviceList is not has this id = " + subDevice.id
                                    + " device, so create it!");
                            subDev = new uSDKComplexDevice(subDevice, device);
                            tempDeviceList.add(subDev);
                            DeviceManager.getInstance().addComplexDevices(deviceStatus.getDeviceMac(),
                                    tempDeviceList);
                        }
                        // A sub-device that is not yet READY is marked READY and announced with an
                        // online event plus a one-entry list-change map keyed by the parent MAC.
                        // This happens before its alarms or attributes go out. Example: a new
                        // sub-device yields events typed 73, then 82, then 80 here.
                        if (subDev.getStatus() != uSDKDeviceStatusConst.STATUS_READY) {
                            DeviceManager.getInstance().updateSubDeviceStatus(deviceStatus.getDeviceMac(),
                                    subDevice.id, uSDKDeviceStatusConst.STATUS_READY);
                            notifyDeviceOnline(subDev, 2, uSDKDeviceStatusConst.STATUS_READY);
                            ArrayList<uSDKComplexDevice> tempList = new ArrayList<uSDKComplexDevice>();
                            // The list entry is re-read from DeviceManager after the status update
                            // rather than taken from subDev.
                            tempList.add(DeviceManager.getInstance().getComplexDevice(deviceStatus.getDeviceMac(),
                                    subDevice.idPrefix + subDevice.id));
                            HashMap<String, ArrayList<uSDKComplexDevice>> tempDeviceMap = new HashMap<String, ArrayList<uSDKComplexDevice>>();
                            tempDeviceMap.put(deviceStatus.getDeviceMac(), tempList);
                            notifySubDevListChange(tempDeviceMap);
                        }
                        // Every sub-device in the message derives its alarm list from the same
                        // full attribute list of the parent packet.
                        subDev.setAlarmListFromAttrList(attributeList);
                        notifyDeviceAlarm(subDev, 2, subDev.getAlarmList());
                    }
                }
            } else {
                device.setAlarmListFromAttrList(attributeList);
                // A plain device's alarms go out through notifyDeviceAttrList, not through the
                // sub-device alarm message.
                notifyDeviceAttrList(device.getDeviceMac(), device.getAlarmList());
            }
        } else {
            if (deviceStatus.isComplexDevice()) {
                if (deviceStatus.getSubDeviceList() != null && deviceStatus.getSubDeviceList().size() > 0) {
                    for (SubDeviceInfo subDevice : deviceStatus.getSubDeviceList()) {
                        uSDKComplexDevice subDev = DeviceManager.getInstance()
                                .getComplexDevice(deviceStatus.getDeviceMac(), subDevice.idPrefix + subDevice.id);
                        ArrayList<uSDKComplexDevice> tempDeviceList = new ArrayList<uSDKComplexDevice>();
                        if (subDev == null) {
                            Logger2.debug("child deviceList is not has this id = " + subDevice.id
                                    + " device, so create it!");
                            subDev = new uSDKComplexDevice(subDevice, device);
                            tempDeviceList.add(subDev);
                            DeviceManager.getInstance().addComplexDevices(deviceStatus.getDeviceMac(),
                                    tempDeviceList);
                        }
                        if (subDev.getStatus() != uSDKDeviceStatusConst.STATUS_READY) {
                            DeviceManager.getInstance().updateSubDeviceStatus(deviceStatus.getDeviceMac(),
                                    subDevice.id, uSDKDeviceStatusConst.STATUS_READY);
                            notifyDeviceOnline(subDev, 2, uSDKDeviceStatusConst.STATUS_READY);
                            ArrayList<uSDKComplexDevice> tempList = new ArrayList<uSDKComplexDevice>();
                            tempList.add(DeviceManager.getInstance().getComplexDevice(deviceStatus.getDeviceMac(),
                                    subDevice.idPrefix + subDevice.id));
                            HashMap<String, ArrayList<uSDKComplexDevice>> tempDeviceMap = new HashMap<String, ArrayList<uSDKComplexDevice>>();
                            tempDeviceMap.put(deviceStatus.getDeviceMac(), tempList);
                            notifySubDevListChange(tempDeviceMap);
                        }

                        // The map is passed in empty. It is sent as the changed set only when
                        // compareAttrMap returns true, so an unchanged push produces no event.
                        HashMap<String, uSDKQuickProperty> map = new HashMap<String, uSDKQuickProperty>();
                        boolean changed = subDev.compareAttrMap(attributeList, map);
                        if (changed) {
                            notifyDeviceAttrChange(map, subDev);
                        }
                    }
                }
            } else {
                HashMap<String, uSDKQuickProperty> map = new HashMap<String, uSDKQuickProperty>();
                boolean changed = device.compareAttrMap(attributeList, map);
                Logger2.debug(device.getDeviceMac() + " status change is " + changed);
                if (changed) {
                    // Nests the changed map under the device MAC to fit the map-of-maps shape that
                    // notifyStatusChange publishes.
                    HashMap<String, HashMap<String, uSDKQuickProperty>> tempMap = new HashMap<String, HashMap<String, uSDKQuickProperty>>();
                    tempMap.put(device.getDeviceMac(), map);
                    notifyStatusChange(tempMap);
                }
            }

        }
    }

    /**
     * Launches <filesDir>/uSDKServer_<jar version> with "-d <filesDir>/" and "-v <17 characters of
     * the SDK version>". Example: with jar version V, the executable is files/uSDKServer_V.
     */
    private void startServerProcess(Context context) {
        String filesDirPath = context.getFilesDir().getPath();
        String exePath = filesDirPath + "/uSDKServer_" + SdkManager.getInstance().getJarVersion();
        String dataPath = filesDirPath + "/";

        Logger2.info("Run into startuSDKServer " + exePath);

        // The SDK version must have at least 18 characters; this keeps the 17 characters that
        // follow the first. It runs outside the try block.
        String sdkVer = SdkManager.getInstance().getSdkVersion().substring(1, 18);

        try {
            // chmod runs first so the file can execute. Neither exec call waits for its process to
            // finish.
            Runtime.getRuntime().exec("chmod 777 " + exePath);
            Runtime.getRuntime().exec(exePath + " -d " + dataPath + " -v " + sdkVer, null, null);

            Logger2.info("exec " + exePath + " success!");

            // The pause gives the launched process time before the caller tries to connect.
            Thread.sleep(500);
        } catch (Exception e) {
            // Any exception, including one from chmod, leads to one retry of the launch after 500
            // ms, without chmod. A second failure is only logged, so callers find out only when
            // connecting fails.
            Logger2.error("exec " + exePath + " catch exception :" + SdkUtils.getStackTrace(e));
            try {
                Thread.sleep(500);
                Runtime.getRuntime().exec(exePath + " -d " + dataPath + " -v " + sdkVer, null, null);

                Thread.sleep(100);
            } catch (Exception e2) {
                Logger2.error(
                        "try exec " + exePath + " again, catch exception :" + SdkUtils.getStackTrace(e2));
            }
        }
    }

    /**
     * Makes up to three connect attempts. After each failure the dispatcher is closed before the
     * next try. Example: three failures mean three closes and two 100 ms sleeps, about 200 ms of
     * waiting.
     */
    private boolean tryConnect() {
        boolean hasConnected = false;
        // 循环3次, 看server是否已启动
        for (int i = 0; i < 3; i++) {
            hasConnected = connectToServer();
            if (hasConnected) {
                break;
            }

            try {
                restartDispatcher();

                // No sleep follows the third attempt because no further attempt comes.
                if (i < 2) {
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                Logger2.error("tryConnectWork catch exception:" + SdkUtils.getStackTrace(e));
            }
        }
        return hasConnected;
    }

    // /<summary>
    // 发送事件
    // /</summary>
    // /<param name="SdkEvent">要发送的事件</param>
    // /<returns>SDK未启动时为空</returns>
    protected ResponsePacket sendEvent(SdkEvent event) {
        if (!started.get()) {
            Logger2.warn("must start sdk before fire event!");
            return null;
        }

        return this.eventChannel.send(event);
    }

    // /<summary>
    // 发送事件, 支持设置SN和PUSH
    // /</summary>
    // /<param name="SdkEvent">要发送的事件</param>
    // /<param name="IsPushEvent">这个事件是否是推送事件</param>
    // /<returns>SDK未启动时为空</returns>
    protected ResponsePacket fireEvent(SdkEvent event, int sn, boolean isPushEvent) {
        if (!started.get()) {
            Logger2.warn("must start sdk before fire event!");
            return null;
        }

        return this.eventChannel.sendWithSn(event, sn, isPushEvent);
    }

    /**
     * Uses post and returns the outgoing packet rather than a response. A refusal is logged at
     * debug level, not as a warning.
     */
    protected OutgoingPacket sendSyncEvent(SdkEvent event) {
        if (!started.get()) {
            Logger2.debug("sdk not start so send fail.");
            return null;
        }

        return this.eventChannel.post(event);
    }

    /**
     * Has no started check, so it still reaches EventChannel after a stop.
     */
    protected ResponsePacket deleteEventBySn(int sn) {
        Logger2.info("deleteEventBySn  the packet's sn is" + sn);
        return this.eventChannel.removeBySn(sn);
    }

    protected ResponsePacket fireSetDevConfigInfoEvent(uSDKDeviceConfigInfo deviceConfigInfo) {
        // A null config returns before any event is built, so the dispatcher is not invoked.
        if (deviceConfigInfo == null) {
            Logger2.warn("fireSetDevConfigInfoEvent the info is null!");
            return null;
        } else {
            SdkEvent event = new SdkEvent(deviceConfigInfo);

            event.setType(7);

            ResponsePacket result = this.sendEvent(event);

            this.dispatcher.checkResponse(result);

            return result;
        }
    }

    /**
     * The order matters: the context is stored first, then a connection is made (launching the
     * server if needed), then the start info is sent, and the receiver is registered last. The
     * send goes straight to eventChannel.send because sendEvent checks the started flag, which
     * this method does not set.
     */
    protected ResponsePacket fireStartSdkEvent(Context inputContext) {
        ResponsePacket result = null;

        Logger2.info("fireStartSDKEvent start!");

        context = inputContext;

        boolean hasConnected = tryConnect();
        if (!hasConnected) {
            // After launching there is one more connect attempt with no retries. If it fails, null
            // is returned and the context stays stored.
            startServerProcess(inputContext);

            hasConnected = connectToServer();
            if (!hasConnected) {
                return null;
            }
        }

        StartInfo info = new StartInfo();

        info.networkType = SdkUtils.getNetworkType(inputContext);
        info.ssid = SdkUtils.getWifiSsid(inputContext);
        info.macAddress = SdkUtils.getWifiMacAddress(inputContext);
        info.deviceModel = SdkUtils.getDeviceModel();
        info.systemVersion = SdkUtils.getSystemVersion();

        SdkEvent event = new SdkEvent(info);

        event.setType(1);

        result = this.eventChannel.send(event);
        // A null response returns before registration, which leaves networkReceiver null for a
        // later unregister.
        if (result == null) {
            return null;
        }

        this.dispatcher.checkResponse(result);

        registerNetworkReceiver(inputContext);

        Logger2.info("fireStartSDKEvent done!");

        return result;
    }

    protected ResponsePacket fireDeviceEvent(DeviceRequest syncEvent) {
        SdkEvent event = new SdkEvent(syncEvent);

        // Differs from fireDeviceAsyncEvent only in the type tag, 2 here versus 18 there.
        event.setType(2);

        ResponsePacket result = fireEvent(event, syncEvent.getSn(), syncEvent.isPushEvent());

        this.dispatcher.checkResponse(result);

        return result;
    }

    protected ResponsePacket fireSetLogLevelEvent(uSDKLogLevelConst level,
                                     boolean isSaveToFile) {
        // Maps DEBUG to 1, PACKET to 9 and any other level to 0 for the server config. Logger2
        // receives the enum itself.
        int logLevel = 0;
        switch (level) {
            case DEBUG:
                logLevel = 1;
                break;
            case PACKET:
                logLevel = 9;
                break;
            default:
                break;
        }

        LogConfig info = new LogConfig();

        // console output
        Logger2.setLevel(level, isSaveToFile);
        info.setLevel(logLevel);

        if (isSaveToFile) {
            // The server log goes to uHomeSDK/uSDKServer.log under external storage; mkdir creates
            // only that last directory. An empty path is sent when not saving to a file.
            String sdcardPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            File logPath = new File(sdcardPath, "uHomeSDK");

            if (!logPath.exists()) {
                logPath.mkdir();
            }

            info.setLogPath(logPath.getAbsolutePath() + "/uSDKServer.log");
        } else {
            info.setLogPath("");
        }

        SdkEvent event = new SdkEvent(info);

        event.setType(9);

        ResponsePacket result = this.sendEvent(event);

        this.dispatcher.checkResponse(result);

        return result;
    }

    protected ResponsePacket fireDeviceAsyncEvent(DeviceRequest syncEvent) {
        SdkEvent event = new SdkEvent(syncEvent);

        event.setType(18);

        ResponsePacket result = this.fireEvent(event, syncEvent.getSn(), syncEvent.isPushEvent());

        this.dispatcher.checkResponse(result);

        return result;
    }

    protected void fireDeviceGroupEvent(NetworkState groupEvent) {
        SdkEvent event = new SdkEvent(groupEvent);
        event.setType(48);
        // Only the outgoing packet is checked; no response is awaited.
        OutgoingPacket result = sendSyncEvent(event);
        this.dispatcher.checkOutgoing(result);
    }

    protected void appendLog(String log) {
        this.dispatcher.sendLog(log);
    }

    /**
     * Wraps the status in a one-entry map keyed by MAC and publishes it as a device message.
     * Nothing goes to the server.
     */
    protected void notifyDeviceStatus(String uMac, uSDKDeviceStatusConst status) {
        HashMap<String, uSDKDeviceStatusConst> dMap = new HashMap<String, uSDKDeviceStatusConst>();

        dMap.put(uMac, status);

        SdkEvent pushEvent = new SdkEvent(dMap);

        pushEvent.setType(40);

        eventBus.notifyDeviceMessage(pushEvent);
    }

    /**
     * Publishes the list as a one-entry map keyed by MAC; handleDeviceStatus uses this for a plain
     * device's alarms.
     */
    protected void notifyDeviceAttrList(String uMac, ArrayList<uSDKQuickProperty> attrList) {
        HashMap<String, ArrayList<uSDKQuickProperty>> attrMap = new HashMap<String, ArrayList<uSDKQuickProperty>>();

        attrMap.put(uMac, attrList);

        SdkEvent pushEvent = new SdkEvent(attrMap);

        pushEvent.setType(56);

        eventBus.notifyDeviceMessage(pushEvent);
    }

    /**
     * Expects a map from MAC to that device's changed attributes by name, as built in
     * handleDeviceStatus.
     */
    protected void notifyStatusChange(HashMap<String, HashMap<String, uSDKQuickProperty>> deviceMap) {
        SdkEvent pushEvent = new SdkEvent(deviceMap);

        pushEvent.setType(49);

        eventBus.notifyDeviceMessage(pushEvent);
    }

    protected void notifyAttrMap(HashMap<String, ArrayList<uSDKQuickProperty>> attrMap) {
        SdkEvent pushEvent = new SdkEvent(attrMap);

        pushEvent.setType(34);

        eventBus.notifyDeviceMessage(pushEvent);
    }

    /**
     * The sub-device notify methods publish through notifySubDeviceMessage; the device-level ones
     * above use notifyDeviceMessage.
     */
    protected void notifyDeviceAlarm(uSDKComplexDevice device, int changed,
                                     ArrayList<uSDKQuickProperty> alarmList) {
        DeviceAlarmMessage deviceAlarmMsg = new DeviceAlarmMessage(device,
                changed, alarmList);

        SdkEvent pushEvent = new SdkEvent(deviceAlarmMsg);

        pushEvent.setType(80);
        eventBus.notifySubDeviceMessage(pushEvent);
    }

    protected void notifyDeviceOnline(uSDKComplexDevice device, int changed,
                                      uSDKDeviceStatusConst status) {
        DeviceOnlineMessage onlineMsg = new DeviceOnlineMessage(device,
                changed, status);

        SdkEvent pushEvent = new SdkEvent(onlineMsg);

        pushEvent.setType(73);
        eventBus.notifySubDeviceMessage(pushEvent);
    }

    protected void notifyDeviceCmdAck(uSDKComplexDevice device, int changed,
                                      HashMap<String, Object> map) {
        DeviceCmdAckMessage cmdAckMsg = new DeviceCmdAckMessage(device,
                changed, map);

        SdkEvent pushEvent = new SdkEvent(cmdAckMsg);

        // Uses type 34 like notifyAttrMap, but on the sub-device channel.
        pushEvent.setType(34);
        eventBus.notifySubDeviceMessage(pushEvent);
    }

    protected void notifyDeviceAttrChange(
            HashMap<String, uSDKQuickProperty> attrMap, uSDKComplexDevice device) {
        // The changed set is attached after construction; the message is built with the same 2
        // that handleDeviceStatus passes to the other sub-device notifications.
        DeviceAttrMessage attrMsg = new DeviceAttrMessage(device, 2);

        attrMsg.setChangedStatus(attrMap);

        SdkEvent pushEvent = new SdkEvent(attrMsg);

        pushEvent.setType(72);
        eventBus.notifySubDeviceMessage(pushEvent);
    }

    /**
     * handleDeviceStatus always passes a map holding exactly one parent MAC with one sub-device.
     */
    protected void notifySubDevListChange(
            HashMap<String, ArrayList<uSDKComplexDevice>> deviceMap) {

        Logger2.debug("notifySubDevListChange---" + deviceMap.size());

        DeviceListMessage deviceListMsg = new DeviceListMessage(deviceMap, 2);

        SdkEvent pushEvent = new SdkEvent(deviceListMsg);

        pushEvent.setType(82);
        eventBus.notifySubDeviceMessage(pushEvent);
    }

    /**
     * Listens for connectivity changes and screen on/off. Each call creates a new receiver and
     * overwrites the field.
     */
    protected void registerNetworkReceiver(Context context) {
        networkReceiver = new SystemEventReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(networkReceiver, filter);
    }

    protected void unregisterNetworkReceiver(Context context) {
        // Only unregisters a receiver that is still registered, since it is registered only by a
        // successful start.
        if (networkReceiver != null && context != null) {
            // Clearing the field makes any further call do nothing.
            context.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    /**
     * Replaces the whole buffer content rather than appending to it.
     */
    public void setLogBuffer(String buffer) {
        this.logBuffer.delete(0, this.logBuffer.length());
        this.logBuffer.append(buffer);
    }

    /**
     * The flag is cleared first so later sends return null. Listeners then get the
     * server-exception error, and the dispatcher is closed last.
     */
    final void onServerException() {
        this.started.set(false);

        SdkEvent exceptionEvent = new SdkEvent(uSDKErrorConst.RET_USDK_SERVER_EXCEPTION);

        postEvent(exceptionEvent);

        restartDispatcher();
    }

    /**
     * Sends only a non-empty buffer, and the buffer is not cleared afterward, so repeated calls
     * resend the same text.
     */
    final void flushLogBuffer() {
        if (!TextUtils.isEmpty(this.logBuffer.toString())) {
            appendLog(this.logBuffer.toString());
        }
    }

    protected void setStarted(boolean isStart) {
        started.set(isStart);
    }

    public boolean isStarted() {
        return started.get();
    }

    /*
     * return: true is sdk need upgrade; else false is noneed.
     * */
    protected boolean checkSdkVersion(Context context, String curServerVerString) {
        // Compares the version in the local executable's name with the running server's version.
        // If the local one is newer, it requests the server version, stops, and relaunches. It
        // returns true once a newer version is seen, even if the restart steps throw.
        boolean isUpgradeSdk = false;

        String localServerName = findServerFileName(context);
        // A name of 11 characters or fewer has no version after the uSDKServer_ prefix, or no file
        // was found (""). In either case no upgrade is reported.
        if (localServerName.length() <= 11) {
            Logger2.warn("fireCheckSDKVersionEvent  localServerName error,name is :" + localServerName);

            return isUpgradeSdk;

        }

        // Drops the 11-character prefix "uSDKServer_" that startServerProcess uses when it builds
        // the path.
        String localVersionString = localServerName.substring(11);

        Logger2.debug("begin compare server version,local is " + localVersionString + ", running server is" + curServerVerString);

        if (SdkUtils.isNewerVersion(localVersionString, curServerVerString)) {
            isUpgradeSdk = true;

            try {
                requestServerVersion();

                Thread.sleep(100);
                // stopSdk nulls the context field, so the launch that follows uses the parameter.
                stopSdk();
                startServerProcess(context);
            } catch (Exception e) {
                Logger2.error(
                        "fireCheckSDKVersionEvent catch exception :"
                                + SdkUtils.getStackTrace(e));
            }
        }

        return isUpgradeSdk;
    }

    /**
     * Posts straight to eventChannel with no started check, unlike requestServerRelease, which
     * goes through sendSyncEvent.
     */
    protected void requestServerVersion() {
        SdkEvent event = new SdkEvent("");
        event.setType(65);
        OutgoingPacket result = this.eventChannel.post(event);
        this.dispatcher.checkOutgoing(result);

        return;
    }

    protected void requestServerRelease() {
        SdkEvent event = new SdkEvent("");
        event.setType(67);
        OutgoingPacket result = sendSyncEvent(event);
        this.dispatcher.checkOutgoing(result);

        return;
    }

    protected ResponsePacket sendDeviceEvent(DeviceRequest syncPacket) {
        SdkEvent deviceEvent = new SdkEvent(syncPacket);

        deviceEvent.setType(17);

        ResponsePacket result = this.sendEvent(deviceEvent);

        this.dispatcher.checkResponse(result);

        return result;
    }

    protected ResponsePacket sendConfigInfoEvent(uSDKDeviceConfigInfo deviceConfigInfo) {
        SdkEvent deviceEvent = new SdkEvent(deviceConfigInfo);

        deviceEvent.setType(16);

        ResponsePacket result = this.sendEvent(deviceEvent);

        this.dispatcher.checkResponse(result);

        return result;
    }

    protected void notifyDeviceListRequest(int cloudFetch) {
        // The integer itself is the event source.
        SdkEvent deviceListEvent = new SdkEvent(cloudFetch);

        deviceListEvent.setType(41);

        OutgoingPacket result = sendSyncEvent(deviceListEvent);

        this.dispatcher.checkOutgoing(result);

        return;
    }

    protected void subscribeDevices(List<String> macList) {
        // A null or empty list returns without sending anything.
        if (macList == null || macList.size() == 0) {
            Logger2.warn("fireSubscribeDevEvent the mac list is empty,so give up send packet.");
            return;
        }

        SdkEvent pushEvent = new SdkEvent(macList);

        pushEvent.setType(5);

        ResponsePacket result = this.sendEvent(pushEvent);

        this.dispatcher.checkResponse(result);

        return;
    }

    /**
     * Only closes the dispatcher; reconnecting is left to a later connectToServer call, as
     * tryConnect does.
     */
    protected void restartDispatcher(){
        dispatcher.close();
    }

    protected boolean connectToServer(){
        return dispatcher.connect(connectCallback);
    }

    /**
     * The receiver is unregistered while context is still set, because unregisterNetworkReceiver
     * does nothing with a null context. Nulling context before that call would leave the receiver
     * registered. The dispatcher is closed last.
     */
    protected void stopSdk() {
        DeviceManager.getInstance().getDeviceMap().clear();
        DeviceNotifier.getInstance().clearSubscribers();
        unregisterNetworkReceiver(context);
        this.eventChannel.clear();
        context = null;
        started.set(false);
        this.dispatcher.close();
    }

    protected   String getTimestamp() {
        // Builds a fresh calendar on each call, so the timestamp is the current local time.
        GregorianCalendar ca = new GregorianCalendar();
        return dateFormat.format(ca.getTime());
    }


}
