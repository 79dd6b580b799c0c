package com.jd.smart.fragment;

import com.jd.smart.R;
import com.weltetia.cloud.jbox.adapter.FileListAdapter;
import com.weltetia.cloud.jbox.domain.JDFile;

import java.util.ArrayList;

/**
 * Selection changes in edit mode: the title counts the selected files and delete/download are
 * enabled only with a selection.
 */
class EditSelectionListener implements FileListAdapter.FileSelectionListener {
    final TabJBoxFragment fragment;

    EditSelectionListener(TabJBoxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelecteListChanged(ArrayList<JDFile> selectList) {
        int count = selectList == null ? 0 : selectList.size();
        fragment.titleView.setText("已选定" + count + "个");
        fragment.deleteButton.setEnabled(count > 0);
        fragment.downloadButton.setEnabled(count > 0);
        if (count > 0) {
            fragment.deleteButton.setText(fragment.getString(R.string.delete) + "(" + count + ")");
        } else {
            fragment.deleteButton.setText(R.string.delete_with_count);
        }
    }
}
