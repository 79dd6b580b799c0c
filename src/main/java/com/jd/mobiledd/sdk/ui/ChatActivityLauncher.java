/*
 * Static helpers that open the SDK's chat and order screens from a caller Activity, logging entry
 * and exit around each launch. The chat list and chat screens use plain startActivity, and the two
 * chat screens receive the caller's Bundle nested under the "bundle" extra. The order and browsing
 * screens use startActivityForResult with the fixed request codes 8, 9, 4 and 5, which the
 * caller's onActivityResult must match to tell their results apart.
 */
package com.jd.mobiledd.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jd.mobiledd.sdk.ui.activity.ActivityChatList;
import com.jd.mobiledd.sdk.ui.activity.ActivityChatting;
import com.jd.mobiledd.sdk.ui.activity.ActivityChattingEdit;
import com.jd.mobiledd.sdk.ui.activity.ActivityMyOrder;
import com.jd.mobiledd.sdk.ui.activity.ActivityOrderList;
import com.jd.mobiledd.sdk.ui.activity.ActivityRecentBuy;
import com.jd.mobiledd.sdk.ui.activity.ActivityRecentView;
import com.jd.mobiledd.sdk.utils.Logger2;

public class ChatActivityLauncher {

    private static final String TAG = ChatActivityLauncher.class.getSimpleName();

    public static void showChatList(Activity activity) {
        Logger2.info(TAG, "------ showChatList() ------>");

        Intent intent = new Intent(activity,
                ActivityChatList.class);
        // CLEAR_TOP means that if an ActivityChatList already sits in the task, the activities
        // above it are finished and it is brought forward instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        Logger2.info(TAG, "<------ showChatList() ------");
    }

    public static void showChatting(Activity activity, Bundle b) {
        Logger2.info(TAG, "------ showChatting() ------>");
        Intent intent = new Intent(activity ,
                ActivityChatting.class);
        // A null bundle adds no "bundle" extra at all, so ActivityChatting must cope with that key
        // being absent.
        if (b != null) {
            intent.putExtra("bundle", b);
        }

        activity.startActivity(intent);
        Logger2.info(TAG, "<------ showChatting() ------");
    }

    public static void showOrderList(Activity activity) {
        Logger2.info(TAG, "------ showOrderList() ------>");
        // Request code 8 comes back to the caller's onActivityResult for the order list.
        activity.startActivityForResult(new Intent(activity, ActivityOrderList.class),8);
        Logger2.info(TAG, "<------ showOrderList() ------");
    }

    public static void showChattingEdit(Activity activity, Bundle b) {
        Logger2.info(TAG, "------ showChattingEdit() ------>");
        Intent intent = new Intent(activity, ActivityChattingEdit.class);
        // Unlike showChatting, the extra is set even when b is null.
        intent.putExtra("bundle", b);
        activity.startActivity(intent);
        Logger2.info(TAG, "<------ showChattingEdit() ------");
    }

    public static void showRecentBuy(Activity activity) {
        Logger2.info(TAG, "------ showRecentBuy() ------>");
        // Request code 9 marks results from the recent-buy screen.
        activity.startActivityForResult(new Intent(activity ,
                ActivityRecentBuy.class),9);
        Logger2.info(TAG, "<------ showRecentBuy() ------");
    }

    public static void showMyOrderList(Activity activity) {
        Logger2.info(TAG, "------ showMyOrderList() ------>");
        // Request code 4 marks results from the my-order screen.
        activity.startActivityForResult(new Intent(activity ,
                ActivityMyOrder.class),4);
        Logger2.info(TAG, "<------ showMyOrderList() ------");
    }

    public static void showRecentView(Activity activity) {
        Logger2.info(TAG, "------ showRecentView() ------>");
        // Request code 5 marks results from the recent-view screen.
        activity.startActivityForResult(new Intent(activity ,
                ActivityRecentView.class),5);
        Logger2.info(TAG, "<------ showRecentView() ------");
    }
}
