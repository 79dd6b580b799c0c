/*
 * Shows the "show" extra from its intent twice: raw in a long toast, and with Unicode escapes
 * turned back into characters as the screen's only view.
 */
package com.jd.smart.activity.push;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.activity.UnicodeEscapeUtil;

public class ShowMessageActivity extends JDBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String message = intent.getStringExtra("show");
        TextView text = new TextView(this);
        text.setText(UnicodeEscapeUtil.unescapeUnicode(message));
        // Concatenating with "" lets a missing extra show as the text "null" rather than fail.
        Toast.makeText(this, "" + message, Toast.LENGTH_LONG).show();
        setContentView(text);
	}
}
