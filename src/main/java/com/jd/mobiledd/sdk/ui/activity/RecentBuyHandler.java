/*
 * Runs on the activity's thread and turns each posted response code into list or view changes on
 * the activity it holds. A successful response either replaces the adapter's data (page 1) or
 * appends to it (later pages). An empty or missing first page opens the chat screen instead. The
 * result, exception, timeout and redirect codes all hide the list and show the reload layout;
 * timeout and redirect also remove the load-more row.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.ui.ChatActivityLauncher;
import com.jd.mobiledd.sdk.utils.Logger2;

import java.util.ArrayList;

class RecentBuyHandler
        extends Handler {
    final ActivityRecentBuy activity;

    RecentBuyHandler(ActivityRecentBuy activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        Logger2.debug(activity.TAG, "------ handleMessage() ------>");
        Logger2.debug(activity.TAG, "------ handleMessage() ------>");
        // 2 is ActivityRecentBuy.RESPONSE_ON_SUCCESS; loading is dismissed before anything else is
        // checked.
        if (message.what == 2) {
            Logger2.debug(activity.TAG, "------ RESPONSE_ON_SUCCESS ------");
            activity.dismissLoading();
            if ((message.obj instanceof IepOrderList)) {
                IepOrderList responseContent = (IepOrderList) message.obj;
                if (responseContent != null)

                    if (responseContent.result != null) {

                        // Only code 1 counts as success; any other code shows the reload view,
                        // even with a non-null result.
                        if (responseContent.code != 1) {
                            activity.showReloadView();
                            Logger2.debug(activity.TAG, "------ responseContent.code != 1 ------");
                        } else {

                            Logger2.debug(activity.TAG,
                                    "------ result.size():" + responseContent.result.size() + "  ------");

                            Logger2.debug(activity.TAG, "------ mPageIndex:" + activity.mPageIndex + "  ------");


                            // An empty first page opens the chat screen with no product. An empty
                            // later page falls to the else branch, which appends nothing and just
                            // notifies the adapter.
                            if (responseContent.result.size() == 0 && activity.mPageIndex == 1) {

                                ChatActivityLauncher.showChatting(activity, null);

                            } else {
                                // The rows are copied into a new list so the adapter receives its
                                // own list rather than the response's.
                                ArrayList list = new ArrayList<>();
                                list.addAll(responseContent.result);
                                if (activity.mPageIndex == 1) {
                                    activity.mAdapter.setData(list);
                                } else {
                                    for (IepOrderList.Body body : responseContent.result) {
                                        activity.mAdapter.addItem(body);
                                    }
                                }
                                activity.mAdapter.notifyDataSetChanged();
                            }

                        }
                    } else if (activity.mPageIndex == 1) {
                        ChatActivityLauncher.showChatting(activity, null);
                    }
            }
        } else if (message.what == 3) {
            Logger2.debug(activity.TAG, "------ RESPONSE_ON_RESULT ------");
            activity.dismissLoading();
            activity.mReloadLayout.setVisibility(View.VISIBLE);
            activity.mRecentBuyListView.setVisibility(View.GONE);
        } else if (message.what == 4) {
            Logger2.debug(activity.TAG, "------ RESPONSE_ON_EXCEPTION ------");
            activity.dismissLoading();
            activity.mReloadLayout.setVisibility(View.VISIBLE);
            activity.mRecentBuyListView.setVisibility(View.GONE);
        } else if (message.what == ActivityRecentBuy.RESPONSE_TIMEOUT) {
            Logger2.debug(activity.TAG, "------ RESPONSE_TIMEOUT ------");
            activity.removeLoadMoreProgressBar();
            activity.dismissLoading();
            activity.showReloadView();
        } else if (message.what == ActivityRecentBuy.RESPONSE_REDIRECTION) {
            Logger2.debug(activity.TAG, "------ RESPONSE_REDIRECTION ------");
            activity.removeLoadMoreProgressBar();
            activity.dismissLoading();
            activity.showReloadView();
        }
    }
}
