package com.branoro.msmartsdk.common.externalLibs.asyncHttp;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Reads the vendor cloud's JSON answer as BaseResult of T: errorCode "0" is a success, any other
 * code (or a transport error, code 1001) a failure.
 */
public abstract class BaseJsonHttpResponseHandler<T> extends AsyncHttpResponseHandler {
    private final Type type;

    public BaseJsonHttpResponseHandler(Type type) {
        this.type = type;
    }

    public abstract void onFailure(MSmartError error);

    public abstract void onSuccess(String response, BaseResult<T> responseObject);

    @Override
    public final void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
        String text = responseBody == null ? "" : new String(responseBody, StandardCharsets.UTF_8);
        BaseResult<T> result;
        try {
            result = new Gson().fromJson(text, type);
        } catch (RuntimeException e) {
            onFailure(new MSmartError(1001, "bad response: " + e.getMessage()));
            return;
        }
        if (result == null) {
            onFailure(new MSmartError(1001, "empty response"));
        } else if (!result.isSuccess()) {
            int code;
            try {
                code = Integer.parseInt(result.getErrorCode());
            } catch (NumberFormatException e) {
                code = 1001;
            }
            onFailure(new MSmartError(code, result.getMsg()));
        } else {
            onSuccess(text, result);
        }
    }

    @Override
    public final void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
        onFailure(new MSmartError(1001, error == null ? "HTTP " + statusCode : error.getMessage()));
    }
}
