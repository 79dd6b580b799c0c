package com.jd.mobiledd.sdk.ui.Fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ProgressBar;

/**
 * The "please wait" dialog of the SDK's screens: a spinning progress bar that the user cannot
 * cancel.
 */
public class FragmentLoading extends DialogFragment {

    public static FragmentLoading newInstance() {
        return new FragmentLoading();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(new ProgressBar(getActivity()));
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }
}
