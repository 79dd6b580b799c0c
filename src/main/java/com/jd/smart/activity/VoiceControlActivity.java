package com.jd.smart.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.ctrler.voice.SpeechPlayer;
import com.jd.smart.ctrler.voice.TextCommandController;
import com.jd.smart.ctrler.voice.VoiceRecognizer;
import com.jd.smart.log.JdLog;

/**
 * 语音控制：识别用户说的话，交给后台转成设备命令执行，再把结果播报出来。
 */
public class VoiceControlActivity extends JDBaseActivity implements View.OnClickListener,
		VoiceRecognizer.ResultListener, TextCommandController.TextCallback {

	SpeechPlayer speechPlayer;
	MediaPlayer mediaPlayer;
	private VoiceRecognizer voiceRecognizer;
	private TextCommandController commandController;
	private TextView voiceTextView;
	private TextView replyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_control);
		((TextView) findViewById(R.id.tv_title)).setText("语音控制");
		findViewById(R.id.iv_left).setOnClickListener(this);
		voiceTextView = (TextView) findViewById(R.id.tv_voice_text);
		replyView = (TextView) findViewById(R.id.tv_voice_reply);

		View root = findViewById(R.id.layout_voice_root);
		voiceRecognizer = new VoiceRecognizer(root);
		voiceRecognizer.setListener(this);
		voiceRecognizer.setVisible(true);
		commandController = new TextCommandController(root);
		commandController.setCallback(this);
		speechPlayer = new SpeechPlayer(root);

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new PlayerCompletionListener(this));

		speechPlayer.speakWithCallback("请问有什么可以帮您", new VoiceRecognizeListener(this));
	}

	/** 开始新的识别前清掉上次的结果 */
	public void clearResult() {
		voiceTextView.setText("");
		replyView.setText("");
	}

	@Override
	public void onResult(String error, String success) {
		if (!TextUtils.isEmpty(success)) {
			voiceTextView.setText(success);
			commandController.setCancelled(false);
			commandController.showLoading(true);
			commandController.sendRequest(success);
		} else {
			String msg = TextUtils.isEmpty(error) ? "没有听清，请再说一遍" : error;
			replyView.setText(msg);
			speechPlayer.speak(msg);
		}
	}

	@Override
	public void onResponse(String errorMessage, boolean webview) {
		commandController.showLoading(false);
		JdLog.logAndPersist(pageName, "voice reply: " + errorMessage);
		String reply = TextUtils.isEmpty(errorMessage) ? "操作失败" : errorMessage;
		replyView.setText(reply);
		speechPlayer.speak(reply);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_left) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		commandController.setCancelled(true);
		voiceRecognizer.refresh();
		speechPlayer.refresh();
		mediaPlayer.release();
		super.onDestroy();
	}
}
