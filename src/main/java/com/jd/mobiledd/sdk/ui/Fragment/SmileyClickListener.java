package com.jd.mobiledd.sdk.ui.Fragment;

import android.text.Editable;

import com.jd.mobiledd.sdk.ui.adapter.SmileyPageAdapter;

import java.util.List;
import java.util.Map;

/**
 * A smiley picked in FragmentChatBottom's panel: its text goes into the input at the cursor,
 * shown as its picture; the delete cell ("#E-删除") removes the smiley or character before the
 * cursor.
 */
final class SmileyClickListener implements SmileyPageAdapter.SmileyClickListener {

    private static final String DELETE = "#E-删除";

    final FragmentChatBottom fragment;

    SmileyClickListener(FragmentChatBottom fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSmileyClick(int position, List<Map<String, ?>> items) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        String text = (String) items.get(position).get("text");
        Editable input = fragment.inputEditText.getText();
        int cursor = Math.max(0, fragment.inputEditText.getSelectionStart());
        if (DELETE.equals(text)) {
            if (cursor == 0) {
                return;
            }
            CharSequence smiley = fragment.smileyManager.findTrailingSmiley(input.subSequence(0, cursor));
            int length = smiley == null ? 1 : smiley.length();
            input.delete(cursor - length, cursor);
        } else if (text != null) {
            input.insert(cursor, fragment.smileyManager.insertSmileys(text));
        }
    }
}
