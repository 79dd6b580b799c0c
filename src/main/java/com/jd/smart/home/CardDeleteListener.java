/*
 * Confirm button of the delete prompt. It closes the dialog first, then asks the adapter to delete
 * the card at the position captured when the prompt was built.
 */
package com.jd.smart.home;

import android.view.View;

import com.jd.smart.activity.PromptDialog;

class CardDeleteListener implements View.OnClickListener {

    final CardListAdapter adapter;
    final PromptDialog dialog;
    final int position;

    CardDeleteListener(CardListAdapter a, PromptDialog d, int p) {
        adapter = a;
        dialog = d;
        position = p;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        adapter.deleteCard(position);
    }

}
