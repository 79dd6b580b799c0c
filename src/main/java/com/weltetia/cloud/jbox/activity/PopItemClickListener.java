/*
 * Handles a pick in the path dropdown: closes the popup, opens the chosen path, then lets the
 * DropListView trim its list and makes that filtered list the activity's new path stack.
 */
package com.weltetia.cloud.jbox.activity;

import android.view.View;
import android.widget.AdapterView;

class PopItemClickListener implements AdapterView.OnItemClickListener {
	
	final UploadFromAllActivity activity;

	PopItemClickListener(UploadFromAllActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adpt, View view, int position, long id) {
		activity.mPop.dismiss();
		String path = activity.parent_Path.get(position);
		activity.initListView(path);
		activity.droplistview.filterListAndNotifyDataChange(position);
		activity.parent_Path = activity.droplistview.getFilterPathList();
	}
}
