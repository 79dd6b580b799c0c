/*
 * Closes the completion prompt and either asks the player listener to retry or, once
 * completionErrorCount is above 2, resets the count and finishes the activity.
 */
package com.jd.smart.fragment.video;

import android.view.View;

import com.jd.smart.activity.PromptDialog;

class CompletionRetryListener implements View.OnClickListener {

    final PromptDialog dialog;
    final VideoFragment fragment;

    CompletionRetryListener(VideoFragment f, PromptDialog d) {
        fragment = f;
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Traced from 0: three clicks raise the count to 1, 2 and 3, each with a retry. The fourth
        // click sees 3 and closes the screen. onCompletion picks its button label from the same
        // test, so the label matches what this click will do.
        if (fragment.completionErrorCount > 2) {
            fragment.completionErrorCount = 0;
            fragment.getActivity().finish();
        } else {
            fragment.completionErrorCount++;
            if (fragment.playerListener != null) {
                fragment.playerListener.onRetry();
            }
        }
    }
    
}
