package com.jd.mobiledd.sdk.http.protocol;

import java.io.Serializable;

/**
 * A web domain of the chat service, and whether it is reached over https.
 */
public class Web implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean mIsHttps;
    public String mDomain;

    public Web() {
    }

    public Web(boolean isHttps, String domain) {
        this.mIsHttps = isHttps;
        this.mDomain = domain;
    }

    @Override
    public String toString() {
        return "Web [https=" + mIsHttps + ", domain=" + mDomain + "]";
    }
}
