package com.jd.mobiledd.sdk.ui.Fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Keeps one of the tool and send buttons of FragmentChatBottom visible: empty text shows the tool
 * button, any text shows send.
 */
final class InputTextWatcher implements TextWatcher {

    final FragmentChatBottom fragment;

    InputTextWatcher(FragmentChatBottom fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() == 0) {
            fragment.toolButton.setVisibility(View.VISIBLE);
            fragment.sendButton.setVisibility(View.GONE);
        } else {
            fragment.toolButton.setVisibility(View.GONE);
            fragment.sendButton.setVisibility(View.VISIBLE);
        }
    }
}
