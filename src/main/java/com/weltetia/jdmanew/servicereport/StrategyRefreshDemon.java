/*
 * Fetches the reporting strategy for one business type on each run. It posts the platform, item id
 * and current strategy version to the URL listed for that type. A successful reply is decoded as
 * UTF-8 and handed to the service's dealGetStrategySucc. A non-OK send or any exception, including
 * an out-of-range type index, goes to dealGetStrategyFail instead.
 */
package com.weltetia.jdmanew.servicereport;

import android.os.Handler;

import com.weltetia.jdmanew.common.utils.MaCommonUtil;
import com.weltetia.jdmanew.http.StatisHttpPost;
import com.weltetia.jdmanew.model.ReportStrategyModel;
import com.weltetia.jdmanew.service.JDMAService;

public class StrategyRefreshDemon implements Runnable {

	private int mBussinessType = 0;
	public Handler mHandler = null;
	private JDMAService mJdmaService = null;
	private String itemId="";
	public StrategyRefreshDemon(Handler handler, int bussinesstype,
			ReportStrategyModel reportStrategyModel, JDMAService jdmaService,String item) {
		mHandler = handler;
		mBussinessType = bussinesstype;
		mJdmaService = jdmaService;
		itemId=item;
		// A null model is replaced so that run can read a version without a null check.
		if (reportStrategyModel == null) {
			mReportStrategyModel = new ReportStrategyModel("");
		} else {
			mReportStrategyModel = reportStrategyModel;
		}
	}

	private ReportStrategyModel mReportStrategyModel = null;

	public void run() {
		String strUrl = MaCommonUtil.GET_STRATEGY_URL_LIST[mBussinessType];
		try {			
			StatisHttpPost statisHttpPost = new StatisHttpPost(MaCommonUtil.POST_TIMEOUT,
					MaCommonUtil.CONN_TIMEOUT, MaCommonUtil.RETRY_NUM, "utf-8", "utf-8", true);			
			statisHttpPost.setStrUrl(strUrl);
			statisHttpPost.setData("os", "a");
			statisHttpPost.setData("item", itemId);
			// An empty version is sent as 0.0.
			statisHttpPost.setData("v", mReportStrategyModel
					.getStrVersion().equals("") ? "0.0" : mReportStrategyModel
					.getStrVersion());
			MaCommonUtil.MaCommonUtilLog("StrategyRefreshDemon","mBussinessType:"+mBussinessType+" httpPost:"+statisHttpPost.getStrUrl()+"http post data:"+statisHttpPost.getData().toString());
			int sendRet = statisHttpPost.send();
			if (sendRet == StatisHttpPost.SEND_OK) {
				byte[] sres = statisHttpPost.getResponseData();				
				String mStrategyInfo = new String(sres,"utf-8");
				MaCommonUtil.MaCommonUtilLog("StrategyRefreshDemon","mBussinessType:"+mBussinessType+" mStrategyInfo:"+mStrategyInfo);
				// With no service attached, the fetched strategy is dropped; failures are dropped
				// the same way.
				if (mJdmaService != null) {
					mJdmaService.dealGetStrategySucc(mBussinessType,mStrategyInfo);
				}	
			} else {
				MaCommonUtil.MaCommonUtilLog("StrategyRefreshDemon Error","mBussinessType:"+mBussinessType+" sendRet:"+sendRet);
				if (mJdmaService != null) {
					mJdmaService.dealGetStrategyFail(mBussinessType);
				}
			}
		} catch (Exception e) {
			MaCommonUtil.MaCommonUtilLog("StrategyRefreshDemon Exception","mBussinessType:"+mBussinessType);
			if (mJdmaService != null) {
				mJdmaService.dealGetStrategyFail(mBussinessType);
			}			
			e.printStackTrace();
		}
	}

}
