package com.weltetia.jdmanew.record;

import android.content.Context;

import com.weltetia.jdmanew.model.RecordModel;
import com.weltetia.jdmanew.model.ReportStrategyModel;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.util.HashMap;
import java.util.Vector;

/**
 * The recording core of the analytics SDK: records go into per-type caches, are written to the
 * database and handed to the report service by count and strategy.
 */
public interface JDMaCore {

	void init(Context context);

	void reqRecord(MaReportCommonInfo reportCommonInfo, HashMap<String, String> param, int bussinessType);

	void judgeLimitAndSendMessage(int bussinessType);

	void checkAllDataInDB();

	void checkDataInDBByType(int bussinessType);

	void addCommonInfo(HashMap<String, String> params, String userName, int bussinessType);

	long incrementRecordNum(int bussinessType);

	ReportStrategyModel updateReportStrategy(String strategy, int bussinessType);

	long getRecordNumByType(int bussinessType);

	long updateRecordNumFromDB(int bussinessType);

	void setPreStrategy(int bussinessType, String strategy);

	String getPreStrategy(int bussinessType);

	Vector<RecordModel> getVecByType(int bussinessType);

	ReportStrategyModel getStrategyByType(int bussinessType);

	void getDataCountByType(int bussinessType);

	void destroy();

	ReportStrategyModel getStratege(int bussinessType);

	void openUnWifiReport();

	void closeUnWifiReport();

	void setCurrDebugMode(boolean currMode);
}
