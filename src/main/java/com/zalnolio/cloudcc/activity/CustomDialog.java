package com.zalnolio.cloudcc.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnolio.smartsdk.utils.CChelperToolUtil;

/**
 * Dialog whose layout is chosen by resource name at run time, through the "cc_dialog" style and
 * the "cc_*" ids.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        /**
         * -1 means no custom layout was set, so create() inflates "cc_dialog_normal_layout".
         */
        private int resourceId = -1;
        private View customView;
        DialogInterface.OnClickListener positiveListener;
        DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The cast expects plain String text. Styled text from getText would not be a String, and
         * the cast would fail.
         */
        public Builder setMessage(int message) {
            this.message = (String) context
                    .getText(message);
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context
                    .getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setCustomView(View view) {
            this.customView = view;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Builds the dialog. A button with empty text is hidden. A set message takes priority over
         * the custom view, so the custom view is shown only when the message is null.
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog = new CustomDialog(context,
                    CChelperToolUtil.getResourceIdByType(context, "cc_dialog",
                            "style"));
            View layout;
            if (resourceId != -1) {
                layout = inflater.inflate(resourceId, null);
            } else {
                layout = inflater.inflate(CChelperToolUtil.getResourceIdByType(
                        context, "cc_dialog_normal_layout", "layout"), null);
            }
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The title field has no setter, so this branch always hides the title.
            if (!TextUtils.isEmpty(title)) {
                ((TextView) layout.findViewById(CChelperToolUtil
                        .getResourceIdByType(context, "cc_title", "id")))
                        .setText(title);
            } else {
                ((TextView) layout.findViewById(CChelperToolUtil
                        .getResourceIdByType(context, "cc_title", "id")))
                        .setVisibility(View.GONE);
            }
            // When the text is set but the listener is null, the button shows but does nothing on
            // click and does not dismiss the dialog.
            if (!TextUtils.isEmpty(positiveText)) {
                ((Button) layout.findViewById(CChelperToolUtil
                        .getResourceIdByType(context, "cc_positiveButton",
                                "id"))).setText(positiveText);
                if (positiveListener != null) {
                    ((Button) layout.findViewById(CChelperToolUtil
                            .getResourceIdByType(context, "cc_positiveButton",
                                    "id")))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // -1 is the code for the positive button, matching
                                    // DialogInterface.BUTTON_POSITIVE.
                                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(
                        CChelperToolUtil.getResourceIdByType(context,
                                "cc_positiveButton", "id")).setVisibility(
                        View.GONE);
            }
            if (!TextUtils.isEmpty(negativeText)) {
                ((Button) layout.findViewById(CChelperToolUtil
                        .getResourceIdByType(context, "cc_negativeButton",
                                "id"))).setText(negativeText);
                if (negativeListener != null) {
                    ((Button) layout.findViewById(CChelperToolUtil
                            .getResourceIdByType(context, "cc_negativeButton",
                                    "id")))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // -2 is the code for the negative button, matching
                                    // DialogInterface.BUTTON_NEGATIVE.
                                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(
                        CChelperToolUtil.getResourceIdByType(context,
                                "cc_negativeButton", "id")).setVisibility(
                        View.GONE);
            }
            // An empty string is not null, so it still takes this branch and leaves any custom
            // view unused.
            if (message != null) {
                ((TextView) layout.findViewById(CChelperToolUtil
                        .getResourceIdByType(context, "cc_message", "id")))
                        .setText(message);
            } else if (customView != null) {
                ((LinearLayout) layout.findViewById(CChelperToolUtil
                        .getResourceIdByType(context, "cc_content", "id")))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(CChelperToolUtil
                        .getResourceIdByType(context, "cc_content", "id")))
                        .addView(customView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // The layout was already added above, and this call sets it again as the whole
            // content.
            dialog.setContentView(layout);
            return dialog;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context
                    .getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }
    }
}
