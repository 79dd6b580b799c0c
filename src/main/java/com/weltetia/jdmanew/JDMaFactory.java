package com.weltetia.jdmanew;

import android.content.Context;

import com.weltetia.jdmanew.record.JDMaCore;
import com.weltetia.jdmanew.record.JDMaDbImpl;
import com.weltetia.jdmanew.sdkinterface.MaInitCommonInfo;

/**
 * Chooses the recording core; type 0 is the database-backed one, the only kind there is.
 */
public class JDMaFactory {

	public static JDMaCore getJDMaInstance(int type, Context context, MaInitCommonInfo commonInfo) {
		return JDMaDbImpl.getInstance(context, commonInfo);
	}
}
