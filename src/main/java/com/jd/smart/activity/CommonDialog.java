/*
 * Dialog laid out from video_dialog, with an optional title, message and custom view plus cancel
 * and confirm buttons. Callers set the public title, message, customView, cancelText and
 * confirmText fields before the dialog is created. onCreate then inflates the layout, and
 * initViews copies those values into views, revealing only the parts that have text or a view.
 * Both buttons route to onClick, which hands taps to the registered listeners.
 */
package com.jd.smart.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.smart.R;

public class CommonDialog extends Dialog implements View.OnClickListener {
    public View customView;
    private TextView messageView;
    public String title;
    private TextView titleView;

    public TextView getTitleView() {
        return this.titleView;
    }

    public CommonDialog(Context context, int theme) {
        super(context, theme);
    }

    public CommonDialog(Context context, int theme, View customView) {
        super(context, theme);
        this.customView = customView;
    }

    /**
     * The fields are read once, at creation; changing title or message afterwards changes nothing
     * on screen, so use getTitleView or getMessageView instead.
     */
    private void initViews() {
        this.titleView = (TextView) findViewById(R.id.title);
        if (!TextUtils.isEmpty(this.title)) {
            this.titleView.setText(this.title);
            this.titleView.setVisibility(View.VISIBLE);
        }
        this.messageView = (TextView) findViewById(R.id.msg);
        if (!TextUtils.isEmpty(this.message)) {
            this.messageView.setText(this.message);
            this.messageView.setVisibility(View.VISIBLE);
        }
        if (this.customView != null) {
            ViewGroup customViewGroup = (ViewGroup) findViewById(R.id.custom_view);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            customViewGroup.addView(this.customView, -1, -2);
            customViewGroup.setVisibility(View.VISIBLE);
        }
        this.cancelView = (TextView) findViewById(R.id.cancel);
        // A null cancelText keeps the label set in the layout; confirmText works the same way
        // below.
        if (this.cancelText != null) {
            this.cancelView.setText(this.cancelText);
        }
        this.cancelView.setOnClickListener(this);
        this.confirmView = (TextView) findViewById(R.id.confirm);
        if (this.confirmText != null) {
            this.confirmView.setText(this.confirmText);
        }
        this.confirmView.setOnClickListener(this);
    }

    private TextView cancelView;
    public String cancelText;
    private View.OnClickListener cancelListener;
    private TextView confirmView;
    public String confirmText;
    private View.OnClickListener confirmListener;
    public String message;

    /**
     * Uses cancelView, so call it only after onCreate has run. Hiding the cancel button also
     * removes the middle divider, and showing it again does not bring the divider back.
     */
    public void setCancelVisibility(int v) {
        this.cancelView.setVisibility(v);
        if (v == View.INVISIBLE || v == View.GONE) {
            findViewById(R.id.middle_line).setVisibility(View.GONE);
        }
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Unlike the cancelText field, this writes straight to the view, so onCreate must have run
     * first; setConfirmText follows the same rule.
     */
    public void setCancelText(String cancelText) {
        this.cancelView.setText(cancelText);
    }

    public TextView getMessageView() {
        return this.messageView;
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setConfirmText(String confirmText) {
        this.confirmView.setText(confirmText);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel falls back to dismissing only when no listener is set; a set listener
            // replaces that, so it must dismiss the dialog itself if needed.
            case R.id.cancel:
                if (this.cancelListener != null) {
                    this.cancelListener.onClick(v);
                    return;
                } else {
                    dismiss();
                    return;
                }
            case R.id.confirm:
                // Confirm never dismisses on its own; without a listener, the tap does nothing.
                if (this.confirmListener != null) {
                    this.confirmListener.onClick(v);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override // android.app.Dialog
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView.
        requestWindowFeature(1);
        setContentView(R.layout.video_dialog);
        setCanceledOnTouchOutside(true);
        // initViews looks up views in the inflated layout, so it must come last.
        initViews();
    }
}
