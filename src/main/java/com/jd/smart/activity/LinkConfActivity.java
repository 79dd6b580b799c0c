/*
 * Screen for sending a Wi-Fi SSID and password to a device through BroadLinkConfig. onResume
 * pre-fills the SSID field from the current connection when Wi-Fi is connected. The start button's
 * StartConfigClickListener gets this activity. startConfig encodes both fields as GB2312, passes
 * them to the config object and registers a ConfigResultListener. Touches that no view consumes
 * hide the keyboard.
 */
package com.jd.smart.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.com.broadlink.broadlinkconfig.BroadLinkConfig;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;

import java.io.UnsupportedEncodingException;

public class LinkConfActivity extends JDBaseActivity {
	
	BroadLinkConfig broadLinkConfig;
	EditText passwordInput;
	EditText ssidInput;
	Button startButton;
	boolean configInProgress = false;
	final void hideKeyboard() {
		InputMethodManager inputMethodManager  = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Both checks are needed: without a focused view, or without a window token, there is no
		// window whose keyboard can be hidden.
		if (getCurrentFocus() != null&&getCurrentFocus().getWindowToken()!=null){
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// sends SSID and password to the device, both encoded as gb2312
	static void startConfig(LinkConfActivity activity) {
		byte[] passwordBytes = null;
		byte[] ssidBytes = null;
		try {
			// If the encoding is unavailable, both arrays stay null and are still passed on to the
			// config call below.
			ssidBytes = activity.ssidInput.getText().toString().getBytes("gb2312");
			passwordBytes = activity.passwordInput.getText().toString().getBytes("gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		activity.broadLinkConfig.a(ssidBytes, passwordBytes);
		BroadLinkConfig.a(new ConfigResultListener(activity));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_linkconf);
		
		broadLinkConfig = new BroadLinkConfig(this);
		
		ssidInput = (EditText) findViewById(R.id.ssid_value);
		passwordInput = (EditText) findViewById(R.id.pass);
		
		
		startButton = (Button) LinkConfActivity.this.findViewById(R.id.btn_start_config);
		
		startButton.setOnClickListener(new StartConfigClickListener(this));
	}
	 
	@Override
	protected void onResume() {
		super.onResume();
		
		String aString="";
				WifiManager mWiFiManager2=(WifiManager) getSystemService(Context.WIFI_SERVICE);
				String   ssid = "";
				try {
					WifiInfo wi = mWiFiManager2.getConnectionInfo();
					 aString += wi.toString();
					 
					String wifiSsid = wi.getSSID();
					// The SSID is kept as returned when it appears verbatim in the connection
					// info's text; otherwise its double quotes are removed.
					if(aString.contains(wifiSsid)){
						ssid = wifiSsid;
					}else{
						ssid = wifiSsid.replaceAll("\"","");
					}
				} catch (Exception e) {

				}
				
				ConnectivityManager con = (ConnectivityManager) getSystemService(
						Context.CONNECTIVITY_SERVICE);
				android.net.NetworkInfo wifi = con
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// Any failure above, such as null connection info, leaves ssid empty, and then the
				// field is left untouched. Otherwise this overwrites the field on every resume.
				if (wifi.isConnected() && !TextUtils.isEmpty(ssid))
					ssidInput.setText(ssid);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN hides the keyboard, and the activity receives only touches that its
		// views did not handle.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			hideKeyboard();
		}
		return super.onTouchEvent(event);
	}

	

}
