package com.jd.smart.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.ctrler.video.VideoPlayerPresenter;
import com.jd.smart.fragment.video.VideoFragment;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.log.JdLog;
import com.nineoldandroids.animation.ObjectAnimator;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 摄像头播放页：从后台取播放地址交给VideoFragment播放，可截图、切换清晰度、发控制命令。
 */
public class VideoPlayerActivity extends JDBaseFragmentActivty implements VideoFragment.PlayerActionListener, View.OnClickListener {

	EditText inputEdit;
	private TextView resultView;
	private TextView logView;
	private TextView statusView;
	private TextView titleView;
	private TextView resolutionView;
	private View loadingLayout;
	private VideoFragment videoFragment;
	private VideoPlayerPresenter presenter;
	private String feedId;
	/** 当前在播的地址 */
	String playingAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		handler = new TitleHideHandler(this);
		feedId = getIntent().getStringExtra("feed_id");

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getIntent().getStringExtra("title"));
		statusView = (TextView) findViewById(R.id.tv_status);
		resolutionView = (TextView) findViewById(R.id.tv_resolution);
		resultView = (TextView) findViewById(R.id.tv_result);
		logView = (TextView) findViewById(R.id.tv_log);
		loadingLayout = findViewById(R.id.layout_loading);
		inputEdit = (EditText) findViewById(R.id.et_input);
		inputEdit.setOnLongClickListener(new ClearTextLongClickListener(this));
		findViewById(R.id.iv_left).setOnClickListener(this);
		findViewById(R.id.iv_right).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_snapshot).setOnClickListener(this);
		findViewById(R.id.btn_mute).setOnClickListener(this);
		resolutionView.setOnClickListener(this);

		videoFragment = VideoFragment.newInstance();
		videoFragment.setPlayerListener(this);
		getSupportFragmentManager().beginTransaction().replace(R.id.video_container, videoFragment).commitNow();

		presenter = new VideoPlayerPresenter(this, feedId);
		presenter.checkMobileDataAndLoad();
	}

	@Override
	protected void onResume() {
		super.onResume();
		presenter.startRefreshTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		presenter.stopRefreshTimer();
	}

	@Override
	protected void onDestroy() {
		handler.removeMessages(10);
		super.onDestroy();
	}

	public void playVideo(String address) {
		if (TextUtils.isEmpty(address) || isFinishing()) {
			return;
		}
		playingAddress = address;
		videoFragment.setVideoPath(address);
	}

	public void stopPlay() {
		playingAddress = null;
		if (videoFragment.getView() != null) {
			videoFragment.stopVideo();
		}
	}

	public void showLoading(boolean visible) {
		setLoadingVisible(visible);
	}

	public void setLoadingVisible(boolean visible) {
		loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void appendLog(String log) {
		JdLog.logAndPersist(className, log);
		logView.append(log + "\n");
	}

	public void showResult(String result) {
		resultView.setText(result);
	}

	public void updateResolutionView() {
		Pair<String, Integer> current = presenter.getCurrentResolution();
		resolutionView.setVisibility(current == null ? View.GONE : View.VISIBLE);
		if (current != null) {
			resolutionView.setText(current.first);
		}
	}

	/** status为"1"在线；name不为空时同时更新标题 */
	public void updateDeviceStatus(String status, String name) {
		if (!TextUtils.isEmpty(name)) {
			titleView.setText(name);
		}
		statusView.setText("1".equals(status) ? "在线" : "离线");
	}

	/** 输入框中的 "stream_id=value" 作为控制命令发给设备 */
	private void sendInputCommand() {
		String text = inputEdit.getText().toString().trim();
		int index = text.indexOf('=');
		if (index <= 0) {
			showToast("请输入 stream_id=value");
			return;
		}
		try {
			JSONObject stream = new JSONObject();
			stream.put("stream_id", text.substring(0, index).trim());
			stream.put("current_value", text.substring(index + 1).trim());
			JSONObject params = new JSONObject();
			params.put("feed_id", Long.parseLong(feedId));
			params.put("command", new JSONArray().put(stream));
			HttpUtils.post("https://gateway.example/f/service/controlDevice",
					new StringEntity(params.toString(), "utf-8"), new VideoControlResponseHandler(this));
		} catch (Exception e) {
			JdLog.logThrowable(e);
		}
	}

	private void showTitleBar() {
		View titleBar = findViewById(R.id.layout_title);
		handler.removeMessages(10);
		ObjectAnimator show = ObjectAnimator.ofFloat(titleBar, "TranslationY", titleBar.getTranslationY(), 0.0f);
		show.setDuration(300L);
		show.addListener(new ShowViewAnimatorListener(this, titleBar));
		show.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.iv_right:
			if (presenter.getDeviceResult() != null) {
				presenter.openDeviceSettings(getIntent().getStringExtra("url"));
			}
			break;
		case R.id.tv_resolution:
			presenter.nextResolution();
			break;
		case R.id.btn_send:
			sendInputCommand();
			break;
		case R.id.btn_snapshot:
			videoFragment.takeSnapshot();
			break;
		case R.id.btn_mute:
			videoFragment.toggleMute();
			break;
		default:
			// 点击画面时显示标题栏，几秒后再隐藏
			showTitleBar();
			break;
		}
	}

	@Override
	public void onSnapshot(Bitmap video) {
		if (video != null) {
			presenter.saveSnapshot(video);
		}
	}

	@Override
	public void onRetry() {
		presenter.requestVideoAddress();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 设置页解绑设备后返回102，改名后返回111（新名称在"rename"中）
		if (requestCode == 100 && resultCode == 102) {
			finish();
		} else if (requestCode == 100 && resultCode == 111 && data != null) {
			presenter.getDeviceResult().getDevice().setDevice_name(data.getStringExtra("rename"));
			titleView.setText(data.getStringExtra("rename"));
		}
	}
}
