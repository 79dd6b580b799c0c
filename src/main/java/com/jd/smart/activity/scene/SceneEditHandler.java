/*
 * Handles the save request for a scene being edited on SceneDeviceDetailUI. On an accepted
 * response the screen switches from edit mode to display mode and reloads the detail; on a
 * transport failure it stays in or returns to edit mode and shows an update-failed toast. A
 * response that handleApiResult rejects changes no view state here.
 */
package com.jd.smart.activity.scene;

import android.view.View;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

class SceneEditHandler extends TextResponseHandler {
    /**
     * Text placed in titleView once the save succeeds.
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
            // Display mode shows the edit, execute, detail list and divider views and hides the
            // add, delete, save, scroll and name-input views.
            this.activity.inDisplayMode = true;
            this.activity.editButton.setText("编辑");
            this.activity.editButton.setVisibility(View.VISIBLE);
            // The big title shows the trimmed text of modelNameView, e.g. "  Home  " becomes
            // "Home".
            this.activity.bigTitleView.setText(this.activity.modelNameView.getText().toString().trim());
            this.activity.bigTitleView.setVisibility(View.VISIBLE);
            this.activity.executeButton.setVisibility(View.VISIBLE);
            this.activity.addButton.setVisibility(View.GONE);
            this.activity.deleteButton.setVisibility(View.GONE);
            this.activity.saveButton.setVisibility(View.GONE);
            this.activity.detailList.setVisibility(View.VISIBLE);
            this.activity.divider1.setVisibility(View.VISIBLE);
            this.activity.divider2.setVisibility(View.VISIBLE);
            this.activity.divider3.setVisibility(View.VISIBLE);
            this.activity.sceneScrollView.setVisibility(View.GONE);
            this.activity.nameInputLayout.setVisibility(View.GONE);
            this.activity.titleView.setText(this.buttonText);
            this.activity.titleView.setVisibility(View.VISIBLE);
            this.activity.deleteButton.setVisibility(View.GONE);
            // executeFlag is set before loadDetail is called, so the reload starts with it already
            // true.
            this.activity.executeFlag = true;
            this.activity.loadDetail();
        }
    }

    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        JdLog.logVerbose("onFailure", responseString);
        Toast.makeText(this.activity, "更新失败", Toast.LENGTH_SHORT).show();
        // The edit-mode layout mirrors the success branch: editing controls and name input are
        // shown, the detail list and dividers are hidden.
        this.activity.inDisplayMode = false;
        this.activity.editButton.setVisibility(View.GONE);
        this.activity.bigTitleView.setVisibility(View.GONE);
        this.activity.executeButton.setVisibility(View.GONE);
        this.activity.addButton.setVisibility(View.VISIBLE);
        this.activity.saveButton.setVisibility(View.VISIBLE);
        // deleteButton is set twice in this branch; the later VISIBLE call decides, so it ends up
        // shown.
        this.activity.deleteButton.setVisibility(View.GONE);
        this.activity.titleView.setText("编辑场景");
        this.activity.titleView.setVisibility(View.VISIBLE);
        this.activity.deleteButton.setVisibility(View.VISIBLE);
        this.activity.detailList.setVisibility(View.GONE);
        this.activity.divider1.setVisibility(View.GONE);
        this.activity.divider2.setVisibility(View.GONE);
        this.activity.divider3.setVisibility(View.GONE);
        this.activity.sceneScrollView.setVisibility(View.VISIBLE);
        this.activity.nameInputLayout.setVisibility(View.VISIBLE);
    }
}
