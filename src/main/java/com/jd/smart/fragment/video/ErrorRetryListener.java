/*
 * Same retry-or-quit rule as the completion listener, but it counts on playErrorCount, so failed
 * plays and unexpected completions each get their own three retries.
 */
package com.jd.smart.fragment.video;

import android.view.View;

import com.jd.smart.activity.PromptDialog;

class ErrorRetryListener implements View.OnClickListener {

    final PromptDialog dialog;
    final VideoFragment fragment;

    ErrorRetryListener(VideoFragment f, PromptDialog d) {
        fragment = f;
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Above 2 means three retries have been used. The count is reset before finishing, so a
        // new attempt on this fragment would start from zero.
        if (fragment.playErrorCount > 2) {
            fragment.playErrorCount = 0;
            fragment.getActivity().finish();
        } else {
            fragment.playErrorCount++;
            if (fragment.playerListener != null) {
                fragment.playerListener.onRetry();
            }
        }
    }

}
