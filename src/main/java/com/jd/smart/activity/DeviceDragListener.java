/*
 * Moves a device to its new place in MyDeviceActivity's list when a drag ends, saves the new order
 * through saveOrder and turns dragging off again.
 */
package com.jd.smart.activity;

import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.view.dslv.DragSortListView;

class DeviceDragListener implements DragSortListView.DropListener {
    final MyDeviceActivity activity;
    DeviceDragListener(MyDeviceActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void drop(int from, int to) {
        // A drop on the starting position changes nothing, so it neither saves nor disables
        // dragging.
        if (from != to) {
            DevDetailModel item = activity.adapter.getItem(from);
            activity.adapter.remove(item);
            activity.adapter.insert(item, to);
            activity.adapter.refresh();
            activity.saveOrder();
            activity.listView.setDragEnabled(false);
        }
    }
}
