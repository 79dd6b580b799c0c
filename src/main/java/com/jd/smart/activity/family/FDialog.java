/*
 * Builds a no-title prompt dialog whose title, message and optional custom view are read from
 * public fields when the dialog is first created, so those fields must be set before the first
 * show(). Both buttons route through the dialog's own onClick, which forwards to listeners the
 * caller supplies. The cancel button dismisses when no listener is set. The confirm button does
 * nothing by itself, so its listener must dismiss the dialog if it should close.
 */
package com.jd.smart.activity.family;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.smart.R;

public final class FDialog extends Dialog
  implements View.OnClickListener
{
  /**
   * Read only in onCreate, so changing it after the dialog has been created does not update the
   * view.
   */
  public String message;
  public String title;
  public View customView;
  private TextView titleView;
  private TextView messageView;
  private TextView cancelView;
  private TextView confirmView;
  private View.OnClickListener cancelListener;
  private View.OnClickListener confirmListener;

  public FDialog(Context context)
  {
    super(context, R.style.jdPromptDialog);
  }

  public final void setCancelListener(View.OnClickListener listener)
  {
    this.cancelListener = listener;
  }

  public final void setConfirmListener(View.OnClickListener listener)
  {
    this.confirmListener = listener;
  }

  @Override
  public final void onClick(View view)
  {
    // p_confirm has an empty case that falls out of the switch into the confirm handling below;
    // any other id is ignored.
    switch (view.getId())
    {
    default:
      return;
    case R.id.p_cancel:
      // without a cancel listener the dialog simply closes
      if (this.cancelListener != null)
      {
        this.cancelListener.onClick(view);
        return;
      }
      dismiss();
      return;
    case R.id.p_confirm:
    }
    if (this.confirmListener != null)
    {
      this.confirmListener.onClick(view);
      return;
    }
  }

  @Override
  protected final void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    // Feature 1 is Window.FEATURE_NO_TITLE, and it has to be requested before setContentView.
    requestWindowFeature(1);
    setContentView(R.layout.pdialog);
    setCanceledOnTouchOutside(true);
    this.titleView = ((TextView)findViewById(R.id.p_title));
    if (!TextUtils.isEmpty(this.title))
    {
      this.titleView.setText(this.title);
      this.titleView.setVisibility(View.VISIBLE);
    }
    this.messageView = ((TextView)findViewById(R.id.p_msg));
    if (!TextUtils.isEmpty(this.message))
    {
      this.messageView.setText(this.message);
      this.messageView.setVisibility(View.VISIBLE);
    }
    if (this.customView != null)
    {
      ViewGroup customContainer = (ViewGroup)findViewById(R.id.p_custom_view);
      customContainer.addView(this.customView, -1, -2);
      customContainer.setVisibility(View.VISIBLE);
    }
    this.cancelView = ((TextView)findViewById(R.id.p_cancel));
    this.cancelView.setOnClickListener(this);
    this.confirmView = ((TextView)findViewById(R.id.p_confirm));
    this.confirmView.setOnClickListener(this);
  }
}
