/*
 * Abstract base activity that finds one BLE device by the identifier passed in as device_ble,
 * connects to it and runs the start of a key-exchange handshake, handing all other TLV traffic to
 * subclasses through onTlvList. onStart either scans or, when connect_status is 2, reports the
 * link as already connected. Package-private on... methods take each kind of BLE event intent and
 * move the connection state along. Outgoing TLVs are encoded, split into packets and queued for
 * the handler, and each write success advances sendIndex. The connected address is shared through
 * the application's user pin, and BleCommandBuilder.isSetNotify is static state that turns
 * encoding of writes on and off.
 */
package com.jd.smart.activity.ble;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.ble.BleCommandBuilder;
import com.jd.smart.ble.BleUtils;
import com.jd.smart.jdlink.JDLinkBle;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.ble.BleTLV;
import com.jd.smart.utils.HexUtils;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.xtremeprog.sdk.ble.AdRecord;
import com.xtremeprog.sdk.ble.BleService;
import com.xtremeprog.sdk.ble.BluetoothLeDevice;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class BleLinkActivity extends JDBaseActivity
{

  protected com.xtremeprog.sdk.ble.v ble;
  protected TextView logView;
  /**
   * Packet queue set by sendBleValueList; this field, sendIndex and sendingList are
   * package-private, so other classes in this package can reach them.
   */
  List<byte[]> bleValueList;
  /**
   * Index into bleValueList; it resets to 0 for each new list and grows by one on each write
   * success while sendingList is set.
   */
  int sendIndex;
  StatusListener listener;
  boolean sendingList;
  protected ScrollView logScroll;
  protected String deviceBle;
  protected String bleProtocol;
  protected int connectStatus;
  protected String feedId;

  private Runnable timeoutTask = new BleLinkStopRunnable(this);

  private BroadcastReceiver bleReceiver = new BleLinkReceiver(this);
  protected String deviceAddress;
  Handler handler = new BleLinkHandler(this);
  /**
   * Cached write characteristic; sendBleValue looks it up again from the user-pin address when it
   * is null.
   */
  private com.xtremeprog.sdk.ble.g writeCharacteristic;

  /**
   * Re-reads the manager from the application on each call. Starting also restarts the timeout
   * task: any pending run is removed, so it fires 120000 ms (two minutes) after the latest start.
   * Stopping calls b(), the same call onDeviceFound makes once a match is seen.
   */
  private void setScanning(boolean start)
  {
    this.ble = JDApplication.getInstance().getBleManager();
    if (this.ble != null)
    {
      if (start)
      {
        if (this.ble != null)
          this.ble.a();
        this.handler.removeCallbacks(this.timeoutTask);
        this.handler.postDelayed(this.timeoutTask, 120000L);
        return;
      }
      if (this.ble != null)
      {
        this.ble.b();
        return;
      }
    }
  }

  /**
   * Rebuilds the scan result from the intent extras and reads the advertised MAC from the
   * manufacturer-specific record. It then connects only when that MAC equals deviceBle, ignoring
   * case.
   */
  void onDeviceFound(Intent intent)
  {
    Bundle extras = intent.getExtras();
    BluetoothDevice device = (BluetoothDevice)extras.getParcelable("DEVICE");
    int rssi = extras.getInt("RSSI");
    byte[] scanRecord = extras.getByteArray("SCAN_RECORD");
    long timestamp = System.currentTimeMillis();
    BluetoothLeDevice leDevice = new BluetoothLeDevice(device, rssi, scanRecord, timestamp);
    Collection<AdRecord> records = leDevice.b().a();
    if (records.size() <= 0)
      return;
    // first advertising record of type 255 (manufacturer specific data)
    Iterator<AdRecord> iterator = records.iterator();
    byte[] manufacturerData = null;
    while (iterator.hasNext())
    {
      AdRecord record = iterator.next();
      if (record.c() == 255)
      {
        manufacturerData = record.a();
        break;
      }
    }

    if ((manufacturerData == null) || (manufacturerData.length <= 0))
      return;
    String deviceMac;
    // Fixed 15-byte layout: bytes 0-1 are skipped, bytes 2-7 hold the product UUID (six bytes),
    // byte 8 the protocol and bytes 9-14 the MAC (six bytes). Only the MAC takes part in the
    // match; the other fields are only logged.
    if (manufacturerData.length == 15)
    {
      byte[] productBytes = com.xtremeprog.sdk.ble.u.c(Arrays.copyOfRange(manufacturerData, 2, 8));
      byte[] protocolBytes = com.xtremeprog.sdk.ble.u.c(Arrays.copyOfRange(manufacturerData, 8, 9));
      byte[] macBytes = com.xtremeprog.sdk.ble.u.c(Arrays.copyOfRange(manufacturerData, 9, 15));
      byte protocol = protocolBytes[0];
      String productUuid = new String(productBytes);
      deviceMac = com.xtremeprog.sdk.ble.u.b(macBytes);
      JdLog.logAndPersist(this.pageName,
    		  "deviceFound ==  productUuid = " + productUuid + " ble_protocol = " + (int) protocol + " deviceMac = " + deviceMac);
    }
    else
    {
      // Any other length goes through the hex string of the whole record, and
      // BleUtils.extractHexPayload picks out the MAC from it.
      deviceMac = BleUtils.extractHexPayload(HexUtils.toHexString(manufacturerData));
      JdLog.logAndPersist(this.pageName, "deviceFound == deviceMac = " + deviceMac);
    }
    if ((deviceMac == null) || (!deviceMac.equalsIgnoreCase(this.deviceBle)))
      return;
    appendLog("发现匹配设备：" + this.deviceBle);
    if (this.ble != null)
    {
      this.ble.b();
      // State 1 ("连接中", connecting) is reported only when d() on the address returns true.
      // Otherwise the method returns with nothing stored.
      if (this.ble.d(device.getAddress()))
      {
        onConnectionState(intent.getAction(), "连接中", 1);
        appendLog("正在连接设备：" + device.getAddress());
        // The connected address is kept in the application as the user pin; sendBleValue,
        // scanAndConnect and onStart read it back from there to reach the same device.
        JDApplication.getInstance().setUserPin(device.getAddress());
        JDApplication.getInstance().setA2Token(this.deviceBle);
        return;
      }
      return;
    }
  }

  private void registerBleReceiver()
  {
    // Starts from the service's own filter and adds three extra actions, so one receiver gets both
    // the library's events and these app-level broadcasts.
    IntentFilter filter = BleService.b();
    filter.addAction("com.jd.smart.ble.JDSmart_JoyLink_Ble_Value");
    filter.addAction("com.example.bluetooth.le.ACTION_INFO_UPLOADED");
    filter.addAction("com.example.bluetooth.le.ACTION_INFO_UPLOAEDING");
    registerReceiver(this.bleReceiver, filter);
  }

  void onGattConnected(Intent intent)
  {
    JdLog.logAndPersist(this.pageName, "BLE_GATT_CONNECTED");
    appendLog("连接成功：" + this.deviceAddress);
    onConnectionState(intent.getAction(), "连接中", 1);
  }

  private void unregisterBleReceiver()
  {
    if (this.bleReceiver != null)
      unregisterReceiver(this.bleReceiver);
  }

  void onGattDisconnected(Intent intent)
  {
    JdLog.logAndPersist(this.pageName, "BLE_GATT_DISCONNECTED");
    appendLog("连接断开：" + this.deviceAddress);
    // State 3 pairs with "未连接" (not connected). A drop at once starts a new scan for the same
    // deviceBle.
    onConnectionState(intent.getAction(), "未连接", 3);
    scanAndConnect(this.deviceBle);
    MobJaAgentProxy.onEvent(this.activity, "JDweilink_201506261|28");
  }

  /**
   * Finds the service, turns on the notify characteristic and keeps the write characteristic. It
   * then starts the handshake with an ack and hands the write characteristic to the application.
   * If the service or the write characteristic is missing, nothing is sent.
   */
  void onServicesDiscovered(Intent intent)
  {
    if (this.ble == null)
    {
      JdLog.logAndPersist(this.pageName, "mBle == null");
      return;
    }
    JdLog.logAndPersist(this.pageName, "Ble服务发现回调");
    appendLog("Ble服务发现回调");
    deviceAddress = intent.getStringExtra("ADDRESS");
    com.xtremeprog.sdk.ble.h service = this.ble.a(deviceAddress, BleCommandBuilder.UUID_SERVICE);
    if (service != null)
    {
      appendLog("发现JDSmart service");
      com.xtremeprog.sdk.ble.g indicateChar = service.a(BleCommandBuilder.UUID_NOTIFY);
      if (indicateChar != null)
      {
        appendLog("发现JDSmart indicate service");
        this.ble.d(deviceAddress, indicateChar);
      }
      this.writeCharacteristic = service.a(BleCommandBuilder.UUID_WRITE);
      if (this.writeCharacteristic != null)
      {
        appendLog("发现JDSmart write service");
        // A new link starts in plain text: the ack and the app key go out unencoded, and
        // encoding starts once the device confirms the app key (type 19, tag 65533).
        BleCommandBuilder.isSetNotify = false;
        sendBleValue(BleCommandBuilder.getAckA());
        JDApplication.getInstance().setBleCallback(this.writeCharacteristic);
        JdLog.logAndPersist(this.pageName, "读取设备信息：" + HexUtils.toHexString(BleCommandBuilder.getAckA()));
        appendLog("读取设备信息：" + HexUtils.toHexString(BleCommandBuilder.getAckA()));
        return;
      }
    }
  }

  /**
   * Only list sends react here. The index moves on, any pending message 300 is dropped and message
   * 100 is posted again, so each write success drives the next step of the list.
   */
  void onWriteSuccess(Intent intent)
  {
    JdLog.logAndPersist(this.pageName, "蓝牙数据发送成功");
    if (this.sendingList)
    {
      this.sendIndex = (1 + this.sendIndex);
      this.handler.removeMessages(300);
      this.handler.sendEmptyMessage(100);
    }
  }

  /**
   * A new ADDRESS replaces deviceAddress, so later writes go to the device that actually sent
   * data. Empty values stop here before any parsing.
   */
  void onDataReceived(Intent intent)
  {
    String address = intent.getStringExtra("ADDRESS");
    JdLog.logAndPersist(this.pageName, "address = " + address + " mDeviceAddress = " + deviceAddress);
    if (!address.equals(deviceAddress))
    	deviceAddress = address;
    byte[] value = intent.getByteArrayExtra("VALUE");
    if ((value == null) || (value.length == 0))
    {
      return;
    }else JdLog.logAndPersist(this.pageName, "收到蓝牙数据:" + HexUtils.toHexString(
                value));
    appendLog("收到蓝牙数据:" + HexUtils.toHexString(value));
    int operateType = intent.getIntExtra("operate_type", -1);
    int contentLength = intent.getIntExtra("content_length", -1);
    // content_length and the raw value go together to BleUtils.parseTlvs. Either extra defaults to
    // -1 when absent.
    List<BleTLV> tlvs = BleUtils.parseTlvs(contentLength, value);
    boolean shouldReturn = false;
    // Type 17 handles the device public key (tag 65534) or device info (tag 65535); the first
    // match ends the loop. If neither tag is present, the TLVs fall through to onTlvList.
    if (operateType == 17)
    {
      Iterator<BleTLV> it = tlvs.iterator();
      while (it.hasNext())
      {
        BleTLV tlv = it.next();
        // tag 65534 carries the device public key
        if (tlv.getTag() == 65534)
        {
          appendLog("收到设备公钥:");
          BleCommandBuilder.dataTmp = tlv.getValue();
          if (BleCommandBuilder.dataTmp == null)
          {
        	  JdLog.logAndPersist(pageName, "devPubKey = null");
            // These early returns also skip onTlvList, so a type-17 packet with a null key reaches
            // no subclass.
            return;
          }
          JdLog.logAndPersist(pageName, "devPubKey = " + HexUtils.toHexString(tlv.getValue()));
          appendLog("devPubKey = " + HexUtils.toHexString(tlv.getValue()));
          byte[] appPubKey = JDLinkBle.getInstance().getPublicKey();
          if (appPubKey == null)
          {
        	  JdLog.logAndPersist(pageName, "appPubKey = null");
            return;
          }
          JdLog.logAndPersist(pageName, "appPubKey = " + HexUtils.toHexString(appPubKey));
          // The shared secret is derived now; the app key itself still goes out in plain text
          // (encoding is off until the device confirms it).
          JDLinkBle.getInstance().sharedSecret(BleCommandBuilder.dataTmp);
          appendLog("发送APP公钥:");
          appendLog("appPubKey = " + HexUtils.toHexString(appPubKey));
          
          // The app key goes out as a type-3 TLV under tag 65533. The device answers with operate
          // type 19 carrying that same tag.
          sendTlv(3, new BleTLV(65533, appPubKey.length, appPubKey));
          shouldReturn = true;
          break;
        }
        if (tlv.getTag() != 65535)
          continue;
        
        String productUuid = new String(com.xtremeprog.sdk.ble.u.c(tlv.getValue()));
        JdLog.logAndPersist(this.pageName, "收到设备信息:productUuid = " + productUuid);
        appendLog("收到设备信息:productUuid = " + productUuid);
        // State 2 ("已连接", connected) is reported only once device info arrives, not on the GATT
        // connect.
        onConnectionState(intent.getAction(), "已连接", 2);
        MobJaAgentProxy.onEvent(this.activity, "JDweilink_201506261|21");
        shouldReturn = true;
        break;
      }
    }else if (operateType == 19)
    {
      Iterator<BleTLV> it = tlvs.iterator();
      while (it.hasNext())
      {
        BleTLV tlv = it.next();
        if (tlv.getTag() != 65533)
          continue;
        JdLog.logDefault("APP公钥写入成功！！！");
        appendLog("APP公钥写入成功！！！");
        byte[] ackCommand = BleCommandBuilder.getAckA();
        JdLog.logDefault("读取设备信息：" + HexUtils.toHexString(ackCommand));
        // logged in plain text: encode runs the session's cipher stream, so only the write may call it
        appendLog("读取设备信息: 明 " + HexUtils.toHexString(ackCommand));
        // Encoding must be switched on before the second ack, so this ack is the first encoded
        // write of the session.
        BleCommandBuilder.isSetNotify = true;
        sendBleValue(BleCommandBuilder.getAckA());
        shouldReturn = true;
        break;
      }
    }
    // Only handshake packets are kept back; every other packet, including unknown operate types,
    // goes to the subclass.
    if (!shouldReturn)
        onTlvList(operateType, tlvs);
  }

  /**
   * A null TLV is ignored. Otherwise it is encoded with its type, split into packets and queued,
   * replacing any list still being sent.
   */
  protected void sendTlv(int type, BleTLV tlv)
  { 
	  JdLog.logAndPersist(this.pageName, " type = " + type + "bleTLV = " + tlv);
    if (tlv != null)
      sendBleValueList(BleUtils.splitPackets(BleUtils
        .encodeTlv(type, tlv)));
  }

  protected abstract void onTlvList(int operateType, List<BleTLV> tlvs);

  public void setListener(StatusListener listener)
  {
    this.listener = listener;
  }

  protected abstract void onConnectionState(String action, String stateText, int state);

  /**
   * Null or empty lists are dropped with a log. Otherwise the list becomes the current queue with
   * sendIndex 0 and sendingList on, and message 100 starts the handler.
   */
  protected void sendBleValueList(List<byte[]> bleList)
  { 
    if ((bleList == null) || (bleList.isEmpty()))
    {
      JdLog.logAndPersist(pageName, " sendBleValueList() --> bleList == null");
      return;
    }
    bleValueList = bleList;
    sendingList = true;
    sendIndex = 0;
    handler.removeMessages(300);
    handler.sendEmptyMessage(100);
  }

  /**
   * The first log shows the bytes before encoding. The last shows the bytes actually written,
   * which equal the input while isSetNotify is false. Nothing is sent while the characteristic or
   * the manager is missing.
   */
  protected void sendBleValue(byte[] bleData)
  {
	  JdLog.logAndPersist(pageName, "sendBleValue: 明文 " + HexUtils.toHexString(bleData,
                bleData.length));
	 if ((writeCharacteristic == null) && (ble != null))
      {
        deviceAddress = JDApplication.getInstance().getUserPin();
        com.xtremeprog.sdk.ble.h service = ble.a(deviceAddress, BleCommandBuilder.UUID_SERVICE);
        if (service != null)
        writeCharacteristic = service.a(BleCommandBuilder.UUID_WRITE);
      }
      if ((writeCharacteristic == null) || (ble == null))
      {
    	  JdLog.logAndPersist(pageName, "sendBleValue() --> mWriteCharacter == null || mBle == null");
        return;
      }
      if (BleCommandBuilder.isSetNotify)
    	  bleData = JDLinkBle.getInstance().encode(bleData);
      writeCharacteristic.a(bleData);
      ble.a(deviceAddress, writeCharacteristic, "");
      appendLog("发送蓝牙数据:" + HexUtils.toHexString(bleData));
      JdLog.logAndPersist(pageName, "sendBleValue: 密文 " + HexUtils.toHexString(bleData, bleData.length));
  }

  protected void appendLog(String text)
  {
    // The on-screen log shows only while JdLog.timestampEnabled is set. Each entry becomes one
    // line, followed by a scroll to the bottom.
    if (!JdLog.timestampEnabled)
      return;
    if (this.logView != null)
    {
      TextView textView = this.logView;
      StringBuilder builder = new StringBuilder().append(text).append("\n");
      textView.append(builder);
      if (this.logScroll != null)
        this.logScroll.fullScroll(View.FOCUS_DOWN);
    }
  }

  /**
   * Works only on API 18 (JELLY_BEAN_MR2) or later, with a non-empty deviceBle and
   * BleUtils.getBleState returning 0. It calls b() on the stored user-pin address before scanning
   * again.
   */
  protected void scanAndConnect(String deviceBle)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
    {
      if (TextUtils.isEmpty(deviceBle))
      {
    	  JdLog.logAndPersist(pageName, "deviceBle为空");
        return;
      }
      if (BleUtils.getBleState(this) != 0)
        return;
      deviceAddress = JDApplication.getInstance().getUserPin();
      ble = JDApplication.getInstance().getBleManager();
      if ((ble != null) && (deviceAddress != null))
        ble.b(deviceAddress);
      setScanning(true);
    }
  }

  protected void showToast3(String text)
  {
    Toast.makeText(this.activity, text, Toast.LENGTH_SHORT).show();
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    feedId = getIntent().getStringExtra("feed_id");
    deviceBle = getIntent().getStringExtra("device_ble");
    bleProtocol = getIntent().getStringExtra("ble_protocol");
    connectStatus = getIntent().getIntExtra("connect_status", 0);
    JdLog.logAndPersist(pageName, "mFeedId = " + feedId + " mDeviceBle = " + deviceBle);
    JdLog.logAndPersist(pageName, "mConnectStatus = " + connectStatus + " mBleProtocol = " + bleProtocol);
    // just_for_testing is a static field on BleCommandBuilder, so this choice is process-wide. It
    // is 1 only when ble_protocol is exactly "2.0".
    if ("2.0".equals(bleProtocol))
      BleCommandBuilder.just_for_testing = 1;
    else
      BleCommandBuilder.just_for_testing = 0;
  }

  protected void onDestroy()
  {
    super.onDestroy();
    if (this.ble != null)
      this.ble.b(deviceAddress);
  }

  protected void onStart()
  {
    super.onStart();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
      registerBleReceiver();
    // connect_status 2 matches the connected state code, so the screen reuses the stored manager
    // and address instead of scanning.
    if (connectStatus != 2)
      scanAndConnect(this.deviceBle);
    else
    {
      this.ble = JDApplication.getInstance().getBleManager();
      this.deviceAddress = JDApplication.getInstance().getUserPin();
      onConnectionState("com.xtremeprog.sdk.ble.gatt_connected", "已连接", 2);
    }
  }

  protected void onStop()
  {
    super.onStop();
    // Uses the same API level check as onStart, so the receiver is unregistered only when it was
    // registered.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
    {
      setScanning(false);
      unregisterBleReceiver();
      this.handler.removeCallbacks(this.timeoutTask);
    }
  }

  /**
   * Callback for status text. setListener stores it, and this class never calls it itself.
   */
  public abstract interface StatusListener
  {
    public abstract void onStatus(String status);
  }
}
