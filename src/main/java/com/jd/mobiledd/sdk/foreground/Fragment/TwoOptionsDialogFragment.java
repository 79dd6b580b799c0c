/*
 * A two-button confirm dialog showing a title, which reports the user's choice through `Callback`.
 * It is built with a title and callback. If the framework recreates it, those are lost, so it
 * closes itself.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jd.smart.R;

@SuppressLint("ValidFragment")
public class TwoOptionsDialogFragment extends DialogFragment implements View.OnClickListener {

    private String title;
    private Callback callback;

    /**
     * Used by the framework when restoring; `title` and `callback` are then null.
     */
    public TwoOptionsDialogFragment() {
    }

    public TwoOptionsDialogFragment(String title, Callback callback) {
        this.title = title;
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the framework (rotation, process restore): the title and callback given to
        // the constructor are gone, so the dialog closes.
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the callback runs. With a null callback, a click only closes
        // it.
        getDialog().dismiss();
        if (callback != null) {
            switch (v.getId()) {
                case R.id.jd_dongdong_sdk_dialog_ok_btn:
                    callback.onPositiveOption();
                    break;
                case R.id.jd_dongdong_sdk_dialog_cancel_btn:
                // Any view other than the OK button counts as a negative choice.
                default:
                    callback.onNegativeOption();
                    break;
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.CustomProgressDialog);
        // Outside touches are ignored. The back key can still cancel the dialog, and then neither
        // callback method runs.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.jd_dongdong_sdk_common_ok_cancel_dialog);
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_title);
        dialogTitle.setText(title);
        Button okButton = (Button) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_ok_btn);
        Button cancelButton = (Button) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_cancel_btn);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        return dialog;
    }

    /**
     * Exactly one of these methods is called for each button click, provided a callback was given.
     */
    public interface Callback {
        void onPositiveOption();
        void onNegativeOption();
    }
}
