/*
 * Handles a click on the confirm button of the response-option dialog for one row of
 * ResponseStatusFragment. It dismisses the dialog, then makes the same changes as
 * ResponseCancelListener to the fragment's response, selection map and option adapter, saves the
 * trigger and response to the activity and redraws the stream list.
 */
package com.jd.smart.fragment.device_linkage;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

class ResponseClickListener implements View.OnClickListener {
    final ResponseStatusFragment fragment;
    final Dialog dialog;
    /**
     * Row index used as the key reset in the fragment's selectedMap.
     */
    final int position;

    ResponseClickListener(ResponseStatusFragment fragment, Dialog dialog, int position) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.position = position;
    }

    public void onClick(View view) {
        // Dismissing, unlike cancelling, does not fire a dialog's OnCancelListener, so this body
        // does not run twice.
        dialog.dismiss();
        if (fragment.optsAdapter.isCheckedAll() && fragment.optsAdapter.getSelectedValue() != null) {
            /* 若自己填写了阀值，此为自定义选择 */
            fragment.response.setValue(fragment.optsAdapter.getSelectedValue());
            fragment.response.setMode("advance");
            fragment.optsAdapter.getSubtitleView().setVisibility(View.VISIBLE);
            fragment.response.setChoose_value_description(fragment.optsAdapter.getSelectedValue()+fragment.optsAdapter.getSymbol());
            fragment.response.setKeyValue(fragment.optsAdapter.getSelectedValue()+fragment.optsAdapter.getSymbol());
        } else if (!fragment.optsAdapter.isSelectionEnabled()) {
            /* 若无选择设备流项 */
            fragment.optsAdapter.getSubtitleView().setVisibility(View.GONE);
            Toast.makeText(fragment.getActivity(), "请选择条件", Toast.LENGTH_SHORT).show();
            fragment.optsAdapter.getDeviceStreams().get(0).setStatus(false);
            fragment.optsAdapter.setCheckedAll(false);
            fragment.selectedMap.put(position, false);
            fragment.selectedStreamIndex = null;
            // Either the value and mode or the id and mode are reset, never both pairs.
            if (fragment.response.getValue() != null) {
                fragment.response.setValue(null);
                fragment.response.setMode(null);
            } else if (fragment.response.getId() != null) {
                fragment.response.setMode(null);
                fragment.response.setId(null);
            }
            fragment.optsAdapter.notifyDataSetChanged();
        }
        // Runs on every click, including when neither branch applied.
        fragment.addDeviceActivity.saveTriggerAndResponse(fragment.trigger, fragment.response);
        fragment.streamAdapter.notifyDataSetChanged();
    }
}
