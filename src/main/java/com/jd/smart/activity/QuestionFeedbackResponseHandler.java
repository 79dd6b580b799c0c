/*
 * Handles the reply to a question-feedback submission, showing a loading indicator around the
 * request. A reply accepted by handleApiResult shows a success prompt with only a confirm button,
 * which closes the activity. A transport failure shows a short toast.
 */
package com.jd.smart.activity;

import android.view.View;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

class QuestionFeedbackResponseHandler extends TextResponseHandler {
    final QuestionFeedbackActivity activity;
    QuestionFeedbackResponseHandler(QuestionFeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int responseCode, Header[] headers, String responseString) {
        if (ApiResponseHandler.handleApiResult(activity, responseString)) {
            PromptDialog promptDialog = new PromptDialog(activity, R.style.jdPromptDialog);
            promptDialog.title = "提交成功";
            // PromptDialog only shows non-empty text, so this empty message leaves the message
            // view in the layout's default visibility.
            promptDialog.message = "";
            promptDialog.setConfirmListener(new PromptDismissListener(this, promptDialog));
            promptDialog.show();
            // Called after show() because setCancelVisibility needs the views created in onCreate.
            promptDialog.setCancelVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure(int responseCode, Header[] headers, String responseString, Throwable throwable) {
        Toast.makeText(activity, "提交失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        // hideLoading runs before super.onFinish, mirroring onStart, which shows the indicator
        // before super.onStart.
        JDBaseActivity.hideLoading(activity);
        super.onFinish();
    }

    @Override
    public void onStart() {
        JDBaseActivity.showLoading(activity);
        super.onStart();
    }

}
