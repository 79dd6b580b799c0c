/*
 * Shows a device detail page whose main content is an HTML5 page in a WebView, with a native title
 * bar that the page can reconfigure. onCreate reads the arguments and creates a ModelDetailCache
 * with this fragment as its listener. loadData and the feed-switch paths call fetchModel, and the
 * response comes back through onJsonReady into handleDeviceResult. handleDeviceResult stores the
 * device fields, caches a trimmed JSON copy, either builds the bridge with initHtml or just
 * reloads the URL, and registers a StatusReceiver once per feed. The page talks back through
 * handler messages, which arrive in processMessage, and through button tags, which onClick
 * dispatches.
 */
package com.jd.smart.fragment.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.activity.DeviceSettingActivity;
import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.activity.msg_center.DevicePromptActivity;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.ctrler.modeldetail.ModelDetailCache;
import com.jd.smart.dynamiclayout.view.html.Html5Adapter;
import com.jd.smart.dynamiclayout.view.html.WebViewJavascriptBridge;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.model.dev.circletask.Result;
import com.jd.smart.model.dev.circletask.ResultDevice;
import com.jd.smart.service.DeviceDetailService;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.AesKeyUtil;
import com.jd.smart.utils.NetworkUtils;
import com.jd.smart.utils.PackageInfoUtil;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.DeviceUtils;
import com.jd.smart.utils.StreamCacheUtils;
import com.jd.smart.utils.bitmap.ShareDialog;
import com.jd.smart.view.HtmlTitleButton;
import com.jd.smart.view.CustomerToast;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTML详情页面
 */
public class HtmlDetailFragment extends DetailBaseFragment implements View.OnClickListener, ModelDetailCache.Listener {
	/**
	 * Created in onCreate. Its callbacks (onJsonReady, onResult, onFileReady, onFailed) drive this
	 * page, and fetchModel or loadLocal start each load.
	 */
	private ModelDetailCache deviceController;
	private String subtitle;
	private String deviceName;
	/**
	 * Set when the settings page returns a new name. goBack uses it to choose between deleting the
	 * cache and fetching again, or using loadLocal.
	 */
	private boolean nameChanged;
	private RelativeLayout promptLayout;
	/**
	 * promptMsgId and promptContent both come from the arguments. The prompt banner is shown only
	 * when both are non-null.
	 */
	private String promptMsgId = null;
	private String promptContent = null;
	private TextView promptMsgView;
	private PromptCountDownTimer promptTimer;
	private HtmlTitleButton backButton;
	private HtmlTitleButton secondButton;
	private HtmlTitleButton thirdButton;
	private HtmlTitleButton moreButton;
	private WebView webView;
	private TextView mddNumberView;
	private TextView titleView;
	private TextView onlineStatusView;
	private ResultDevice resultDevice;
	private String accessKey;
	private LocalBroadcastManager localBroadcastManager;
	private IntentFilter receiverFilter;
	private StatusReceiver statusReceiver;
	private DevDetailModel detailModel;
	public String mainAccessKey;
	public String sharedStatus;
	/**
	 * Keys "button1" to "button4" are the names the page uses in the "what" array that
	 * updateButtons reads.
	 */
	private HashMap<String, HtmlTitleButton> titleButtons = new HashMap<String, HtmlTitleButton>();
	private int shareCount = 0;
	private Result deviceResult;
	private String feedId;
	private String url;
	/**
	 * The last URL handed to the WebView by loadUrl. Asking for the same URL again is a no-op.
	 */
	private String loadedUrl;
	/**
	 * The feed to switch to when the user leaves the main page or settings returns 102. A switch
	 * happens only while mainAccessKey is also non-empty.
	 */
	private String pendingFeedId;
	private String productUuid;
	private String deviceId;
	private String deviceNameValue;
	/**
	 * Tells handleDeviceResult whether the bridge for the current feed already exists. It is reset
	 * to false on every feed switch so the next result rebuilds the bridge through initHtml.
	 */
	private boolean htmlInited = false;
	/**
	 * The root URL of the page. History entries are compared against it, with and without a
	 * trailing "#", to detect that the main page is showing.
	 */
	private String htmlUrl = "";
	/** 状态广播传来的状态，未收到时为-1 */
	private int onlineStatus = -1;
	/**
	 * Rebuilt from the sub_devices list on each successful result and passed to Html5Adapter.
	 */
	private List<String> subDeviceIds = new ArrayList<String>();
	private String htmlVersion = "";
	/** h5调试URL */
	private String debugUrl;

	/**
	 * Captures the webView and feedId at the time it is registered. After a feed switch it must be
	 * unregistered and set to null so handleDeviceResult registers a new one for the new feed.
	 */
	private static class StatusReceiver extends BroadcastReceiver {
		private WebView webView;
		private String feedId;
		private HtmlDetailFragment fragment;

