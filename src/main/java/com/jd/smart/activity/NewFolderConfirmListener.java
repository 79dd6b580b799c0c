package com.jd.smart.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jd.smart.JDBaseActivity;

/** OK in the new folder dialog: an empty or taken name is refused, else the folder is made here. */
class NewFolderConfirmListener implements View.OnClickListener {
    final JBoxFileDetailActivity activity;
    final EditText nameEdit;
    final Dialog dialog;

    NewFolderConfirmListener(JBoxFileDetailActivity activity, EditText nameEdit, Dialog dialog) {
        this.activity = activity;
        this.nameEdit = nameEdit;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            JDBaseActivity.showToast("请输入文件夹名称");
            return;
        }
        if (activity.hasFileNamed(name)) {
            JDBaseActivity.showToast("文件夹已存在");
            return;
        }
        dialog.dismiss();
        activity.createNewDir(name);
    }
}
