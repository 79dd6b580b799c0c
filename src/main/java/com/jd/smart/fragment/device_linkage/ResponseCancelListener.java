/*
 * Handles the cancel of the response-option dialog for one row of ResponseStatusFragment, reading
 * the fragment's option adapter and writing into its shared response, selectedMap and
 * selectedStreamIndex. A typed custom value puts the response in advance mode, and having no
 * enabled selection clears the row; either way the trigger and response are then saved to the
 * activity and the stream list is redrawn.
 */
package com.jd.smart.fragment.device_linkage;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

class ResponseCancelListener implements DialogInterface.OnCancelListener {
    final ResponseStatusFragment fragment;
    /**
     * Row index used as the key reset in the fragment's selectedMap.
     */
    final int position;

    ResponseCancelListener(ResponseStatusFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    public void onCancel(DialogInterface dialog) {
        // If neither branch matches, the response is left as it was and is still saved below.
        if (fragment.optsAdapter.isCheckedAll() && fragment.optsAdapter.getSelectedValue() != null) {
                    /* 若自己填写了阀值，此为自定义选择 */
            fragment.response.setValue(fragment.optsAdapter.getSelectedValue());
            fragment.response.setMode("advance");
            fragment.optsAdapter.getSubtitleView().setVisibility(View.VISIBLE);
            // Description and key value both join value and unit, e.g. value "30" with symbol "%"
            // gives "30%".
            fragment.response.setChoose_value_description(fragment.optsAdapter.getSelectedValue()+fragment.optsAdapter.getSymbol());
            fragment.response.setKeyValue(fragment.optsAdapter.getSelectedValue()+fragment.optsAdapter.getSymbol());
        } else if (!fragment.optsAdapter.isSelectionEnabled()) {
                    /* 若无选择设备流项 */
            fragment.optsAdapter.getSubtitleView().setVisibility(View.GONE);
            Toast.makeText(fragment.getActivity(), "请选择条件", Toast.LENGTH_SHORT).show();
            // Unchecks the first stream entry, so the stream list must not be empty here.
            fragment.optsAdapter.getDeviceStreams().get(0).setStatus(false);
            fragment.optsAdapter.setCheckedAll(false);
            fragment.selectedMap.put(position, false);
            fragment.selectedStreamIndex = null;
            // Clears the value and mode when a value was set, otherwise the id and mode; only one
            // of the two pairs is reset.
            if (fragment.response.getValue() != null) {
                fragment.response.setValue(null);
                fragment.response.setMode(null);
            } else if (fragment.response.getId() != null) {
                fragment.response.setMode(null);
                fragment.response.setId(null);
            }
            fragment.optsAdapter.notifyDataSetChanged();
        }
        fragment.addDeviceActivity.saveTriggerAndResponse(fragment.trigger, fragment.response);
        fragment.streamAdapter.notifyDataSetChanged();
    }
}
