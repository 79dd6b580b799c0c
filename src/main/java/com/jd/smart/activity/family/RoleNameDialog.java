package com.jd.smart.activity.family;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.jd.smart.R;

/**
 * Asks for the name a family member goes by; name holds what was typed.
 */
public class RoleNameDialog extends Dialog {

    public String name;
    private View.OnClickListener cancelListener;
    private View.OnClickListener confirmListener;

    public RoleNameDialog(Context context, String name) {
        super(context, R.style.jdPromptDialog);
        this.name = name;
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.role_name_dialog);
        EditText edit = (EditText) findViewById(R.id.role_name_edit);
        edit.setText(name);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                name = s.toString().trim();
            }
        });
        findViewById(R.id.role_name_cancel).setOnClickListener(cancelListener);
        findViewById(R.id.role_name_confirm).setOnClickListener(confirmListener);
    }
}
