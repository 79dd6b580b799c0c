package com.jd.smart.fragment;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jd.smart.JDBaseActivity;

/**
 * OK in the new folder dialog: an empty name or one already in the list is refused, else the
 * folder is made on the server.
 */
class NewFolderConfirmListener implements View.OnClickListener {
    final TabJBoxFragment fragment;
    final Dialog dialog;
    final EditText nameEdit;

    NewFolderConfirmListener(TabJBoxFragment fragment, Dialog dialog, EditText nameEdit) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.nameEdit = nameEdit;
    }

    @Override
    public void onClick(View v) {
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            JDBaseActivity.showToast("请输入文件夹名称");
            return;
        }
        if (fragment.hasFileNamed(name)) {
            JDBaseActivity.showToast("文件夹已存在");
            return;
        }
        dialog.dismiss();
        fragment.createDir(name);
    }
}
