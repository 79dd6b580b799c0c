/*
 * Confirms deletion of one rule. The dialog is dismissed, then the rule's ifttt_id from the parent
 * DeleteIftttClickListener becomes the single entry of a JSON list, which is passed to the
 * activity's saveOptions.
 */
package com.jd.smart.activity.device_connect;

import android.view.View;

import com.jd.smart.activity.PromptDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * This is the listener to handle the click to confirm deleting an ifttt
 */
class ConfirmDeleteIftttClickListener implements View.OnClickListener {

    private final DeleteIftttClickListener parent;
    private final PromptDialog dialog;

    ConfirmDeleteIftttClickListener(DeleteIftttClickListener parent, PromptDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view2) {
        dialog.dismiss();
        // saveOptions takes a list of JSON objects; here it always carries exactly one, shaped
        // {"ifttt_id": id}.
        List<JSONObject> list = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("ifttt_id", parent.options.getIfttt_id());
        list.add(new JSONObject(map));
        parent.holder.activity.saveOptions(list);
    }
}
