package com.jd.smart.activity.scene;

import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

/**
 * Response handler for saving scene edits; on success the screen switches from edit layout back to
 * display layout.
 */
class SceneEditHandler extends TextResponseHandler {
    /**
     * Title shown once the save succeeds.
     */
    final String buttonText;
    final SceneDeviceDetailUI activity;

    SceneEditHandler(SceneDeviceDetailUI ui, String text) {
        this.activity = ui;
        this.buttonText = text;
    }

    public void onFinish() {
        JDBaseActivity.hideLoading(this.activity);
        super.onFinish();
    }

    public void onStart() {
        JDBaseActivity.showLoading(this.activity);
        super.onStart();
    }

    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logVerbose("onSuccess", responseString);
        if (ApiResponseHandler.handleApiResult(this.activity, responseString)) {
            this.activity.inDisplayMode = true;
            this.activity.editButton.setText("编辑");
            this.activity.editButton.setVisibility(0);
            // The big title takes the trimmed name from the name field.
            this.activity.bigTitleView.setText(this.activity.modelNameView.getText().toString().trim());
            this.activity.bigTitleView.setVisibility(0);
            this.activity.executeButton.setVisibility(0);
            this.activity.addButton.setVisibility(8);
            this.activity.deleteButton.setVisibility(8);
            this.activity.saveButton.setVisibility(8);
            this.activity.detailList.setVisibility(0);
            this.activity.divider1.setVisibility(0);
            this.activity.divider2.setVisibility(0);
            this.activity.divider3.setVisibility(0);
            this.activity.sceneScrollView.setVisibility(8);
            this.activity.nameInputLayout.setVisibility(8);
            this.activity.titleView.setText(this.buttonText);
            this.activity.titleView.setVisibility(0);
            // Repeats the hide done above; the final visibility is unchanged.
            this.activity.deleteButton.setVisibility(8);
            // Lets the execute button act again, then detail is refreshed with the saved data.
            this.activity.executeFlag = true;
            this.activity.loadDetail();
        }
    }

    /**
     * On failure the screen stays in edit mode so the user can retry the save.
     */
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        JdLog.logVerbose("onFailure", responseString);
        Toast.makeText(this.activity, "更新失败", 0).show();
        this.activity.inDisplayMode = false;
        this.activity.editButton.setVisibility(8);
        this.activity.bigTitleView.setVisibility(8);
        this.activity.executeButton.setVisibility(8);
        this.activity.addButton.setVisibility(0);
        this.activity.saveButton.setVisibility(0);
        // The delete button is set twice; the later call wins, so it ends up visible.
        this.activity.deleteButton.setVisibility(8);
        this.activity.titleView.setText("编辑场景");
        this.activity.titleView.setVisibility(0);
        this.activity.deleteButton.setVisibility(0);
        this.activity.detailList.setVisibility(8);
        this.activity.divider1.setVisibility(8);
        this.activity.divider2.setVisibility(8);
        this.activity.divider3.setVisibility(8);
        this.activity.sceneScrollView.setVisibility(0);
        this.activity.nameInputLayout.setVisibility(0);
    }
}
