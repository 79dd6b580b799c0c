/*
 * Runs push-to-talk for the voice view. Pressing starts a fresh recognition session and shows the
 * highlighted button, the popup and the controls; releasing ends the session. A press shorter than
 * one second is cancelled rather than finished, so it produces no result. The touch event is
 * always consumed.
 */
package com.jd.smart.dynamiclayout.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.jd.smart.log.JdLog;
import com.nostra13.universalimageloader.core.ImageLoader;

class VoiceTouchListener implements View.OnTouchListener {
        final ViewGroupVoice voice;

        VoiceTouchListener(ViewGroupVoice viewGroupVoice) {
            this.voice = viewGroupVoice;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
            default:
                break;
            case MotionEvent.ACTION_DOWN:
                // The press time is stored so ACTION_UP can measure how long the button was held.
                voice.elapsedTime = System.currentTimeMillis();
                // Any running session is stopped and cancelled, and old text is cleared, so
                // results from it can't mix into the new session.
                if (voice.recognizer.isListening())
                    voice.recognizer.stopListening();
                voice.recognizer.cancel();
                voice.resultBuilder.delete(0, voice.resultBuilder.length());
                // Parameters are reset, then set for Mandarin Chinese with vad_eos at 10000.
                voice.recognizer.setParameter("params", null);
                voice.recognizer.setParameter("language", "zh_cn");
                voice.recognizer.setParameter("accent", "mandarin");
                voice.recognizer.setParameter("vad_eos", "10000");
                int i = voice.recognizer.startListening(voice.recognizerListener);
                // A non-zero return code means listening didn't start. The code is shown, but the
                // popup still opens.
                if (i != 0)
                    Toast.makeText(voice.context, "听写失败,错误码：" + i, Toast.LENGTH_SHORT).show();
                ImageLoader.getInstance().displayImage(voice.highlightImage, voice.backgroundView,
                        voice.displayOptions);
                voice.showPopup();
                voice.showControl();
                break;
            case MotionEvent.ACTION_UP:
                // a short press is treated as a click and discarded
                if (System.currentTimeMillis() - voice.elapsedTime < 1000L) {
                    JdLog.logAndPersist(voice.logTag, "点击事件不处理");
                    voice.recognizer.stopListening();
                    voice.recognizer.cancel();
                } else {
                    // A long press only stops listening, so the recognizer can still deliver its
                    // final result.
                    voice.recognizer.stopListening();
                }
                // In both cases the normal background is restored and the popup and controls are
                // hidden.
                ImageLoader.getInstance().displayImage(voice.backgroundImage, voice.backgroundView,
                        voice.displayOptions);
                voice.popupWindow.dismiss();
                voice.hideControl();
            }
            return true;
        }
    }
