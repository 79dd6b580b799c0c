/*
 * Receives speech recognition callbacks for the voice view and turns them into text that is shown,
 * logged and sent to the device. Each partial result is parsed and appended to the view's shared
 * result buffer, and also to the target field if one is set. On the last result, the whole buffer
 * is sent as the stream value. The buffer is emptied after the last result and after any error.
 */
package com.jd.smart.dynamiclayout.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.jd.smart.log.JdLog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

class VoiceRecognizerListener implements RecognizerListener {
        final ViewGroupVoice voice;

        VoiceRecognizerListener(ViewGroupVoice viewGroupVoice) {
            this.voice = viewGroupVoice;
        }

        /**
         * Joins the first candidate word of each segment in the ws array. For example, two
         * segments whose first cw entries have w "a" and "b" give "ab". A parse error returns the
         * words gathered so far.
         */
        private String parseResult(String jsonString) {
            StringBuffer ret = new StringBuffer();
            try {
                JSONTokener tokener = new JSONTokener(jsonString);
                JSONObject joResult = new JSONObject(tokener);

                JSONArray words = joResult.getJSONArray("ws");
                for (int i = 0; i < words.length(); i++) {
                    // 转写结果词，默认使用第一个结果
                    JSONArray items = words.getJSONObject(i)
                            .getJSONArray("cw");
                    JSONObject obj = items.getJSONObject(0);
                    ret.append(obj.getString("w"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret.toString();
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
            voice.hideControl();
        }

        @Override
        public void onError(SpeechError error) {
            // Every error shows the same toast whatever its code, unselects the button and drops
            // the partial text.
            Toast.makeText(voice.context, "未检测到有效声音", Toast.LENGTH_SHORT).show();
            voice.backgroundView.setSelected(false);
            voice.hideControl();
            voice.resultBuilder.delete(0, voice.resultBuilder.length());
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2,
                Bundle bundle) {
        }

        @Override
        public void onResult(RecognizerResult result,
                boolean isLast) {
            String str = parseResult(result
                    .getResultString());
            // Partial results build up here until isLast.
            voice.resultBuilder.append(str);
            if (voice.targetField != null) {
                voice.targetField.appendText(str);
            }
            JdLog.logAndPersist(voice.logTag, str);

            if (isLast) {
                voice.hideControl();
                // Without a stream id, the text is still shown and logged but not sent.
                if (!TextUtils.isEmpty(voice.stream.getStreamId())) {
                    String realMsg = voice.resultBuilder.toString();
                    if (!TextUtils.isEmpty(realMsg)) {
                        voice.sendValue(voice.device.getFeed_id(),
                                voice.stream.getStreamId(),
                                realMsg);
                    }
                }
                JdLog.logAndPersist(voice.logTag, "last = " + voice.resultBuilder.toString());
                voice.backgroundView.setSelected(false);
                // Clearing after the send keeps the next session from resending this text.
                voice.resultBuilder.delete(0, voice.resultBuilder.length());
            }
        }

        @Override
        public void onVolumeChanged(int volume) {
            voice.animateLevels(volume);
        }
    }
