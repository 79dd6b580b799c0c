package com.weltetia.jdmanew.model;

import android.content.Context;

import com.weltetia.jdmanew.common.utils.MaCommonUtil;
import com.weltetia.jdmanew.record.JDMaCore;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics record: its database id and its JSON.
 */
public class RecordModel {

	private String id;
	private String recordJsonData;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRecordJsonData() {
		return recordJsonData;
	}

	public void setRecordJsonData(String recordJsonData) {
		this.recordJsonData = recordJsonData;
	}

	/**
	 * Builds the record from the report fields (statistics) or from the parameters alone
	 * (exceptions, reportCommonInfo null), with the core's common fields added.
	 */
	public void setRecordJsonData(Context context, MaReportCommonInfo info, HashMap<String, String> param,
			JDMaCore core) {
		HashMap<String, String> fields = new HashMap<String, String>();
		if (param != null) {
			fields.putAll(param);
		}
		String pin = "";
		int type = MaCommonUtil.RECORD_TYPE_EX;
		if (info != null) {
			type = MaCommonUtil.RECORD_TYPE_STATISTIC;
			pin = info.pin;
			fields.put("typ", info.bussinessType == null ? "" : info.bussinessType.name().toLowerCase());
			fields.put("ctp", info.curPage);
			fields.put("par", info.lastPage);
			fields.put("lon", info.lon);
			fields.put("lat", info.lat);
			fields.put("event_id", info.clickId);
			fields.put("event_param", info.clickParam);
			fields.put("sku", info.skuId);
			fields.put("ord", info.ordId);
			fields.put("shp", info.shopId);
			fields.put("tpg", info.targetPage);
		}
		core.addCommonInfo(fields, pin, type);
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, String> e : fields.entrySet()) {
				json.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
			}
			json.put("tm", System.currentTimeMillis());
		} catch (JSONException e) {
			return;
		}
		recordJsonData = json.toString();
	}
}
