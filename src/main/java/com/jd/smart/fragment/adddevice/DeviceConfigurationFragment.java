/*
 * Drives the Wi-Fi setup step for adding a device. onResume fills in the SSID of the connected
 * Wi-Fi network and the password saved for it, and startBroadLinkConfig passes both as bytes to
 * BroadLinkConfig. discoverServices queries the jmdns object for HTTP services and turns each name
 * with eight dash-separated parts into a ManageDevice, posting UI work through runOnUiThread.
 * Static helpers send HTTP requests, to the device's own IP for its user config and to the server
 * for device info and registration, each with a callback that holds this fragment. A multicast
 * lock is held from onCreate to onDestroy, and a repeating timer runs from startTimer until
 * onPause.
 */
package com.jd.smart.fragment.adddevice;

import android.app.AlertDialog;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.broadlink.broadlinkconfig.BroadLinkConfig;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.constant.UrlConstants;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.DevResult;
import com.jd.smart.model.ManageDevice;
import com.jd.smart.model.dev.DevInfo;
import com.jd.smart.utils.PrefUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import javax.jmdns.ServiceInfo;

public class DeviceConfigurationFragment extends JDBaseFragment
{
  EditText ssidEdit;
  EditText passwordEdit;
  Button startConfigButton;
  BroadLinkConfig broadLinkConfig;
  private WifiManager wifiManager;
  private WifiManager.MulticastLock multicastLock;
  Timer timer;
  ImageView lightImage;
  AnimationDrawable lightAnimation;
  ManageDevice device;
  DevResult devResult;
  boolean configuring = false;
  javax.jmdns.a jmdns = null;
  private String httpServiceType = "_http._tcp.local.";
  private String tcpSuffix = "._tcp.";
  private String servicesQueryType = "_services._dns-sd._udp.";
  private List<ManageDevice> devices = new ArrayList<ManageDevice>();
  byte[] ssidBytes = null;
  byte[] passwordBytes = null;
  /**
   * The Handler is created with the fragment, so it is bound to the looper of the thread that
   * constructs the fragment.
   */
  Handler handler = new ConfigHandler(this);

  static void requestUserConfig(DeviceConfigurationFragment fragment, ManageDevice device)
  {
    String url = String.format("http://%s/get_user_config", device.getIp());
    System.out.println("url==" + url);
    HttpUtils.get(url, new UserConfigCallback(fragment));
  }

  static void registerDevice(DeviceConfigurationFragment fragment, DevInfo info)
  {
    // The device_id and product_id come from the DevInfo, and the outcome of the post reaches
    // RegisterDeviceCallback.
    Map<String, String> params = new HashMap<String, String>();
    params.put("device_id", info.getDevice_id());
    params.put("product_id", info.getProduct_id());
    params.put("device_name", "");
    System.out.println(info.toString());
    HttpUtils.post(UrlConstants.REGISTER_DEVICE_URL, HttpUtils.buildParams(params), new RegisterDeviceCallback(fragment));
  }

  static void getDeviceInfo(DeviceConfigurationFragment fragment, String id)
  {
    String url = String.format(UrlConstants.DEVICE_INFO_URL, id);
    System.out.println("getDeviceInfo==url" + url);
    HttpUtils.get(url, new DeviceInfoCallback(fragment));
  }

  // starts the repeating task every 10 seconds unless it is already running
  static void startTimer(DeviceConfigurationFragment fragment)
  {
    // The null check keeps a second call from stacking another timer. The first run starts at
    // once, with no delay.
    if (fragment.timer == null)
    {
      fragment.timer = new Timer();
      fragment.timer.schedule(new RefreshTimerTask(fragment), 0L, 10000L);
    }
  }

