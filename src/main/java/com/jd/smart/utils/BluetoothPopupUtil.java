/*
 * Shows an inflated popup layout centered over a parent view and remembers every window it opens
 * in a static list, so dismissAllPopups can later close all of them at once from anywhere in the
 * process.
 */
package com.jd.smart.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jd.smart.R;

import java.util.ArrayList;
import java.util.List;

public class BluetoothPopupUtil {


    private static List<PopupWindow> popupWindows = new ArrayList<PopupWindow>();
    /**
     * With Gravity.CENTER the offsets shift the window from the center of parent's window; the
     * inflated view is returned so the caller can fill in or wire up its children.
     */
    public static View showPopup(Context context, View parent, int xOffset, int yOffset) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.bluetooth_popup , null);
        PopupWindow window = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        window.showAtLocation(parent, Gravity.CENTER, xOffset, yOffset);

        // The list is cleared when all popups are dismissed.
        popupWindows.add(window);

        return  view;
    }

    /**
     * Dismisses in insertion order; windows a caller closed on its own stay listed until this
     * runs.
     */
    public static void dismissAllPopups() {
        if (popupWindows != null && popupWindows.size() > 0) {
            for (PopupWindow window : popupWindows) {
                window.dismiss();
            }
            popupWindows.clear();
        }
    }
}
