/*
 * Handles the reply to a card delete request: a loading indicator during the call, a toast on
 * failure, and on an accepted reply a success toast, removal of the card at the adapter's
 * editPosition and the adapter's onCardRemoved hook.
 */
package com.jd.smart.home;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

class CardDeleteCallback extends TextResponseHandler {
    final CardListAdapter adapter;

    CardDeleteCallback(CardListAdapter a) {
        adapter = a;
    }

    @Override
    public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
        adapter.showToast("卡片删除失败");
    }

    @Override
    public void onFinish() {
        JDBaseFragment.hideLoading(adapter.context);
    }

    @Override
    public void onStart() {
        JDBaseFragment.showLoading(adapter.context);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logAndPersist("CardListAdapter", "deleteCard: responseString = " + responseString);
        if (ApiResponseHandler.handleApiResult(adapter.context, responseString)) {
            adapter.showToast("卡片删除成功");
            // editPosition is read when the reply arrives, not when the request was sent, so it
            // must still point at the deleted card by then.
            adapter.removeItem(adapter.getItem(adapter.editPosition));
            // Runs after removeItem, so the hook sees a list that no longer has the card.
            adapter.onCardRemoved(adapter.editPosition);
        }
    }
}
