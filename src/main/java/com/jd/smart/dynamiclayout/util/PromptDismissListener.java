/*
 * Confirm-button listener for the prompt shown by StreamsResponseHandler. It dismisses the dialog,
 * then calls goBack on the handler's context, which must be a ModelDetailActivity or the cast
 * throws.
 */
package com.jd.smart.dynamiclayout.util;

import android.view.View;

import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.activity.PromptDialog;

   class PromptDismissListener
        implements android.view.View.OnClickListener
    {

        final PromptDialog dialog;
    final StreamsResponseHandler handler;

        PromptDismissListener(StreamsResponseHandler streamsresponsehandler, PromptDialog promptdialog)
        {
            handler = streamsresponsehandler;
            dialog = promptdialog;
        }

        public void onClick(View view)
        {
            dialog.dismiss();
            ((ModelDetailActivity)handler.context).goBack();
        }
    }
