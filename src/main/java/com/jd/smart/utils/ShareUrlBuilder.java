package com.jd.smart.utils;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Builds the text shared with a screenshot of a health screen: the visible texts of the shared
 * view, or the title of a shared web page.
 */
public class ShareUrlBuilder {
    private static final String DEFAULT_DESCRIPTION = "我正在使用智家助手的智能产品，快来看看吧。";

    /** The visible texts of the view, in layout order, joined by spaces. */
    public static String build(View view) {
        StringBuilder sb = new StringBuilder();
        collectTexts(view, sb);
        String text = sb.toString().trim();
        return text.length() == 0 ? DEFAULT_DESCRIPTION : text;
    }

    public static String buildShareUrl(View view) {
        return build(view);
    }

    /** The title of the shared page. */
    public static String getDescription(WebView webView) {
        String title = webView == null ? null : webView.getTitle();
        return title == null || title.length() == 0 ? DEFAULT_DESCRIPTION : title;
    }

    private static void collectTexts(View view, StringBuilder sb) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(text);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), sb);
            }
        }
    }
}
