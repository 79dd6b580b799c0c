package com.jd.mobiledd.sdk.ui.Fragment;

import android.view.View;

/**
 * Focus on the input of FragmentChatBottom: when the text field takes focus the keyboard comes up,
 * so the smiley and tool panels close.
 */
final class EditFocusListener implements View.OnFocusChangeListener {

    final FragmentChatBottom fragment;

    EditFocusListener(FragmentChatBottom fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            fragment.hideSmileyPanel();
            fragment.hideToolPanel();
        }
    }
}
