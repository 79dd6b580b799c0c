/*
 * When DragSortListView reports a remove, deletes the device at that position, refreshes the
 * adapter and disables dragging. Unlike a drop, this change is not persisted through saveOrder.
 */
package com.jd.smart.activity;

import com.jd.smart.view.dslv.DragSortListView;

class DeviceRemoveListener implements DragSortListView.RemoveListener {
    final MyDeviceActivity activity;
    DeviceRemoveListener(MyDeviceActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void remove(int index) {
        activity.adapter.remove(activity.adapter.getItem(index));
        activity.adapter.refresh();
        activity.listView.setDragEnabled(false);
    }
}
