/*
 * Button listener that only closes the prompt dialog it was built with.
 */
package com.jd.smart.home;

import android.view.View;

import com.jd.smart.activity.PromptDialog;

class DialogDismissListener implements View.OnClickListener {

    final CardListAdapter adapter;
    final PromptDialog dialog;

    DialogDismissListener(CardListAdapter a, PromptDialog d) {
        adapter = a;
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