		public StatusReceiver(HtmlDetailFragment fragment, WebView webView, String feedId) {
			this.webView = webView;
			this.feedId = feedId;
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// 把数据传到h5里去
			if (action.equals("message_ACTION")) {
				// The expected shape is body.feed_id plus an optional body.data.result.status.
				String snapshot = intent.getStringExtra("snapshot");
				try {
					JSONObject jsonObject = new JSONObject(snapshot).optJSONObject("body");
					String feedId = jsonObject.optString("feed_id");
					// Snapshots for other feeds are dropped before they reach the page. A parse
					// error is only logged, and the snapshot is still forwarded below if it is
					// valid JSON.
					if (!feedId.equals(this.feedId)) {
						return;
					}

					JSONObject body = jsonObject.optJSONObject("data");
					if (body != null) {
						JSONObject result = body.optJSONObject("result");
						// Keeps the cached device status current so that setOnlineStatus and
						// processMessage read the latest value.
						if (result != null && fragment.resultDevice != null) {
							fragment.resultDevice.setStatus(result.optString("status"));
						}
					}
				} catch (Exception e) {
					JdLog.logThrowable(e);
				}
				if (!TextUtils.isEmpty(snapshot) && webView != null) {
					JdLog.logAndPersist("onReceive", snapshot);
					String argument = toScriptArgument(snapshot);
					if (argument != null) {
						webView.loadUrl("javascript:onReceive(" + argument + ");");
					}
				}
				// 子设备
			} else if (action.equals("init_msg")) {
				// Sub-device snapshots are filtered by feed id only. No status is copied from
				// them.
				String snapshot = intent.getStringExtra("sub_snapshot");
				try {
					JSONObject jsonObject = new JSONObject(snapshot).optJSONObject("body");
					String feedId = jsonObject.optString("feed_id");
					if (!feedId.equals(this.feedId)) {
						return;
					}
				} catch (Exception e) {
					JdLog.logThrowable(e);
				}
				if (!TextUtils.isEmpty(snapshot) && webView != null) {
					String argument = toScriptArgument(snapshot);
					if (argument != null) {
						webView.loadUrl("javascript:onReceive(" + argument + ");");
					}
				}
			} else if (action.equals("com.jd.smart.action.status_change")) {
				// The default of -1 matches the "not received" value of onlineStatus.
				JdLog.logAndPersist("DeviceDetailService", "status == " + intent.getIntExtra("status", -1));
				fragment.setOnlineStatus(intent.getIntExtra("status", -1));
			}
		}

