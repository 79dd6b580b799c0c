/*
 * Callbacks a request reports through: its start, parsed result, error code and message, and token
 * error.
 */
package com.weltetia.cloud.jbox.http;

import com.weltetia.cloud.jbox.json.JSONObjectProxy;

public interface HttpCallBackListener {
	void onStart( String urlStr );
	
    void onEnd(JSONObjectProxy resultJson);
    
    void onError( int errorCode, String msg );
    
    void onTokenError();
}
