package com.jd.smart.activity;

import com.jd.smart.R;
import com.weltetia.cloud.jbox.adapter.JDFileListAdapter;
import com.weltetia.cloud.jbox.domain.JDFile;

import java.util.ArrayList;

/**
 * Selection changes in the folder's edit mode: the title counts the selection, delete and
 * download are enabled only with one.
 */
class SelectionChangeListener implements JDFileListAdapter.JDFileSelectionListener {
    final JBoxFileDetailActivity activity;

    SelectionChangeListener(JBoxFileDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelecteListChanged(ArrayList<JDFile> list) {
        int count = list == null ? 0 : list.size();
        activity.titleText.setText("已选定" + count + "个");
        activity.deleteButtonText.setEnabled(count > 0);
        activity.downloadButtonText.setEnabled(count > 0);
        if (activity.fileAdapter != null && count > 0 && count == activity.fileAdapter.getRealCount()) {
            activity.checkAllButton.setText(R.string.all_no_choose);
        } else {
            activity.checkAllButton.setText(R.string.all_check);
        }
    }
}