		private static String toScriptArgument(String snapshot) {
			try {
				return new JSONObject(snapshot).toString().replace("%", "\\u0025")
						.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
			} catch (Exception e) {
				JdLog.logThrowable(e);
				return null;
			}
		}
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_htmldetail, null);
	}

	@Override
	public void onFailed() {
		// Called when loading fails. It shows the same timed prompt banner that handleDeviceResult
		// shows after a result.
		if (promptMsgId != null && promptContent != null) {
			promptMsgView.setText(promptContent);
			promptLayout.setVisibility(View.VISIBLE);
			// The timer runs for 2000 ms in 1000 ms ticks. onTick does nothing, so the banner
			// simply hides at onFinish.
			promptTimer = new PromptCountDownTimer(2000, 1000);
			promptTimer.start();
		}
	}

	@Override
	protected void processMessage(Message msg) {
		// The what codes come from the page through the handler given to Html5Adapter. Code 1
		// carries a JSON string with optional showBack, showMore, showOnline and titletext keys.
		if (msg.what == 1) {
			JdLog.logAndPersist("", "main h5 handler: " + msg.obj);
			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				if (jsonObject.has("showBack")) {
					if (jsonObject.getBoolean("showBack")) {
						backButton.setImage("drawable_back");
					}
					backButton.setImageViewVisibility(jsonObject.getBoolean("showBack") ? View.VISIBLE : View.GONE);
				}
				if (jsonObject.has("showMore")) {
					moreButton.setNativeViewVisibility(jsonObject.getBoolean("showMore") ? View.VISIBLE : View.GONE);
				}
				if (jsonObject.has("showOnline")) {
					onlineStatusView.setText(jsonObject.optBoolean("showOnline") && onlineStatus != 0 ? "" : "");
					if (resultDevice != null) {
						// showOnline true is stored as status "0" and false as "1".
						resultDevice.setStatus(jsonObject.getBoolean("showOnline") ? "0" : "1");
					}
				}
				if (jsonObject.has("titletext")) {
					if (!TextUtils.isEmpty(jsonObject.optString("titletext"))) {
						titleView.setText(jsonObject.optString("titletext"));
					} else if (resultDevice != null) {
						String name = resultDevice.getDevice_name();
						if (name.length() > 10) {
							name = name.substring(0, 10) + "...";
						}
						titleView.setText(name);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (msg.what == 2) {
			JdLog.logAndPersist("", "main h5 handler 2: " + msg.obj);
			// Code 2 carries a URL reported by the page. Reaching htmlUrl or htmlUrl + "#" shows
			// the more button's native view again.
			if (msg.obj.equals(this.htmlUrl) || msg.obj.equals(this.htmlUrl + "#")) {
				JdLog.logAndPersist("", "");
				moreButton.setNativeViewVisibility(View.VISIBLE);
			}
		} else if (msg.what == 3) {
			JdLog.logAndPersist("", "main h5 handler 3: " + msg.obj);
			// Code 3 carries a Boolean that shows or hides the activity menu.
			Boolean updateState = (Boolean) msg.obj;
			if (updateState) {
				ModelDetailActivity.showMenu(activity);
			} else {
				ModelDetailActivity.hideMenu(activity);
			}
		} else if (msg.what == 400) {

			// Code 400 carries the button config, and a null object restores the defaults. Code
			// 500 closes the page, 600 is ignored, 700 hides web_title when given 0, and 800 opens
			// a share dialog.
			JSONObject jsonObject = (JSONObject) msg.obj;
			updateButtons(jsonObject);
		} else if (msg.what == 500) {
			activity.finish();
		} else if (msg.what == 600) {
			// 不做处理
		} else if (msg.what == 700) {
			if (((Integer) msg.obj) == 0) {
				findView(R.id.web_title).setVisibility(View.GONE);
			} else {
				findView(R.id.web_title).setVisibility(View.VISIBLE);
			}
		}else if (msg.what == 800){
			JSONObject jsonObject = (JSONObject) msg.obj;
			ShareDialog shareDialog = new ShareDialog(activity, 20);
			shareDialog.setTitle(jsonObject.optString("title"));
			shareDialog.setPageUrl(jsonObject.optString("shareUrl"));
			shareDialog.setImageUrl(jsonObject.optString("imgUrl"));
			shareDialog.setDescription(jsonObject.optString("message"));
			shareDialog.show();
		}

		// The base class still sees every message after the handling above.
		super.processMessage(msg);
	}

	@Override
	public void onResult(Result result) {
		// Only the title is updated here. An exception, such as one from a null device, is logged
		// and leaves the title unchanged.
		ResultDevice device = result.getDevice();
		Gson gson = new Gson();
		String json = gson.toJson(result);
		JSONObject jsonObject;

		try {
			jsonObject = new JSONObject(json);
			setTitleBarBackground(R.color.titile_bar_bg);
			String name = device.getDevice_name();
			if (name.length() > 10) {
				name = name.substring(0, 10) + "...";
			}
			titleView.setText(name);
		} catch (Exception e) {
			JdLog.logThrowable(e);
		}
	}

	@Override
	public void onFileReady(String subtitle) {
		this.subtitle = subtitle;
	}

    /**
     * Switches the page to another feed. It resets htmlInited and drops the receiver so the next
     * result rebuilds the bridge and re-registers the receiver for the new feedId.
     */
    public void reloadFeed(String feedId, String pendingFeedId, String mainAccessKey, String sharedStatus) {
        this.feedId = feedId;
        this.pendingFeedId = pendingFeedId;
        this.mainAccessKey = mainAccessKey;
        this.sharedStatus = sharedStatus;
		htmlInited = false;
		startFindService();
		if (statusReceiver != null) {
			unregisterStatusReceiver();
			statusReceiver = null;
			releaseFeed(feedId);
		}
		// Cleared before fetchModel so the controller treats the feed as not yet loaded.
		deviceController.loaded = false;
		deviceController.fetchModel(feedId);
    }


	@Override
	public void initViews() {
		// The four title buttons share onClick, which tells them apart by view id and by the tag
		// that updateButtons sets.
		webView = (WebView) findView(R.id.webView);
		backButton = (HtmlTitleButton) findView(R.id.button1);
		backButton.setImage("drawable_back");

		secondButton = (HtmlTitleButton) findView(R.id.button2);
		secondButton.setVisibility(View.GONE);

		thirdButton = (HtmlTitleButton) findView(R.id.button3);
		thirdButton.setVisibility(View.GONE);

		moreButton = (HtmlTitleButton) findView(R.id.button4);
		// Without a tag, this button opens settings (see onClick), so its native view is visible
		// by default.
		moreButton.setNativeViewVisibility(View.VISIBLE);

		backButton.setOnClickListener(this);
		secondButton.setOnClickListener(this);
		thirdButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);

		titleButtons.put("button1", backButton);
		titleButtons.put("button2", secondButton);
		titleButtons.put("button3", thirdButton);
		titleButtons.put("button4", moreButton);

		mddNumberView = (TextView) findView(R.id.mdd_number);
		titleView = (TextView) findView(R.id.tv_title);
		onlineStatusView = (TextView) findView(R.id.online_sta);

		promptLayout = (RelativeLayout) findView(R.id.ll_prompt_msg);
		promptLayout.setOnClickListener(this);
		promptMsgView = (TextView) findView(R.id.device_msg_show);

		// File downloads started inside the page are handed to ExternalDownloadListener.
		webView.setDownloadListener(new ExternalDownloadListener(this));

	}

	@Override
	public void onJsonReady(String result) {
		// The raw response from ModelDetailCache, an outer JSON object whose "result" field holds
		// the device JSON as a string.
		handleDeviceResult(result);
	}

	@Override
	public void loadData() {
		deviceController.fetchModel(feedId);
	}

	@Override
	public View findView(int id) {
		return super.findView(id);
	}


	@Override
	public void bindData() {
		// Uses the list model passed in the arguments, so a title can show before the network
		// result arrives.
		setTitleBarBackground(R.color.titile_bar_bg);
		if (detailModel != null) {
			String name = detailModel.getDevice_name();
			if (name.length() > 10) {
				name = name.substring(0, 10) + "...";
			}
			titleView.setText(name);
		}
	}

	/**
	 * Applies a title bar layout sent by the page.
	 */
	private void updateButtons(JSONObject jsonObject) {
		if (jsonObject == null) {
			resetButtons();
		} else {
			JSONArray whatArray = jsonObject.optJSONArray("what");
			JSONArray displayArray = jsonObject.optJSONArray("display");
			JSONArray callBackArray = jsonObject.optJSONArray("callBackName");
			// All three arrays must be present and non-empty; otherwise the default layout is
			// restored.
			if (whatArray == null || whatArray.length() <= 0 || displayArray == null || displayArray.length() <= 0
					|| callBackArray == null || callBackArray.length() <= 0) {
				resetButtons();
				return;
			}
			// Hides every button and clears its tag first, so any button the page does not list
			// stays hidden and does nothing.
			for (Map.Entry<String, HtmlTitleButton> entry : titleButtons.entrySet()) {
				entry.getValue().setTag(null);
				entry.getValue().setVisibility(View.GONE);
			}
			// The arrays are read in parallel by index. Unknown keys are skipped, and a shorter
			// display or callBackName array yields "" through optString. For example, what
			// ["button1","button4"], display ["drawable_back","Edit"] and callBackName
			// ["goBack","onEdit"] give button1 a back image that goes back, and button4 the text
			// "Edit" that runs javascript:onEdit(). Buttons 2 and 3 stay hidden.
			for (int i = 0; i < whatArray.length(); i++) {
				String what = whatArray.optString(i);
				HtmlTitleButton button = titleButtons.get(what);
				String display = displayArray.optString(i);
				String callBackName = callBackArray.optString(i);
				if (button != null) {
					button.setVisibility(View.VISIBLE);
					button.setTag(callBackName);
					if (display.startsWith("drawable")) {
						button.setImage(display);
					} else {
						button.setText(display);
					}

				}
			}
		}

	}

	@Override
	public String getTitle() {

		// deviceResult is assigned in handleDeviceResult only when the response has an h5 section.
		return deviceResult.getProduct().getProduct_id();
	}


	@Override
	public String getSubtitle() {
		return subtitle;
	}


	@Override
	public String getDescription() {
		return accessKey;
	}

	@Override
	public Result getResult() {
		return deviceResult;
	}

	/**
	 * The hardware back path. While button1 shows the back image it goes through onClick, so a
	 * callback tag the page set on button1 is honoured; otherwise it calls goBack directly.
	 */
	public void handleBack() {
		if ("drawable_back".equals(backButton.getImageKey())) {
			onClick(backButton);
		} else {
			goBack();
		}

	}

	/**
	 * Builds the Html5Adapter with this fragment's handler, the trimmed stream data and the device
	 * ids, then attaches its JsBridgeHandler to the WebView through WebViewJavascriptBridge.
	 */
	private void initHtml(String url, JSONArray datas) {
		htmlBridgeLayout = new Html5Adapter(activity, feedId, handler, datas, deviceId, deviceNameValue, productUuid, accessKey, mainAccessKey, sharedStatus, subDeviceIds);

		int currentVersion = android.os.Build.VERSION.SDK_INT;
		JdLog.logAndPersist("", "" + currentVersion);
		// removeJavascriptInterface exists from API 11. It removes interfaces that some platform
		// versions register on their own, so the page sees only the bridge. Failures are only
		// logged.
		if (currentVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			try {
				JdLog.logAndPersist("", "");
				webView.removeJavascriptInterface("searchBoxJavaBridge_");
				webView.removeJavascriptInterface("accessibility");
				webView.removeJavascriptInterface("accessibilityTraversal");
			} catch (Throwable tr) {
				JdLog.logAndPersist("", "rm error");
			}

		}
		WebViewJavascriptBridge webViewJavascriptBridge = new WebViewJavascriptBridge(activity, webView,
				htmlBridgeLayout.new JsBridgeHandler());

		JdLog.logAndPersist("", "url=" + url);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		String cacheDirPath = activity.getApplicationContext().getCacheDir().getAbsolutePath();
		JdLog.logAndPersist("", "path=" + cacheDirPath);

		webView.getSettings().setAppCachePath(cacheDirPath);

		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		// Produces "jdapp;jdsmart;android;<model>;<release>;<device id>", which the page can read
		// from navigator.userAgent.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("jdapp;").append("jdsmart;android;").append(DeviceUtils.getDeviceModel()).append(";")
				.append(android.os.Build.VERSION.RELEASE).append(";").append(DeviceUtils.getDeviceId());
		webView.getSettings().setUserAgentString(stringBuffer.toString());
		loadUrl(url);

	}

	/**
	 * A newly loaded page starts from the default title bar until it sends its own button config.
	 */
	private void loadUrl(String url) {
		if (url.equals(loadedUrl)) {
			return;
		}
		resetButtons();
		loadedUrl = url;
		webView.loadUrl(url);
	}

	/**
	 * In the default layout, button1 goes back and button4 opens settings, because their tags are
	 * null; buttons 2 and 3 are hidden.
	 */
	private void resetButtons() {
		for (Map.Entry<String, HtmlTitleButton> entry : titleButtons.entrySet()) {
			entry.getValue().setTag(null);
			entry.getValue().setVisibility(View.GONE);
		}
		backButton.setVisibility(View.VISIBLE);
		backButton.setImage("drawable_back");
		secondButton.setVisibility(View.GONE);
		thirdButton.setVisibility(View.GONE);
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setNativeViewVisibility(View.VISIBLE);
	}

	/**
	 * Opens the settings page with request code 100, whose result is handled in onActivityResult.
	 * Nothing happens until deviceResult has been loaded.
	 */
	private void openSettings() {
		if (deviceResult != null) {

			MobJaAgentProxy.onEvent(activity, "weilian_201607054|22");
			Intent intent = new Intent(activity, DeviceSettingActivity.class);
			String mddnum = "";
			if (deviceResult != null && deviceResult.getShared_info() != null) {
				mddnum = deviceResult.getShared_info().getShared_count();
			}
			// The shared count is a string. An empty string becomes 0, and "3" becomes 3.
			int isAddChild = TextUtils.isEmpty(mddnum) ? 0 : Integer.parseInt(mddnum);
			intent.putExtra("share_count", isAddChild);
			intent.putExtra("sub_display_in_list", deviceResult.getDevice().getSub_display_in_list());
			if (deviceResult.getShared_info() != null) {
				intent.putExtra("isShared", Integer.parseInt(deviceResult.getShared_info().getIsShared()));
			}
			intent.putExtra("feed_id", feedId);
			intent.putExtra("share_flag", deviceResult.getProduct().getShare_flag());
			intent.putExtra("is_show_resetjoinnet", deviceResult.getProduct().is_show_resetjoinnet());
			if (deviceResult.getShared_info() != null) {
				intent.putExtra("isshare", deviceResult.getShared_info().getIsShared());
			}
			intent.putExtra("img_url", deviceResult.getProduct().getP_img_url());
			intent.putExtra("product_id", deviceResult.getProduct().getProduct_id());
			intent.putExtra("product_uuid", deviceResult.getProduct().getProduct_uuid());
			intent.putExtra("config_type", deviceResult.getProduct().getConfig_type());
			intent.putExtra("protocol_version", deviceResult.getProduct().getProtocol_version());
			intent.putExtra("description", deviceResult.getProduct().getP_description());
			intent.putExtra("name", deviceResult.getProduct().getProduct_name());
			intent.putExtra("newdesc", deviceResult.getNewdesc());
			intent.putExtra("count", shareCount);
			intent.putExtra("url", url);
			intent.putExtra("device_id", deviceResult.getDevice().getDevice_id());
			intent.putExtra("status", deviceResult.getDevice().getStatus());
			intent.putExtra("main_sub_type", deviceResult.getDevice().getMain_sub_type());
			intent.putExtra("",deviceResult.getProduct().getLancon() > 0?true:false);
			intent.putExtra("config_key", deviceResult.getProduct().getSecret_key());
			if (!TextUtils.isEmpty(pendingFeedId)) {
				intent.putExtra("p_feed_id", pendingFeedId);
			}
			if (!TextUtils.isEmpty(sharedStatus)) {
				intent.putExtra("p_ishare", sharedStatus);
			}
			// Recorded here so that result 111 can tell whether the settings page renamed the
			// device.
			deviceName = deviceResult.getDevice().getDevice_name();
			if(!TextUtils.isEmpty(deviceName)){
				intent.putExtra("device_name",deviceName);
			}
			
			startPageForResult(intent, 100);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles request code 100. Result 102 switches to pendingFeedId or closes the page;
		// result 111 applies the changes made in settings.
		switch(requestCode){
		case 100:
			switch(resultCode){
			case 102:{
				// 更新feedid,重新初始化h5.
				if (!TextUtils.isEmpty(pendingFeedId) && !TextUtils.isEmpty(mainAccessKey)) {
					if(htmlBridgeLayout != null)
					{
						// Pauses the old adapter and drops it, so initHtml builds a fresh one for
						// the new feed.
						htmlBridgeLayout.paused = true;
						htmlBridgeLayout = null;
					}
					feedId = pendingFeedId;
					mainAccessKey = null;
					pendingFeedId = null;
					sharedStatus = null;
					htmlInited = false;
					String pinName = PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user",
							"pin", "");
					// Deletes the cached response for the new feed, stored under logs/ with an
					// encrypted name built from pin, feedId and the API URL, so fetchModel does
					// not reuse stale data.
					File cacheDir = new File(activity.getCacheDir().getPath(), "logs");
					File file = new File(cacheDir.getAbsolutePath() + File.separator
							+ AesKeyUtil.encrypt(pinName + "_" + feedId + "_" + ApiUrls.getStreamsAndH5InfoUrl));
					if (file.exists()) {
						file.delete();
					}
					if (statusReceiver != null) {
						unregisterStatusReceiver();
						statusReceiver = null;
						releaseFeed(feedId);
					}
					deviceController.fetchModel(feedId);
				} else {
					activity.finish();
				}
				break;
			}
			case 111:
				// Copies the new name, share count and sub-device display flag into deviceResult
				// and updates the title.
				if (deviceResult != null && data != null) {
					String deviceName = data.getStringExtra("rename");
					int now_count = data.getIntExtra("share_count", 0);
					int sub_display_in_list = data.getIntExtra("sub_display_in_list", 0);
					deviceResult.getDevice().setSub_display_in_list(sub_display_in_list);
					deviceResult.getShared_info().setShared_count(now_count + "");
					deviceResult.getDevice().setDevice_name(deviceName);
					String title = deviceName;
					if (title.length() > 10) {
						title = title.substring(0, 10) + "...";
					}
					titleView.setText(title);
					// Compares against the name captured in openSettings. If it changed, the
					// cached stream stored under encrypt(user_name + feedId), the same key
					// handleDeviceResult writes, is rewritten with the new name.
					if(!this.deviceName.equals(deviceName)) {
						String userPin = PreferenceUtil.getValue(getActivity(),
								"pref_user", "user_name", "");
						JdLog.logAndPersist("",userPin);
						String uniqueId = feedId;
						String uuid = AesKeyUtil.encrypt(userPin + uniqueId);
						String streams = StreamCacheUtils.loadStream(uuid);
						Gson gson = new Gson();
						Result result = gson.fromJson(streams, Result.class);
						// result is null when no stream is cached or it cannot be parsed. The
						// rename is then skipped, but the value is still written back.
						if(result!=null)
						{
							result.getDevice().setDevice_name(deviceName);
						}
						streams = gson.toJson(result);
						StreamCacheUtils.saveStream(streams,uuid);
						nameChanged = true;
					}
				}
				break;
			}
			break;
		}
	}

	/**
	 * A button's tag selects its action. "goBack", "close" and "setting" are handled natively; any
	 * other tag is taken as a page function name and run as javascript:<tag>();. With no tag,
	 * button1 goes back, button4 opens settings, and buttons 2 and 3 do nothing.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_prompt_msg:
			intent = new Intent(activity, DevicePromptActivity.class);
			intent.putExtra("feed_id", feedId);
			intent.putExtra("url", url);
			startPageForward(intent);
			break;
		case R.id.button1:
			if (v.getTag() == null || TextUtils.isEmpty((String) v.getTag())) {
				goBack();
			} else {
				String tag = (String) v.getTag();
				if ("goBack".equals(tag)) {
					goBack();
				} else if ("close".equals(tag)) {
					activity.finish();
				} else if ("setting".equals(tag)) {
					openSettings();
				} else {

					webView.loadUrl("javascript:" + tag + "();");
				}
			}
			break;
		case R.id.button2:
		case R.id.button3:
			if (v.getTag() != null && !TextUtils.isEmpty((String) v.getTag())) {
				String tag = (String) v.getTag();
				if ("goBack".equals(tag)) {
					goBack();
				} else if ("close".equals(tag)) {
					activity.finish();
				} else if ("setting".equals(tag)) {
					openSettings();
				} else {
					webView.loadUrl("javascript:" + tag + "();");
				}
			}
			break;
		case R.id.button4:
			if (v.getTag() != null && !TextUtils.isEmpty((String) v.getTag())) {
				String tag = (String) v.getTag();
				if ("goBack".equals(tag)) {
					goBack();
				} else if ("close".equals(tag)) {
					activity.finish();
				} else if ("setting".equals(tag)) {
					openSettings();
				} else {
					webView.loadUrl("javascript:" + tag + "();");
				}
			} else {
				openSettings();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the WebView history. If the entry before the current one is the root page, the more
	 * button is shown again. Standing on the root leaves the page or switches to pendingFeedId;
	 * otherwise the WebView steps back.
	 */
	private void goBack() {
		WebBackForwardList webBackForwardList = webView.copyBackForwardList();
		if (webBackForwardList.getCurrentItem() != null) {
			String currentHistoryUrl = webBackForwardList.getCurrentItem().getUrl();
			JdLog.logAndPersist("", "closeBP" + currentHistoryUrl + ",size=" + webBackForwardList.getSize());
			if (webBackForwardList.getCurrentIndex() > 0) {
				String nextHistoryUrl = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1)
						.getUrl();
				JdLog.logAndPersist("", "closeBP2: " + nextHistoryUrl + "$$");
				if (nextHistoryUrl.equals(htmlUrl) || nextHistoryUrl.equals(htmlUrl + "#")) {
					JdLog.logAndPersist("", "" + nextHistoryUrl);
					moreButton.setNativeViewVisibility(View.VISIBLE);
				}
			}
			JdLog.logAndPersist("", "closeBP1: " + currentHistoryUrl + "$$");
			// The "#" form counts as the root only when no history remains, so an anchor added on
			// top of the root still steps back first.
			if (currentHistoryUrl.equals(htmlUrl) || (currentHistoryUrl.equals(htmlUrl + "#") && !webView.canGoBack())) {
				JdLog.logAndPersist("", "" + currentHistoryUrl);
				if(!TextUtils.isEmpty(pendingFeedId) && !TextUtils.isEmpty(mainAccessKey)) {
					feedId = pendingFeedId;
					mainAccessKey = null;
					pendingFeedId = null;
					sharedStatus = null;
					htmlInited = false;
					if (statusReceiver != null) {
						unregisterStatusReceiver();
						statusReceiver = null;
						releaseFeed(feedId);
					}
                    // After a rename, the cache is deleted and fetched again; otherwise the cached
                    // copy is loaded with loadLocal.
                    if (nameChanged){
                        String pinName = PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", "");
                        File cacheDir = new File(activity.getCacheDir().getPath(), "logs");
                        File file = new File(cacheDir.getAbsolutePath() + File.separator + AesKeyUtil.encrypt(pinName + "_" + feedId + "_" + ApiUrls.getStreamsAndH5InfoUrl));
                        if (file.exists()) {
                            file.delete();
                        }
                        deviceController.fetchModel(feedId);
                    } else {
                        deviceController.loadLocal(feedId);
                    }
				} else {
					activity.finish();
				}
			} else if (webView.canGoBack()) {
				webView.goBack(); // goBack()表示返回WebView的上一页面
			} else {
				activity.finish();
			}
		} else {
			JdLog.logAndPersist("", "");
			activity.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments must be non-null. feed_id and url come from the caller, and h5_debug_url,
		// when non-empty, replaces the page URL.
		feedId = getArguments().getString("feed_id");
		url = getArguments().getString("url");
		/** 获取h5调试路径 */
		debugUrl = getArguments().getString("h5_debug_url");
		if (getArguments().getString("msg_id") != null) {
			promptMsgId = getArguments().getString("msg_id");
		}
		if (getArguments().getString("content") != null) {
			promptContent = getArguments().getString("content");
		}
		detailModel = (DevDetailModel) getArguments().getSerializable("list_model");
		// The host activity must be a ModelDetailActivity, or this cast fails.
		deviceController = new ModelDetailCache((ModelDetailActivity) activity);
		deviceController.setListener(this);

	}


	@Override
	public void onDestroy() {
		// Unregisters the receiver and cancels the banner timer before destroying the WebView, so
		// no callback touches a destroyed view.
		super.onDestroy();
		unregisterStatusReceiver();
		if (promptTimer != null) {
			promptTimer.cancel();
		}
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		releaseFeed(feedId);
	}

	/**
	 * Does nothing if the receiver was never registered. Errors from unregistering are only
	 * printed.
	 */
	void unregisterStatusReceiver() {
		if (localBroadcastManager != null && statusReceiver != null) {
			try {
				localBroadcastManager.unregisterReceiver(statusReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (htmlBridgeLayout != null) {
			htmlBridgeLayout.paused = true;
		}
		Intent intent = new Intent(getActivity(), DeviceDetailService.class);
		intent.setAction("com.jd.smart.action.stop_find_one");
		getActivity().startService(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		Intent intent = new Intent();
		intent.setClass(activity, DeviceDetailService.class);
		intent.setAction("com.jd.smart.action.find_all");
		activity.startService(intent);

		if (htmlBridgeLayout != null) {
			htmlBridgeLayout.paused = false;
		}
		startFindService();
	}

	/**
	 * Parses the response, stores the device fields, caches a trimmed copy of the JSON and loads
	 * the page. Only a response with an "h5" section updates deviceResult, the title, the page and
	 * the receiver.
	 */
	private void handleDeviceResult(String result) {
		if (ApiResponseHandler.handleApiResult(activity, result)) {
			Gson gson = new Gson();
			String resultString = "";
			JSONObject jsonObject = null;
			try {
				resultString = new JSONObject(result).getString("result");
				jsonObject = new JSONObject(resultString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Result r = gson.fromJson(resultString, Result.class);
			String downloadUrl = r.getProduct().getScript_url();
			JdLog.logAndPersist("DOWNLOADTASK", "url = " + (downloadUrl));

			deviceController.downloadScript(downloadUrl);

			ResultDevice device = r.getDevice();
			resultDevice = device;
			this.accessKey = device.getAccess_key();
			// The main device key is only overwritten when the response includes a main device
			// that has one.
			if (r.getMain_device() != null && r.getMain_device().size() > 0 && r.getMain_device().get(0).getDevice().getAccess_key() != null){
				mainAccessKey = r.getMain_device().get(0).getDevice().getAccess_key();
			}
			// Cleared only when sub_devices is present, so a response without the list keeps the
			// previous ids.
			if (r.getDevice().getSub_devices() != null) {
				subDeviceIds.clear();
				for (int i = 0; i < r.getDevice().getSub_devices().size(); i++) {
					subDeviceIds.add(r.getDevice().getSub_devices().get(i).getDevice().getFeed_id());
				}
			}
			productUuid = r.getProduct().getProduct_uuid();
			deviceId = device.getDevice_id();
			deviceNameValue = device.getDevice_name();
			sharedStatus = r.getShared_info().getIsShared();
            reportOpen();
			JdLog.logAndPersist("", jsonObject.toString());

			if (!jsonObject.isNull("h5")) {

				setTitleBarBackground(R.color.titile_bar_bg);
				deviceResult = r;

				startFindService();

				String name = device.getDevice_name();
				if (name.length() > 10) {
					name = name.substring(0, 10) + "...";
				}
				titleView.setText(name);

				// The cache key encrypt(user_name + feedId) must match the one used for the rename
				// rewrite in onActivityResult.
				String pinName = PreferenceUtil.getValue(activity, "pref_user",
						"user_name", "");
				JdLog.logAndPersist("", pinName);
				String uniqueId = feedId;
				String uuid = AesKeyUtil.encrypt(pinName + uniqueId);

				try {
					JSONObject versionObj = new JSONObject();
					versionObj.put("version_name", PackageInfoUtil.getVersionName(activity));
					versionObj.put("version_code", PackageInfoUtil.getVersionCode(activity));
					jsonObject.put("appinfo", versionObj);
				} catch (Exception e) {
					JdLog.logThrowable(e);
				}

				// 只保留数据流的stream_id和current_value
				JSONArray streams = null;
				try {
					JSONObject device_info = jsonObject.getJSONObject("device");
					// The access key is blanked in the copy that gets cached.
					device_info.put("access_key", "");
					device_info.put("feed_id", device_info.getString("feed_id"));
					// onlineStatus 0 from the status broadcast marks the copy with lan_status "1"
					// and status "1".
					if (onlineStatus == 0){
						device_info.put("lan_status", "1");
					}
					streams = jsonObject.optJSONArray("streams");
					if (streams != null) {
						JSONArray streamArray = new JSONArray();
						for (int i = 0; i < streams.length(); i++) {
							JSONObject streamObject = streams.optJSONObject(i);
							JSONObject streamObj = new JSONObject();
							streamObj.put("stream_id", streamObject.opt("stream_id"));
							streamObj.put("current_value", streamObject.opt("current_value"));
							streamArray.put(streamObj);
						}
						streams = streamArray;
					}
					if (onlineStatus == 0){
						device_info.put("status", "1");
					}
				} catch (Exception e2) {
					JdLog.logThrowable(e2);
				}

				StreamCacheUtils.saveStream(jsonObject.toString(), uuid);
				JdLog.logAndPersist("", "h5 true :" + uuid);
				try {
					JSONObject jsonObject2 = jsonObject.getJSONObject("h5");
					if (TextUtils.isEmpty(debugUrl)){
						htmlUrl = jsonObject2.getString("url");
					}else{
						htmlUrl = debugUrl;
						JdLog.logAndPersist("h5debug","debug_url:" + debugUrl);
						CustomerToast.makeText(activity, "", Toast.LENGTH_SHORT).show();
					}

					htmlVersion = jsonObject2.getString("version");
					// When the bridge already exists, only the URL is reloaded (a no-op if
					// unchanged); otherwise the WebView is set up once for this feed.
					if (htmlInited) {
						JdLog.logAndPersist("isInited", htmlInited + "  loadHtml");
						loadUrl(htmlUrl);
					} else {
						JdLog.logAndPersist("isInited", htmlInited + "  initHtml");
						initHtml(htmlUrl, streams);
						htmlInited = true;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				// Registered once per feed. requestSnapshot(feedId) is called first, then the
				// receiver is bound to the current webView and feedId for the three actions.
				if (statusReceiver == null) {
					requestSnapshot(feedId);
					localBroadcastManager = LocalBroadcastManager.getInstance(activity);
					receiverFilter = new IntentFilter();
					receiverFilter.addAction("message_ACTION");
					receiverFilter.addAction("init_msg");
					receiverFilter.addAction("com.jd.smart.action.status_change");
					statusReceiver = new StatusReceiver(this, webView, feedId);
					localBroadcastManager.registerReceiver(statusReceiver, receiverFilter);
				}
			}
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String errorStatus = jsonObject.getString("status");
				String error = jsonObject.getString("error");
				JSONObject jsonObject2 = new JSONObject(error);
				String errorCode = jsonObject2.getString("errorCode");
				// Only errorCode "203" closes the page. Other errors fall through to the prompt
				// banner below.
				if ("203".equals(errorCode)) {
					activity.finish();
				}
			} catch (Exception e) {
				JdLog.logThrowable(e);
			}
		}

		// Runs after both success and error responses.
		if (promptMsgId != null && promptContent != null) {
			promptMsgView.setText(promptContent);
			promptLayout.setVisibility(View.VISIBLE);
			promptTimer = new PromptCountDownTimer(2000, 1000);
			promptTimer.start();
		}
	}

	/**
	 * Non-static so onFinish can hide promptLayout. It cancels itself through the promptTimer
	 * field, which points at this instance.
	 */
	private class PromptCountDownTimer extends CountDownTimer {
		public PromptCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			promptLayout.setVisibility(View.GONE);
			promptTimer.cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

	/**
	 * reportSent is never cleared in this class, so the event is sent at most once per fragment
	 * instance.
	 */
	private void reportOpen() {
        if (!reportSent) {
			reportSent = true;
			MobJaAgentProxy.onEvent(activity, "JDweilink_201510163|12", productUuid);
        }
    }

    /**
     * Stores the value so handleDeviceResult can mark LAN status, and passes it to the adapter's
     * setMode once the bridge exists.
     */
    private void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
        if (resultDevice != null) {
            onlineStatusView.setText(!"1".equals(resultDevice.getStatus()) && onlineStatus != 0 ? "" : "");
        }
        if (htmlBridgeLayout != null){
            htmlBridgeLayout.setMode(onlineStatus);
        }
    }

    /**
     * Starts the find_one_loop for feedId only when the network is up, deviceResult is loaded and
     * the product's lancon value is above 0. Before the first h5 result this does nothing.
     */
    private void startFindService() {
        if (NetworkUtils.isNetworkAvailable() && deviceResult != null && deviceResult.getProduct().getLancon() > 0) {
            Intent intent = new Intent(getActivity(), DeviceDetailService.class);
            intent.setAction("com.jd.smart.action.find_one_loop");
            intent.putExtra("feed_id", feedId);
            getActivity().startService(intent);
        }
    }

	private boolean reportSent = false;
	/**
	 * The current page adapter. It is null until initHtml runs, onPause and onResume toggle its
	 * paused flag, and a feed switch replaces it.
	 */
	private Html5Adapter htmlBridgeLayout;
}
