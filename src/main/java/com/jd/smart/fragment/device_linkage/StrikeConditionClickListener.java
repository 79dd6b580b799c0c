/*
 * Closes the condition dialog of StrikeLinkageFragment on click, then commits or rolls back the
 * trigger condition for the stream row at the given position. The choice comes from the fragment's
 * optsAdapter and is written into the fragment's trigger before both adapters are refreshed.
 * StrikeCancelListener holds the same logic for a cancelled dialog, so a change to one should be
 * mirrored in the other.
 */
package com.jd.smart.fragment.device_linkage;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.jd.smart.model.device_connection.DeviceStream;

class StrikeConditionClickListener implements View.OnClickListener {
	final int position;
	/**
	 * The dialog this click closes; it is dismissed before any state is updated.
	 */
	final Dialog dialog;
	final StrikeLinkageFragment fragment;

	StrikeConditionClickListener(StrikeLinkageFragment strikeFragment,
			Dialog dialog, int i) {
		this.fragment = strikeFragment;
		this.dialog = dialog;
		this.position = i;
	}

	@Override
	public void onClick(View view) {
		this.dialog.dismiss();
		// Both the checked flag and a non-null selected value are needed to commit a threshold.
		if (this.fragment.optsAdapter.isValueChecked()
				&& this.fragment.optsAdapter.getSelectedValue() != null) {
			this.fragment.trigger.setValue(this.fragment.optsAdapter.getSelectedValue());
			// A threshold value puts the trigger into "advance" mode; the key value cleared below
			// belongs to the other kind of condition.
			this.fragment.trigger.setMode("advance");
			this.fragment.optsAdapter.getTitleView().setVisibility(View.VISIBLE);
			// With no operator picked, ">" is used, so the description and comparison_opt always
			// agree.
			if (this.fragment.optsAdapter.getComparison() == null) {
				this.fragment.optsAdapter.setComparison(">");
			}
			if (this.fragment.trigger.getKeyValue() != null) {
				this.fragment.trigger.setKeyValue(null);
			}
			// E.g. comparison "==", value "1" and an empty symbol give "等于1"; operators other than
			// these three keep the earlier description.
			if (this.fragment.optsAdapter.getComparison().equals(">")) {
				this.fragment.trigger.setChoose_value_description("大于"
						+ this.fragment.optsAdapter.getSelectedValue() + this.fragment.optsAdapter.getSymbol());
			} else if (this.fragment.optsAdapter.getComparison().equals("==")) {
				this.fragment.trigger.setChoose_value_description("等于"
						+ this.fragment.optsAdapter.getSelectedValue() + this.fragment.optsAdapter.getSymbol());
			} else if (this.fragment.optsAdapter.getComparison().equals("<")) {
				this.fragment.trigger.setChoose_value_description("小于"
						+ this.fragment.optsAdapter.getSelectedValue() + this.fragment.optsAdapter.getSymbol());
			}
			this.fragment.trigger.setComparison_opt(this.fragment.optsAdapter.getComparison());
			this.fragment.streamAdapter.notifyDataSetChanged();
		} else if (!this.fragment.optsAdapter.isCheckMode()) {
			this.fragment.optsAdapter.getTitleView().setVisibility(View.GONE);
			// Asks the user to pick a condition, then unchecks the first stream, the selected
			// stream index and this row.
			Toast.makeText(this.fragment.getActivity(), "请选择条件", Toast.LENGTH_SHORT).show();
			this.fragment.optsAdapter.getDeviceStreams().get(0).setStatus(false);
			this.fragment.selectedStreamIndex = null;
			this.fragment.checkedStates.put(this.position, false);
			this.fragment.optsAdapter.setValueChecked(false);
			// A threshold trigger loses its value, operator and mode; otherwise a trigger set by
			// id loses its id and mode.
			if (this.fragment.trigger.getValue() != null) {
				this.fragment.trigger.setValue(null);
				this.fragment.trigger.setComparison_opt(null);
				this.fragment.trigger.setMode(null);
			} else if (this.fragment.trigger.getId() != null) {
				this.fragment.trigger.setMode(null);
				this.fragment.trigger.setId(null);
			}
			// Both lists are redrawn, because both the option list and the stream list show the
			// reset state.
			this.fragment.optsAdapter.notifyDataSetChanged();
			this.fragment.streamAdapter.notifyDataSetChanged();
		}
	}
}
