/*
 * EditText that takes over the paste menu action. It copies the current text and selection and
 * hands them to a PasteTask on a background executor; every other menu action gets the default
 * handling.
 */
package com.jd.mobiledd.sdk.foreground.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.jd.mobiledd.sdk.ThreadPool.OtherTaskExecutor;

public class EditeTextWithPastSmily extends EditText {
	Context context;
	public EditeTextWithPastSmily(Context context) {
		super(context);
		this.context = context;
	}
	public EditeTextWithPastSmily(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	public EditeTextWithPastSmily(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	@SuppressLint("NewApi")
    @Override
	public boolean onTextContextMenuItem(int id) {
		boolean bool;
		switch(id) {
		case android.R.id.paste:
			// Paste is handled asynchronously on a copy of the current text
			final Editable oldContent = Editable.Factory.getInstance().newEditable(getEditableText());
			// The selection is captured now, so the task works on positions that match the
			// snapshot.
			final int start = getSelectionStart();
			final int end = getSelectionEnd();
			OtherTaskExecutor.getInstance().execute(new PasteTask(this, start, end, oldContent));
			// Returning true marks the paste as handled, so the default inline paste does not also
			// run.
			bool = true;
			break;
		default:
			bool = super.onTextContextMenuItem(id);
			break;
		}
		return bool;
	}

}
