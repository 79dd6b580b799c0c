/*
 * Handles the response to a cell-feed upload started by uploadFeed. Both outcomes are logged and
 * persisted. Only a result that ApiResponseHandler.handleApiResult accepts deletes the cells
 * stored for feedId, so after a failure the cells stay in BleCellDao for the next syncCells.
 */
package com.jd.smart.ble;

import com.jd.smart.JDApplication;
import com.jd.smart.db.BleCellDao;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

class FeedUploadCallback extends TextResponseHandler {

    final BleUploadUtil owner;
    final String feedId;

    FeedUploadCallback(BleUploadUtil bleuploadutil, String s) {
        super();
        owner = bleuploadutil;
        feedId = s;
    }
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        JdLog.logAndPersist("BleUploadUtil", "BLE_UPLOAD_DATA responseString = " + responseString);
    }
    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logAndPersist("BleUploadUtil", "BLE_UPLOAD_DATA responseString = " + responseString);
        if (ApiResponseHandler.handleApiResult(JDApplication.getInstance(), responseString))
        {
            BleCellDao.getInstance().deleteCells(feedId);
        }
    }
}
