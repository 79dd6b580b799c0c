/*
 * Response handler for NewsWebActivity whose success and failure callbacks are empty, so any reply
 * to a request sent with it is discarded. The stored activity is never read.
 */
package com.jd.smart.activity;

import com.jd.smart.http.TextResponseHandler;

import org.apache.http.Header;

class NewsNoopResponseHandler extends TextResponseHandler {
    final NewsWebActivity activity;
    
    NewsNoopResponseHandler(NewsWebActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onSuccess(int responseCode, Header[] headers, String responseString) {
    
    }

    @Override
    public void onFailure(int responseCode, Header[] headers, String responseString, Throwable throwable) {
        
    }
}
