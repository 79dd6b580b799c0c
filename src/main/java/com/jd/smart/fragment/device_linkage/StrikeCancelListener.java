/*
 * Commits or rolls back a trigger condition of StrikeLinkageFragment when its condition dialog is
 * cancelled, for the stream row at the given position. It reads the choice from the fragment's
 * optsAdapter, writes it into the fragment's trigger, then refreshes the adapters.
 * StrikeConditionClickListener runs the same logic when its view is clicked, so both ways of
 * leaving the dialog end in the same state.
 */
package com.jd.smart.fragment.device_linkage;

import android.content.DialogInterface;
import android.widget.Toast;
import android.view.View;

import com.jd.smart.model.device_connection.DeviceStream;

class StrikeCancelListener implements DialogInterface.OnCancelListener {
	final StrikeLinkageFragment fragment;
	/**
	 * Row index used as the key in checkedStates when the choice is rolled back.
	 */
	final int position;

	StrikeCancelListener(StrikeLinkageFragment fragment, int i) {
		this.fragment = fragment;
		this.position = i;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		// A value counts only when it is flagged as checked and is also non-null.
		if (this.fragment.optsAdapter.isValueChecked()
				&& this.fragment.optsAdapter.getSelectedValue() != null) {
			this.fragment.trigger.setValue(this.fragment.optsAdapter.getSelectedValue());
			// Setting a threshold value puts the trigger into "advance" mode, and any key value is
			// dropped so only one kind of condition remains.
			this.fragment.trigger.setMode("advance");
			if (this.fragment.trigger.getKeyValue() != null) {
				this.fragment.trigger.setKeyValue(null);
			}
			this.fragment.optsAdapter.getTitleView().setVisibility(View.VISIBLE);
			// Defaults to greater-than, so the description and comparison_opt below are never
			// built from a null operator.
			if (this.fragment.optsAdapter.getComparison() == null) {
				this.fragment.optsAdapter.setComparison(">");
			}
			// The description joins the operator word, the value and the adapter's unit symbol;
			// e.g. comparison "<", value "30" and symbol "%" give "小于30%". Any other operator
			// keeps the earlier description, while comparison_opt is still updated.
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
			Toast.makeText(this.fragment.getActivity(), "请选择条件", Toast.LENGTH_SHORT).show();
			this.fragment.optsAdapter.getDeviceStreams().get(0).setStatus(false);
			this.fragment.selectedStreamIndex = null;
			this.fragment.checkedStates.put(this.position, false);
			this.fragment.optsAdapter.setValueChecked(false);
			// A threshold trigger has its value, operator and mode cleared; otherwise a trigger
			// chosen by id has its mode and id cleared.
			if (this.fragment.trigger.getValue() != null) {
				this.fragment.trigger.setValue(null);
				this.fragment.trigger.setComparison_opt(null);
				this.fragment.trigger.setMode(null);
			} else if (this.fragment.trigger.getId() != null) {
				this.fragment.trigger.setMode(null);
				this.fragment.trigger.setId(null);
			}
			this.fragment.optsAdapter.notifyDataSetChanged();
			this.fragment.streamAdapter.notifyDataSetChanged();
		}
	}
}
