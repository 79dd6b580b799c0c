/*
 * Receives check-state changes from compound buttons and keeps a reference to the FileListAdapter
 * that creates it as its checkChangeListener.
 */
package com.weltetia.cloud.jbox.adapter;

import android.widget.CompoundButton;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener
{
    final FileListAdapter adapter;

    CheckChangeListener(FileListAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {

    }

}
