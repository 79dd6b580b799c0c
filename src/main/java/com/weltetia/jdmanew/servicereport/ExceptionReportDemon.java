/*
 * Configures the shared report loop for exception records: initDemon selects the exception table
 * and business type, and run repeats report rounds until the thread is stopped.
 */
package com.weltetia.jdmanew.servicereport;

import android.content.Context;
import android.os.Handler;

import com.weltetia.jdmanew.common.utils.MaCommonUtil;
import com.weltetia.jdmanew.db.DBCore;
import com.weltetia.jdmanew.model.ReportStrategyModel;
import com.weltetia.jdmanew.sdkinterface.MaInitCommonInfo;

public class ExceptionReportDemon extends ReportDemon {
	public static String LOG_TAG = ExceptionReportDemon.class.getName();
	public ExceptionReportDemon(DBCore dbManager,Context context, Handler handler,MaInitCommonInfo commoninfo,ReportStrategyModel strategyModel) {
		super(dbManager,context, handler,commoninfo,strategyModel);
	}
	
	/**
	 * The base constructor calls this only when a strategy model is given.
	 */
	public void initDemon(){
		mGetStrategyUrl = "http://policy.example/m/sys/v1";//获取上报策略地址
		mReportDataUrl = "http://report.example/m/sys/v1";//获取上报数据地址
		mTableName = "exception";
		mBusinessType=MaCommonUtil.RECORD_TYPE_EX;		
	}

	@Override
	public void run() {
		MaCommonUtil.MaCommonUtilLog(LOG_TAG,"run,[stopThreadFlag"+stopThreadFlag+"]");
		// Passing false suppresses the JSON and HTTP failure broadcasts, though a non-zero server
		// code is still broadcast.
		while (!stopThreadFlag) {
			// 循环上报，直到线程被停止
			reportDemonMain(false);
		}			
	}


};
