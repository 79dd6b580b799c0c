package com.jd.mobiledd.sdk.ui.Fragment;

/**
 * The end of restoring a text draft in FragmentChatBottom, after the input has finished its own
 * setup: the cursor goes to the end of the draft and the keyboard comes up to go on typing.
 */
final class DraftRestoreTask implements Runnable {

    final FragmentChatBottom fragment;

    DraftRestoreTask(FragmentChatBottom fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.inputEditText.setSelection(fragment.inputEditText.getText().length());
        fragment.showKeyboard();
    }
}
