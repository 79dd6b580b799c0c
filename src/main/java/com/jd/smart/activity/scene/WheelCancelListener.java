/*
 * Cancel handler for a wheel picker dialog that stores the wheel's current entry as the value of
 * one stream of the activity's current device. It finds the selected item whose feed id equals the
 * activity's feedId, copies that item's stream list, replaces any stream with the same id and sets
 * the copy back on the item. If no item matches, it adds a new "device" item holding only this
 * stream. Nothing is stored when the values array is empty. Last, the confirm button is recoloured
 * according to whether any item is selected.
 */
package com.jd.smart.activity.scene;

import android.content.DialogInterface;
import android.graphics.Color;

import com.jd.smart.R;
import com.jd.smart.activity.scene.util.SceneItemModel;
import com.jd.smart.activity.scene.util.SceneTaskParameterModel;
import com.jd.smart.model.dev.Stream;
import com.jd.smart.view.WheelView;

import java.util.ArrayList;
import java.util.List;

class WheelCancelListener implements DialogInterface.OnCancelListener {
    final String[] values;
    final WheelView wheelView;
    final SceneTaskParameterModel parameterModel;
    final SceneAddTaskUI_old activity;

    WheelCancelListener(SceneAddTaskUI_old scenesatui, String[] as, SceneTaskParameterModel ctpm, WheelView wheelview) {
        activity = scenesatui;
        values = as;
        parameterModel = ctpm;
        wheelView = wheelview;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        boolean exist = false;
        if (activity.selectedItems != null) {
            for (int i = 0; i < activity.selectedItems.size(); i++) {
                // An empty values array also counts as no match, which keeps the index lookup
                // below from running on it.
                if (activity.selectedItems.get(i).getFeed_id() != null && activity.selectedItems.get(i).getFeed_id().equals(activity.feedId)
                        && values.length > 0) {
                    exist = true;
                    List<Stream> streams = new ArrayList<Stream>();
                    if (activity.selectedItems.get(i).getStreams() != null) {
                        streams.addAll(activity.selectedItems.get(i).getStreams());
                    }
                    Stream stream = new Stream();
                    stream.setStream_id(parameterModel.getStream_id());
                    stream.setStream_name(parameterModel.getStream_name());
                    // Both current_value and master_flag take the same displayed string, so the
                    // row text and the saved value agree. The wheel's current item must be a valid
                    // index into values.
                    stream.setCurrent_value(values[wheelView.getCurrentItem()]);
                    stream.setMaster_flag(values[wheelView.getCurrentItem()]);
                    // Any existing stream with this id is replaced, so repeated cancels keep a
                    // single entry.
                    for (int j = streams.size() - 1; j >= 0; j--) {
                        // Comparing through String.valueOf lets null ids match each other as
                        // "null" instead of throwing.
                        if (String.valueOf(streams.get(j).getStream_id()).equals(String.valueOf(stream.getStream_id()))) {
                            streams.remove(j);
                        }
                    }
                    streams.add(stream);
                    activity.selectedItems.get(i).setStreams(streams);
                    break;
                }
            }
        }
        // The values check is repeated because the loop is skipped entirely when selectedItems is
        // null.
        if (!exist && values.length > 0) {
            final SceneItemModel item = new SceneItemModel();
            item.setDevice_type("device");
            item.setFeed_id(activity.feedId);
            item.setImage(activity.imgUrl);
            item.setName(activity.deviceName);
            List<Stream> streams = new ArrayList<Stream>();
            Stream stream = new Stream();
            stream.setStream_id(parameterModel.getStream_id());
            stream.setStream_name(parameterModel.getStream_name());
            stream.setCurrent_value(values[wheelView.getCurrentItem()]);
            stream.setMaster_flag(values[wheelView.getCurrentItem()]);
            streams.add(stream);
            item.setStreams(streams);
            activity.selectedItems.add(item);
        }
        // Red when at least one item is selected, grey otherwise.
        if (activity.selectedItems != null && activity.selectedItems.size() > 0) {
            activity.findViewById(R.id.sat_sure).setBackgroundColor(Color.parseColor("#e4393c"));
        } else {
            activity.findViewById(R.id.sat_sure).setBackgroundColor(Color.parseColor("#bdc8d5"));
        }
    }
}
