package com.weltetia.cloud.jbox.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * The drive's small dialogs: a confirm dialog and a one-line edit dialog.
 */
public class DialogUtils {

    /** Receives the text entered in an edit dialog when the user confirms. */
    public interface OnEditBackListener {
        void onEditBack(String value);
    }

    public static AlertDialog showDialog(Context context, String message, DialogInterface.OnClickListener confirmListener) {
        return showDialog(context, message, confirmListener, null);
    }

    public static AlertDialog showDialog(Context context, String message, DialogInterface.OnClickListener confirmListener,
                                         DialogInterface.OnClickListener cancelListener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", confirmListener)
                .setNegativeButton("取消", cancelListener)
                .create();
        dialog.show();
        return dialog;
    }

    public static AlertDialog showEditDialog(Context context, String title, String hint, String text,
                                             final OnEditBackListener listener) {
        final EditText editText = new EditText(context);
        editText.setHint(hint);
        editText.setSingleLine(true);
        if (text != null) {
            editText.setText(text);
            editText.setSelection(text.length());
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onEditBack(editText.getText().toString().trim());
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
        return dialog;
    }
}
