/*
 * Handles the response to a card reorder request, with a loading indicator shown for its duration.
 * On an accepted response, the adapter is refreshed and the cards are uploaded. On a rejected
 * response or a transport failure, it shows a failure toast, refreshes the adapter, and moves the
 * card at position to insertPosition.
 */
package com.jd.smart.home;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.home.CardCell;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

class OrderByCardsHandler extends TextResponseHandler {
    final CardHomeView fragment;
    /**
     * Index the card is read from when the order is rolled back.
     */
    final int position;
    /**
     * Index the card is reinserted at during a rollback.
     */
    final int insertPosition;

    OrderByCardsHandler(CardHomeView fragment, int position, int insertPosition) {
        super();
        this.fragment = fragment;
        this.position = position;
        this.insertPosition = insertPosition;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        fragment.showToast("卡片排序失败");
        fragment.cardAdapter.refresh();
        // The card is fetched before removal because removeCard takes the card itself, not an
        // index. For example, position 4 and insertPosition 1 take the card now at index 4 and
        // place it at index 1.
        CardCell card = fragment.cardAdapter.getItem(position);
        fragment.cardAdapter.removeCard(card);
        fragment.cardAdapter.insertCard(card, insertPosition);
    }

    @Override
    public void onFinish() {
        JDBaseFragment.hideLoading(fragment.activity);
    }

    @Override
    public void onStart() {
        JDBaseFragment.showLoading(fragment.activity);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logAndPersist(fragment.tag, "orderByCards: responseString = " + responseString);
        if (ApiResponseHandler.isApiSuccess(fragment.activity, responseString)) {
            fragment.cardAdapter.refresh();
            fragment.uploadCards();
        } else {
            // Same rollback as onFailure, here for a response the API helper rejects.
            fragment.showToast("卡片排序失败");
            fragment.cardAdapter.refresh();
            CardCell card = fragment.cardAdapter.getItem(position);
            fragment.cardAdapter.removeCard(card);
            fragment.cardAdapter.insertCard(card, insertPosition);
        }
    }
}
