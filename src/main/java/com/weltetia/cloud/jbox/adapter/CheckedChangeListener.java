/*
 * Listens for check-state changes on behalf of a JDFileListAdapter; JDFileListAdapter creates it
 * with itself as the adapter.
 */
package com.weltetia.cloud.jbox.adapter;

import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final JDFileListAdapter adapter;
	
	CheckedChangeListener(JDFileListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

}
