package com.jd.smart.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.config.AppState;
import com.jd.smart.ctrler.modeldetail.ModelDetailCache;
import com.jd.smart.dynamiclayout.util.DebugConfig;
import com.jd.smart.fragment.detail.DetailBaseFragment;
import com.jd.smart.fragment.detail.HtmlDetailFragment;
import com.jd.smart.fragment.detail.NativeDetailFragment;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.circletask.Result;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.List;

/**
 * 设备详情页：先取设备的产品信息，有h5地址的显示HtmlDetailFragment，否则显示由产品模板生成的NativeDetailFragment。
 */
public class ModelDetailActivity extends JDBaseFragmentActivty {

	DetailBaseFragment detailFragment;
	private ModelDetailCache detailCache;
	private TextView loadingText;
	private String feedId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_model_detail);
		loadingText = (TextView) findViewById(R.id.tv_loading_text);
		feedId = getIntent().getStringExtra("feed_id");
		if (TextUtils.isEmpty(feedId)) {
			finish();
			return;
		}
		detailCache = new ModelDetailCache(this);
		detailCache.setListener(new DetailLoadCallback(this));
		detailCache.fetchModel(feedId);
	}

	/** DetailLoadCallback 选好fragment后调用 */
	void showDetailFragment() {
		if (isFinishing() || detailFragment == null) {
			return;
		}
		loadingText.setVisibility(View.GONE);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.detail_container, detailFragment)
				.commitAllowingStateLoss();
	}

	public void setLoadingText(String text) {
		if (loadingText != null && !TextUtils.isEmpty(text)) {
			loadingText.setText(text);
		}
	}

	/** 重新打开本页 */
	public void reload() {
		Intent intent = new Intent(getIntent());
		intent.setClass(this, ModelDetailActivity.class);
		startActivity(intent);
	}

	public Result getDeviceInfo() {
		return detailFragment == null ? null : detailFragment.getResult();
	}

	public String getAccessKey() {
		return detailFragment == null ? null : detailFragment.getDescription();
	}

	public String getScriptPath() {
		return detailFragment == null ? null : detailFragment.getSubtitle();
	}

	public String getProductId() {
		return detailFragment == null ? null : detailFragment.getTitle();
	}

	/** 设备在线状态变化（快照中的status） */
	public void updateStatus(String status) {
		if (detailFragment instanceof NativeDetailFragment) {
			((NativeDetailFragment) detailFragment).updateOnlineStatus(status);
		}
	}

	/** 刚取到的产品模板的头图（已缓存的模板由NativeDetailFragment.onResult显示） */
	public void showHeadImage(String url) {
		if (detailFragment instanceof NativeDetailFragment) {
			((NativeDetailFragment) detailFragment).showHeadImage(url);
		}
	}

	public void goBack() {
		if (detailFragment instanceof HtmlDetailFragment) {
			((HtmlDetailFragment) detailFragment).handleBack();
		} else {
			finish();
		}
	}

	/** 推送打开本页时主界面不在（JDReceiver 置 pendingModelDetail），返回时回到主界面 */
	@Override
	public void finish() {
		if (AppState.pendingModelDetail) {
			AppState.pendingModelDetail = false;
			startActivity(new Intent(this, MainFragmentActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		}
		super.finish();
	}

	public void launchActivity(Intent intent) {
		startPageForward(intent);
	}

	/**
	 * 网关页面里打开某个产品的子设备：在网关的子设备中找到该产品，换成子设备的页面，返回时回到网关。
	 */
	public void jumpSubDevice(String subProductUuid, String gatewayFeedId, String gatewayAccessKey, String productKey) {
		Result gateway = getDeviceInfo();
		if (gateway == null || gateway.getDevice() == null || !(detailFragment instanceof HtmlDetailFragment)) {
			return;
		}
		List<Result> subDevices = gateway.getDevice().getSub_devices();
		if (subDevices != null) {
			for (Result sub : subDevices) {
				if (sub.getProduct() != null && subProductUuid != null
						&& subProductUuid.equals(sub.getProduct().getProduct_uuid())) {
					String shared = gateway.getShared_info() == null ? null : gateway.getShared_info().getIsShared();
					((HtmlDetailFragment) detailFragment).reloadFeed(sub.getDevice().getFeed_id(), gatewayFeedId,
							gatewayAccessKey, shared);
					return;
				}
			}
		}
		showToast("未找到该子设备");
	}

	public void showDebugMessage(String msg) {
		JdLog.logAndPersist("ModelDetail", msg);
		if (DebugConfig.debugEnabled) {
			showToast(msg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && detailFragment instanceof HtmlDetailFragment) {
			((HtmlDetailFragment) detailFragment).handleBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** h5通知有可用更新时在“更多”上显示提示点 */
	public static void showMenu(Activity activity) {
		setMenuDot(activity, View.VISIBLE);
	}

	public static void hideMenu(Activity activity) {
		setMenuDot(activity, View.GONE);
	}

	private static void setMenuDot(Activity activity, int visibility) {
		if (activity != null) {
			View dot = activity.findViewById(R.id.menu_dot);
			if (dot != null) {
				dot.setVisibility(visibility);
			}
		}
	}

	/**
	 * 从产品模板（xml）中取出头图地址：根节点的 headimage 属性。
	 */
	public static String parseHeadImage(String xml) {
		if (TextUtils.isEmpty(xml)) {
			return null;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String url = parser.getAttributeValue(null, "headimage");
					if (!TextUtils.isEmpty(url)) {
						return url;
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			JdLog.logThrowable(e);
		}
		return null;
	}
}
