/*
 * Controls the voice input panel and the speech recognizer behind it. Tapping the voice button
 * starts a session when the network is available, and otherwise reports a failure to the
 * ResultListener. Tapping the wave view stops listening. RecognizerResultListener switches the
 * panel's three views during a session and fills resultText, which it reads and clears on the
 * final result. The context must be a VoiceControlActivity, because startListening casts it to
 * clear that screen's earlier result. refresh stops the loading animation and cancels, stops and
 * destroys the recognizer.
 */
package com.jd.smart.ctrler.voice;

import android.view.View;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechRecognizer;
import com.jd.smart.R;
import com.jd.smart.activity.VoiceControlActivity;
import com.jd.smart.ctrler.BaseController;
import com.jd.smart.utils.NetworkUtils;
import com.jd.smart.view.LoadingView;
import com.jd.smart.view.WaveView;

/**
 * 调用科大讯飞语音识别，开始识别调用startListening
 *
 */
public class VoiceRecognizer extends BaseController implements View.OnClickListener {

    public interface ResultListener {
        void onResult(String error, String success);
    }

    View loadingLayout;
    WaveView waveView;
    /**
     * Receives either an error message with null success text, or null error with the full
     * recognized text from the final result.
     */
    ResultListener listener;
    // 语记听写对象
    SpeechRecognizer recognizer;
    // 缓存用户的语音
    StringBuilder resultText = new StringBuilder();
    View voiceButton;
    private View voiceLayout;

    private InitListener initListener = new RecognizerInitListener(this);

    private RecognizerListener recognizerListener = new RecognizerResultListener(this);

    public VoiceRecognizer(View view) {
        super(view);
        initViews();
        recognizer = SpeechRecognizer.createRecognizer(context, initListener);
    }

    /**
     * Used for recognizer start failures and for recognition errors; recognition errors pass a
     * fixed message.
     */
    void notifyResult(String error) {
        if (listener != null) {
            listener.onResult(error, null);
        }
    }

    final void setVolume(int vol) {
        waveView.setProgress(vol);
    }

    private void initViews() {
        waveView = (WaveView) findView(R.id.wave_view);
        setVolume(0);

        loadingLayout = findView(R.id.layout_voice_loading);
        final LoadingView loadingView = (LoadingView) findView(R.id.iv_loading);

        // 设置loading图片
        loadingView.setDrawableResId(R.drawable.voice_loading);

        voiceButton = findView(R.id.iv_voicebtn);
        voiceButton.setOnClickListener(this);

        waveView.setOnClickListener(this);
        voiceLayout = findView(R.id.layout_voice);
    }

    /**
     * Empties the buffer in place, so RecognizerResultListener keeps appending to the same
     * instance.
     */
    final void clearResult() {
        if (resultText != null && resultText.length() > 0) {
            resultText.delete(0, resultText.length());
        }
    }

    @Override
    public void refresh() {
        LoadingView loadingView = (LoadingView) findView(R.id.iv_loading);
        loadingView.stopLoading();

        recognizer.cancel();
        recognizer.stopListening();
        recognizer.destroy();
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public void setVisible(boolean visible) {
        setVisibleReset(visible, true);
    }

    /**
     * With reset false the panel also returns to its idle state: button shown, loading hidden,
     * wave view invisible. With reset true only the outer layout changes.
     */
    public void setVisibleReset(boolean visible, boolean reset) {
        voiceLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!reset) {
            loadingLayout.setVisibility(View.GONE);
            voiceButton.setVisibility(View.VISIBLE);
            waveView.setVisibility(View.INVISIBLE);
        }
    }
    
    // 开始识别
    public void startListening() {
        // 清除上次识别结果
        ((VoiceControlActivity) context).clearResult();

        // 参数配置
        recognizer.setParameter(SpeechConstant.PARAMS, null);
        recognizer.setParameter(SpeechConstant.LANGUAGE, "");
        // 设置方言，mandarin为普通话
        recognizer.setParameter(SpeechConstant.ACCENT, "mandarin");

        // 开始识别
        int ret = recognizer.startListening(recognizerListener);
        // A failing start code reaches the listener as its decimal string, through the same error
        // path that recognition errors use.
        if (ret != ErrorCode.SUCCESS) {
            notifyResult("" + ret);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_voicebtn:
                // Without a network no session starts. The listener receives an empty error, and
                // any listening in progress is stopped.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context,"",Toast.LENGTH_SHORT).show();
                    startListening();
                } else {
                    if (listener != null) {
                        listener.onResult("", null);
                    }
                    recognizer.stopListening();
                }
                break;
            case R.id.wave_view:
                recognizer.stopListening();
                break;
            default:
                break;
        }
    }
}