  /**
   * Synchronized on the fragment, so overlapping discovery passes run one after another. UI work
   * is posted before the query, after it with the raw results even when they are null, and once
   * for each matching service.
   */
  final synchronized void discoverServices()
  {
    try
    {
      getActivity().runOnUiThread(new DiscoveryStartedRunnable(this));
      ServiceInfo[] infos = this.jmdns.a(this.httpServiceType);
      getActivity().runOnUiThread(new ServicesFoundRunnable(this, infos));
      if ((infos != null) && (infos.length > 0))
      {
        for (int index = 0; index < infos.length; index++)
        {
          JdLog.logDebug("serviceInfos==", infos[index].c());
          ServiceInfo info = infos[index];
          // a device name has eight "-"-separated parts; parts 2 to 7 make up the MAC
          String[] parts = info.c().split("-");
          if (parts.length == 8)
          {
            String mac = new StringBuilder(String.valueOf(parts[2])).append(parts[3]).append(parts[4]).append(parts[5]).append(parts[6]).append(parts[7]).toString();
            // The device field is replaced for each match, and each match posts its own
            // DeviceFoundRunnable.
            this.device = new ManageDevice();
            this.device.setDeviceMac(mac);
            this.device.setDeviceName(parts[1]);
            this.device.setIp(info.f());
            this.device.setLocation(true);
            getActivity().runOnUiThread(new DeviceFoundRunnable(this));
          }
        }
        return;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  static void showRegisterFailDialog(DeviceConfigurationFragment fragment)
  {
    View view = fragment.getActivity().getLayoutInflater().inflate(R.layout.dialog_register_fail, null);
    new AlertDialog.Builder(fragment.getActivity()).setTitle("")
        .setIcon(android.R.drawable.ic_dialog_info).setView(view)
        .setPositiveButton(fragment.getActivity().getString(R.string.ok), new RegisterFailClickListener(fragment)).show();
  }

  static void hideSoftInput(DeviceConfigurationFragment fragment)
  {
    // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS. Nothing happens when no view has focus or the
    // focused view has no window token.
    InputMethodManager inputMethodManager = (InputMethodManager)fragment.getActivity().getSystemService("input_method");
    if ((fragment.getActivity().getCurrentFocus() != null)
        && (fragment.getActivity().getCurrentFocus().getWindowToken() != null))
    {
      inputMethodManager.hideSoftInputFromWindow(fragment.getActivity().getCurrentFocus().getWindowToken(), 2);
    }
  }

  static void startBroadLinkConfig(DeviceConfigurationFragment fragment)
  {
    try
    {
      fragment.ssidBytes = fragment.ssidEdit.getText().toString().getBytes("");
      fragment.passwordBytes = fragment.passwordEdit.getText().toString().getBytes("");
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    // The byte arrays go to the instance's a(). A BroadLinkConfigListener bound to this fragment
    // is then registered through the static a().
    fragment.broadLinkConfig.a(fragment.ssidBytes, fragment.passwordBytes);
    BroadLinkConfig.a(new BroadLinkConfigListener(fragment));
  }

  static void showConfiguringButton(DeviceConfigurationFragment fragment)
  {
    // Pairs with resetConfigButton. The button is greyed and made unclickable while configuring,
    // and resetConfigButton restores the next label, its background and clicks.
    fragment.startConfigButton.setBackgroundResource(R.drawable.btn_gray_selector);
    fragment.startConfigButton.setText(R.string.configging);
    fragment.startConfigButton.setClickable(false);
  }

  static void resetConfigButton(DeviceConfigurationFragment fragment)
  {
    fragment.startConfigButton.setBackgroundResource(R.drawable.device_btn);
    fragment.startConfigButton.setText(R.string.next);
    fragment.startConfigButton.setClickable(true);
  }

  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    this.broadLinkConfig = new BroadLinkConfig(getActivity());
    this.wifiManager = ((WifiManager)getActivity().getSystemService("wifi"));
    this.multicastLock = this.wifiManager.createMulticastLock("mylockthereturn");
    // With reference counting on, this single acquire is balanced by the single release in
    // onDestroy. The lock lets the Wi-Fi interface deliver multicast packets, which mDNS discovery
    // depends on.
    this.multicastLock.setReferenceCounted(true);
    this.multicastLock.acquire();
  }

  @Override
  public void onDestroy()
  {
    // The isHeld check avoids releasing a lock that is not held, which throws for a
    // reference-counted lock.
    if (this.multicastLock != null && this.multicastLock.isHeld())
    {
      this.multicastLock.release();
    }
    super.onDestroy();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
  {
    View view = inflater.inflate(R.layout.fragment_device_configuration, null);
    this.lightImage = ((ImageView)view.findViewById(R.id.boardlink_light));
    this.ssidEdit = ((EditText)view.findViewById(R.id.ssid_value));
    this.passwordEdit = ((EditText)view.findViewById(R.id.pass));
    this.startConfigButton = ((Button)view.findViewById(R.id.btn_start_config));
    this.startConfigButton.setOnClickListener(new StartConfigClickListener(this));
    return view;
  }

  @Override
  public void onPause()
  {
    super.onPause();
    if (this.timer != null)
    {
      // The field is cleared as well as cancelled because a cancelled Timer cannot be scheduled
      // again, so a later startTimer has to build a new one.
      this.timer.cancel();
      this.timer = null;
    }
    this.broadLinkConfig.a();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    WifiManager wifi = (WifiManager)getActivity().getSystemService("wifi");
    String ssid = "";
    try
    {
      WifiInfo connectionInfo = wifi.getConnectionInfo();
      String infoText = new StringBuilder(String.valueOf(connectionInfo.toString())).toString();
      String rawSsid = new StringBuilder(String.valueOf(connectionInfo.getSSID().toString())).toString();
      // the SSID stays as given when the connection info shows it that way, else its quotes are removed
      if (infoText.contains(rawSsid))
      {
        ssid = rawSsid;
      }
      else
      {
        ssid = new StringBuilder(String.valueOf(rawSsid.replaceAll("\"", ""))).toString();
      }
    }
    catch (Exception e)
    {
      // no connection info; the SSID stays empty
    }
    // Network type 1 is ConnectivityManager.TYPE_WIFI. The fields are filled only when Wi-Fi is
    // connected and an SSID was read, and the password is the value stored in the pref_user
    // preferences under the SSID as key, with an empty default.
    if ((((ConnectivityManager)getActivity().getSystemService("connectivity")).getNetworkInfo(1).isConnected()) && (!TextUtils.isEmpty(ssid)))
    {
      this.ssidEdit.setText(ssid);
      String password = PrefUtils.getString(getActivity(), "pref_user", ssid, "");
      this.passwordEdit.setText(password);
    }
  }
}
