package com.jd.mobiledd.sdk.ui.Fragment;

import android.view.View;

/**
 * A tap on the input of FragmentChatBottom: the keyboard takes the place of the smiley and tool
 * panels.
 */
final class EditClickListener implements View.OnClickListener {

    final FragmentChatBottom fragment;

    EditClickListener(FragmentChatBottom fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.hideSmileyPanel();
        fragment.hideToolPanel();
    }
}
