/*
 * Receives refreshCache events: onStart when the request begins, onEnd with the key after the new
 * listing is cached, onError on failure.
 */
package com.weltetia.cloud.jbox.domain;

public interface CacheListener {
	public void onStart();

	public void onProgress();
	
	public void onError(int code , String errorInfo);
	
	public void onEnd(Long key);
}
