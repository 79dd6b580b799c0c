/*
 * Read-only Serializable holder for an access-token result: the token, its expiry time, the
 * refresh token and the user id, all as strings exposed only through getters.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

public class GetAccessTokenResult implements Serializable{

    private String accessToken;   //用户token
    /**
     * The expiry time is kept as a String and is not parsed here.
     */
    private String expireTime;    //token过期时间
    private String refreshToken;  //token刷新用
    private String userId;            //用户id


    public String getAccessToken() {
        return accessToken;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getUserId() {
        return userId;
    }
}
