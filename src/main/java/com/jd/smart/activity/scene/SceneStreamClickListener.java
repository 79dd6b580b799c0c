/*
 * Click handler that saves the option chosen for one device stream into the activity's selected
 * scene items, then closes the dialog. It reads the activity's feedId, selectedItems and
 * optsChecked. The index of the first checked flag picks the matching entries from the values and
 * masterFlags arrays given at construction. If an item for the current feed exists, the stream is
 * merged into a fresh copy of that item's stream list; otherwise a new "device" item is built.
 * Last, the confirm button is recoloured according to whether any item is selected.
 */
package com.jd.smart.activity.scene;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

import com.jd.smart.R;
import com.jd.smart.activity.scene.util.SceneItemModel;
import com.jd.smart.activity.scene.util.SceneTaskParameterModel;
import com.jd.smart.model.dev.Stream;

import java.util.ArrayList;
import java.util.List;

class SceneStreamClickListener implements View.OnClickListener {

    final String[] values;
    final SceneTaskParameterModel parameterModel;
    final String[] masterFlags;
    final Dialog dialog;
    final SceneAddTaskUI activity;

    SceneStreamClickListener(SceneAddTaskUI scenesatui, SceneTaskParameterModel parameterModel, String[] values,
                             String[] masterFlags, Dialog dialog) {
        activity = scenesatui;
        this.parameterModel = parameterModel;
        this.values = values;
        this.masterFlags = masterFlags;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        boolean exist = false;
        if (activity.selectedItems != null) {
            // The index advances only on a miss, and a match always ends the loop with break, so
            // at most one item for the feed is updated.
            for (int i = 0; i < activity.selectedItems.size(); ) {
                if (activity.selectedItems.get(i).getFeed_id() != null && activity.selectedItems.get(i).getFeed_id().equals(activity.feedId)) {
                    exist = true;
                    List<Stream> streams = new ArrayList<Stream>();
                    if (activity.selectedItems.get(i).getStreams() != null) {
                        streams.addAll(activity.selectedItems.get(i).getStreams());
                    }
                    Stream stream = new Stream();
                    stream.setStream_id(parameterModel.getStream_id());
                    stream.setStream_name(parameterModel.getStream_name());
                    // The first checked option wins, and its index must be valid in both values
                    // and masterFlags. If no option is checked, current_value stays null.
                    for (int j = 0; j < activity.optsChecked.size(); j++) {
                        if (activity.optsChecked.get(j)) {
                            stream.setCurrent_value(values[j]);
                            stream.setMaster_flag(masterFlags[j]);
                            break;
                        }
                    }
                    // With no option checked, this item and its streams are left as they were.
                    if (stream.getCurrent_value() != null) {
                        activity.selectedItems.get(i).setStreams(streams);
                        // A stream picked again gives up its earlier value for the new one.
                        for (int k = streams.size() - 1; k >= 0; k--) {
                            if (stream.getStream_id().equals(streams.get(k).getStream_id())) {
                                streams.remove(k);
                            }
                        }
                        streams.add(stream);
                    }
                    break;
                } else {
                    i++;
                }
            }
        }
        // No item for this feed was found, so a new one is built holding only this stream. It is
        // added only if an option was checked.
        if (!exist) {
            final SceneItemModel item = new SceneItemModel();
            item.setDevice_type("device");
            item.setFeed_id(activity.feedId);
            item.setImage(activity.imgUrl);
            item.setName(activity.deviceName);
            List<Stream> streams = new ArrayList<Stream>();
            Stream stream = new Stream();
            stream.setStream_id(parameterModel.getStream_id());
            stream.setStream_name(parameterModel.getStream_name());
            for (int j = 0; j < activity.optsChecked.size(); j++) {
                if (activity.optsChecked.get(j)) {
                    stream.setCurrent_value(values[j]);
                    stream.setMaster_flag(masterFlags[j]);
                    break;
                }
            }
            if (stream.getCurrent_value() != null) {
                streams.add(stream);
                item.setStreams(streams);
                activity.selectedItems.add(item);
            }
        }
        // Red means at least one item is selected and grey means none; the colour reflects the
        // list as it stands after this click.
        if (activity.selectedItems != null && activity.selectedItems.size() > 0) {
            activity.findViewById(R.id.sat_sure).setBackgroundColor(Color.parseColor("#e4393c"));
        } else {
            activity.findViewById(R.id.sat_sure).setBackgroundColor(Color.parseColor("#bdc8d5"));
        }
        // The dialog closes on every click, even when nothing was checked and no data changed.
        dialog.dismiss();
    }
}
