package com.jd.mobiledd.sdk.foreground.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;

import com.jd.mobiledd.sdk.utils.SmileyManager;

/**
 * The paste of EditeTextWithPastSmily, off the UI thread: the text on the clipboard replaces the
 * selection (start..end) of a copy of the input, its smiley codes shown as pictures; the input then
 * takes the result on its own thread with the cursor after the pasted text.
 */
final class PasteTask implements Runnable {

    final EditeTextWithPastSmily view;
    private final int start;
    private final int end;
    private final Editable content;

    PasteTask(EditeTextWithPastSmily view, int start, int end, Editable content) {
        this.view = view;
        this.start = Math.max(0, Math.min(start, end));
        this.end = Math.max(start, end);
        this.content = content;
    }

    @Override
    public void run() {
        ClipboardManager clipboard = (ClipboardManager) view.context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return;
        }
        CharSequence text = clip.getItemAt(0).coerceToText(view.context);
        if (text == null || text.length() == 0) {
            return;
        }
        final CharSequence pasted = SmileyManager.getInstance().insertSmileys(text.toString());
        final int to = Math.min(end, content.length());
        final int from = Math.min(start, to);
        content.replace(from, to, pasted);
        view.post(new Runnable() {
            public void run() {
                view.setText(content);
                view.setSelection(Math.min(from + pasted.length(), view.getText().length()));
            }
        });
    }
}
