/*
 * Passes recognizer events on to the VoiceRecognizer's views and result buffer. When speech begins
 * the wave view is shown, and when speech ends the loading layout replaces it. Errors and the
 * final result bring back the voice button. Each partial result is parsed from JSON and appended
 * to the owner's shared buffer. On the last result the whole buffered text goes to the listener,
 * listening stops, and the buffer is cleared for the next session.
 */
package com.jd.smart.ctrler.voice;

import android.os.Bundle;
import android.view.View;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.jd.smart.log.JdLog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

class RecognizerResultListener implements RecognizerListener {

    final VoiceRecognizer owner;

    RecognizerResultListener(VoiceRecognizer recognizer) {
        owner = recognizer;
    }

    /**
     * Joins the first candidate word of each "ws" entry, so
     * {"ws":[{"cw":[{"w":"a"}]},{"cw":[{"w":"b"}]}]} yields "ab". Any parse exception is
     * swallowed, and the method returns whatever was appended before it, which may be empty.
     */
    private String parseResult(String resultString) {

        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(resultString);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONObject wsobj = words.getJSONObject(i);
                JSONArray cwArray = wsobj.getJSONArray("cw");
                JSONObject cwobj = cwArray.getJSONObject(0);
                ret.append(cwobj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret.toString();
    }

    @Override
    public void onBeginOfSpeech() {
    	owner.waveView.setVisibility(View.VISIBLE);
    	owner.loadingLayout.setVisibility(View.GONE);
    	owner.voiceButton.setVisibility(View.GONE);
    }

    @Override
    public void onEndOfSpeech() {
    	owner.loadingLayout.setVisibility(View.VISIBLE);
    	owner.voiceButton.setVisibility(View.GONE);
    	owner.waveView.setVisibility(View.GONE);
    }

    @Override
    public void onError(SpeechError error) {
        owner.notifyResult("未检测到有效声音");
    	owner.waveView.setVisibility(View.GONE);
    	owner.loadingLayout.setVisibility(View.GONE);
    	owner.voiceButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEvent(int event, int arg1, int arg2, Bundle bundle) {

    }

    @Override
    public void onResult(RecognizerResult result, boolean islast) {
        // Every partial result is added to the buffer, so the buffer must be cleared after the
        // last one or the next session would start with stale text.
        String text = parseResult(result.getResultString());
        owner.resultText.append(text);
        JdLog.logAndPersist(owner.className, text);

        if (islast) {
        	owner.waveView.setVisibility(View.GONE);
        	owner.loadingLayout.setVisibility(View.GONE);
        	owner.voiceButton.setVisibility(View.VISIBLE);
            String ret = owner.resultText.toString();
            owner.listener.onResult(null, ret);
            owner.recognizer.stopListening();
            JdLog.logAndPersist(owner.className, "last = " + owner.resultText.toString());
            owner.clearResult();
        }
    }

    @Override
    public void onVolumeChanged(int volume) {
        owner.setVolume(volume);
    }
}
