/*
 * Two-button prompt dialog built from the prompt_dialog layout. Callers set the public title,
 * message, button texts and optional custom view before show(), and onCreate applies them through
 * initViews. Setters that write to views directly work only after show(), while listeners and
 * gravity may be set before it. A cancel click with no listener dismisses the dialog; a confirm
 * click with no listener does nothing.
 */
package com.jd.smart.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jd.smart.R;

public class PromptDialog extends Dialog implements View.OnClickListener {
	public String title;
	public String message;
	public String confirmText;
	public String cancelText;
	public View customView;
	private TextView titleView;
	private TextView messageView;
	private TextView cancelView;
	private TextView confirmView;
	private View.OnClickListener cancelListener;
	private View.OnClickListener confirmListener;
	/**
	 * -1 means no gravity was set, so the message keeps the layout's own gravity.
	 */
	private int gravity = -1;

	public PromptDialog(Context context) {
		this(context, R.style.jdPromptDialog);
	}

	public PromptDialog(Context context, int theme) {
		super(context, theme);
	}

	public PromptDialog(Context context, int theme, View customView) {
		super(context, theme);
		this.customView = customView;
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		// An empty or null title or message leaves that view in whatever visibility the layout
		// gives it.
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}
		messageView = (TextView) findViewById(R.id.msg);
		if (!TextUtils.isEmpty(message)) {
			messageView.setText(message);
			messageView.setVisibility(View.VISIBLE);
			// Gravity applies only when a message is shown.
			if (gravity != -1)
				messageView.setGravity(gravity);
		}
		if (customView != null) {
			ViewGroup group = (ViewGroup) findViewById(R.id.custom_view);
			// The custom view fills the width and wraps its height inside the custom_view
			// container, which is then made visible.
			group.addView(customView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			group.setVisibility(View.VISIBLE);
		}
		cancelView = (TextView) findViewById(R.id.cancel);
		// A null button text keeps the layout's label.
		if (cancelText != null)
			cancelView.setText(cancelText);
		cancelView.setOnClickListener(this);
		confirmView = (TextView) findViewById(R.id.confirm);
		if (confirmText != null)
			confirmView.setText(confirmText);
		confirmView.setOnClickListener(this);
	}

	public TextView getConfirmView() {
		return confirmView;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public void setCancelListener(View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	/**
	 * Unlike the cancelText field, which initViews reads once, this writes straight to the view.
	 * It therefore needs show() to have run onCreate, because cancelView is null until then;
	 * setConfirmText has the same rule.
	 */
	public void setCancelText(String cancelText) {
		cancelView.setText(cancelText);
	}

	public TextView getTitleView() {
		return titleView;
	}

	public void setCancelVisibility(int visibility) {
		cancelView.setVisibility(visibility);
		// Hiding either button also hides the middle_line divider, and showing it again does not
		// restore the divider.
		if (visibility == View.INVISIBLE || visibility == View.GONE)
			findViewById(R.id.middle_line).setVisibility(View.GONE);
	}

	public void setConfirmListener(View.OnClickListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	public void setConfirmText(String confirmText) {
		confirmView.setText(confirmText);
	}

	public void setConfirmVisibility(int visibility) {
		confirmView.setVisibility(visibility);
		if (visibility == View.INVISIBLE || visibility == View.GONE)
			findViewById(R.id.middle_line).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			if (confirmListener != null)
				confirmListener.onClick(v);
			break;
		case R.id.cancel:
			if (cancelListener != null)
				cancelListener.onClick(v);
			else
				this.dismiss();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.prompt_dialog);
		// A touch outside the dialog cancels it.
		this.setCanceledOnTouchOutside(true);
		initViews();
	}

}
