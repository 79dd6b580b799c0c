/*
 * Rejects text inserted in bulk into SceneNameUI's name field that fails namePattern by restoring
 * the text saved just before the change. The selfChanging flag tells both callbacks to ignore the
 * change caused by that restore.
 */
package com.jd.smart.activity.scene;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

class SceneNameTextWatcher implements TextWatcher {
    final SceneNameUI activity;

    SceneNameTextWatcher(SceneNameUI ui) {
        this.activity = ui;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Skipped during a restore so previousText keeps the last accepted value.
        if (!this.activity.selfChanging) {
            this.activity.cursorPosition = this.activity.nameEdit.getSelectionEnd();
            this.activity.previousText = s.toString();
        }
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing the flag here lets the next real user edit be checked again.
        if (this.activity.selfChanging) {
            this.activity.selfChanging = false;
        } else if (count >= 3) {
            // The inserted text begins at start (a replaced selection need not begin at the
            // cursor saved in beforeTextChanged).
            CharSequence toCheck = s.subSequence(start, start + count);
            if (!this.activity.namePattern.matcher(toCheck.toString()).matches()) {
                // Set before setText because setText fires these callbacks again; inserts of one
                // or two characters never reach this check.
                this.activity.selfChanging = true;
                this.activity.nameEdit.setText(this.activity.previousText);
                this.activity.nameEdit.invalidate();
                Toast.makeText(this.activity, "请输入汉字、数字、字母、下划线，不能以下划线开头和结尾", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void afterTextChanged(Editable s) {
    }
}
