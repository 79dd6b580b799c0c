/*
 * Reads and writes SDK settings as named entries in one private SharedPreferences file. Every
 * getter returns a fixed default on a null context and another default when the entry is missing,
 * and these two defaults differ only for getAutoRegister. Every setter does nothing on a null
 * context and uses commit(), which writes to disk synchronously on the caller's thread, with its
 * success result ignored. All methods except the app UUID pair are synchronized on the class, so
 * they serialize against each other but not against those two.
 */
package com.zalnolio.smartsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

	/**
	 * Each key below names one entry in this file; changing a string leaves values already stored
	 * under the old name unreachable.
	 */
	private static String SHARED_PRE_NAME = "smartApp_Info";

	private static String SERVER_IP = "server_ip";
	private static String BROKER_IP = "broker_ip";
	/**
	 * PROVIDERS and PROVIDER are separate entries: getProviders and setProviders use the first,
	 * getProvider and setProvider the second.
	 */
	private static String PROVIDERS = "providers";
	private static String PROVIDER = "provider";
	private static String SCREENSHOT_SCHEME = "screenshot_scheme";
	private static String COMPANY_ID = "company_id";
	private static String PROVIDER_OS_TYPE = "provider_os_type";
	private static String REMOTE_IM_SUPPORT = "remote_im_support";
	private static String GRAPHIC_SCALE_SUPPORT = "graphic_scale_support";
	private static String AUTO_REGISTER = "auto_register";
	private static String USER_ID = "user_id";
	private static String APP_UUID = "app_uuid";
	/**
	 * Public and non-final, so its value at call time is the entry name that setRsaMd5 and
	 * getRSAMd5 use; reassigning it points both at another entry.
	 */
	public static String rsa_md5 = "rsa_md5";
	
	/**
	 * Returns "" both for a null context and when no UUID was stored, so callers can't tell the
	 * two apart.
	 */
	public static String getAppUUID(Context ctx) {
		String uuidStr = "";
		if (ctx == null) {
			return uuidStr;
		}

		SharedPreferences sharedPre = ctx.getSharedPreferences(SHARED_PRE_NAME,
				Context.MODE_PRIVATE);
		if (sharedPre != null) {
			uuidStr = sharedPre.getString(APP_UUID, "");
		}

		return uuidStr;
	}

	/**
	 * Defaults to true on a null context but to false when the entry was never written, e.g. a
	 * fresh install read with a valid context gives false.
	 */
	public synchronized static boolean getAutoRegister(Context ctx) {
		boolean autoRegister = true;
		if (ctx == null) {
			return autoRegister;
		}

		SharedPreferences sharedPre = ctx.getSharedPreferences(SHARED_PRE_NAME,
				Context.MODE_PRIVATE);
		if (sharedPre != null) {
			autoRegister = sharedPre.getBoolean(AUTO_REGISTER, false);
		}

		return autoRegister;
	}

	/**
	 * Returns "" rather than null when nothing is stored, so callers test for emptiness, not null.
	 */
	public synchronized static String getBrokerIp(Context ctx) {
		String brokerIp = "";
		if (ctx == null) {
			return brokerIp;
		}

		SharedPreferences sharedPre = ctx.getSharedPreferences(SHARED_PRE_NAME,
				Context.MODE_PRIVATE);
		if (sharedPre != null) {
			brokerIp = sharedPre.getString(BROKER_IP, "");
		}
		return brokerIp;
	}

	/**
	 * The value is stored as an int and narrowed here. setCompanyId only writes shorts, but an int
	 * outside short range would wrap, e.g. 40000 reads back as -25536.
	 */
	public synchronized static short getCompanyId(Context ctx) {
		short companyId = 0;
		if (ctx == null) {
			return 0;
		}

		SharedPreferences sharedPre = ctx.getSharedPreferences(SHARED_PRE_NAME,
				Context.MODE_PRIVATE);
		if (sharedPre != null) {
			companyId = (short) sharedPre.getInt(COMPANY_ID, 0);
		}
		return companyId;
	}

	/**
	 * Defaults to 1 both on a null context and when the entry is unset, so an unset entry reads as
	 * 1.
	 */
	public synchronized static int getGraphicScaleSupport(Context ctx) {
		int gcSupport = 1;
		if (ctx == null) {
			return gcSupport;
		}

		SharedPreferences sharedPre = ctx.getSharedPreferences(SHARED_PRE_NAME,
				Context.MODE_PRIVATE);
		if (sharedPre != null) {
			gcSupport = sharedPre.getInt(GRAPHIC_SCALE_SUPPORT, 1);
		}
		return gcSupport;
	}

	/**
	 * Reads the PROVIDER entry, even though the local variable is named providers.
	 */
	public synchronized static String getProvider(Context ctx) {
		String providers = "";
		if (ctx == null) {
			return providers;
		}

		SharedPreferences sharedPre = ctx.getSharedPreferences(SHARED_PRE_NAME,
				Context.MODE_PRIVATE);
		if (sharedPre != null) {
			providers = sharedPre.getString(PROVIDER, "");
		}
		return providers;
	}

	public synchronized static int getProviderOSType(Context ctx) {
		int osType = 0;
		if (ctx == null) {
			return osType;
		}

		SharedPreferences sharedPre = ctx.getSharedPreferences(SHARED_PRE_NAME,
				Context.MODE_PRIVATE);
		if (sharedPre != null) {
			osType = sharedPre.getInt(PROVIDER_OS_TYPE, 0);
		}

		return osType;
	}

	public synchronized static String getProviders(Context ctx) {
		String providers = "";
		if (ctx == null) {
			return providers;
		}
		SharedPreferences sharedPre = ctx.getSharedPreferences(SHARED_PRE_NAME,
				Context.MODE_PRIVATE);
		if (sharedPre != null) {
			providers = sharedPre.getString(PROVIDERS, "");
		}
		return providers;
	}

	public synchronized static String getRSAMd5(Context ctx) {
		String rsaMd5 = "";
		if (ctx == null) {
			return rsaMd5;
		}
		SharedPreferences sharedPre = ctx.getSharedPreferences(SHARED_PRE_NAME,
				Context.MODE_PRIVATE);
		if (sharedPre != null) {
			rsaMd5 = sharedPre.getString(rsa_md5, "");
		}

		return rsaMd5;
	}

	/**
	 * Like getGraphicScaleSupport, this reads 1 when the context is null or the entry is absent.
	 */
	public synchronized static int getRemoteInputMethodSupport(Context ctx) {
		int imSupport = 1;
		if (ctx == null) {
			return imSupport;
		}
		SharedPreferences sharedPre = ctx.getSharedPreferences(SHARED_PRE_NAME,
				Context.MODE_PRIVATE);
		if (sharedPre != null) {
			imSupport = sharedPre.getInt(REMOTE_IM_SUPPORT, 1);
		}
		return imSupport;
	}

	public synchronized static int getScreenShotScheme(Context ctx) {
		int screenShotScheme = 0;
		if (ctx == null) {
			return screenShotScheme;
		}
		SharedPreferences sharedPre = ctx.getSharedPreferences(SHARED_PRE_NAME,
				Context.MODE_PRIVATE);
		if (sharedPre != null) {
			screenShotScheme = sharedPre.getInt(SCREENSHOT_SCHEME, 0);
		}
		return screenShotScheme;
	}

	public synchronized static String getServerIp(Context ctx) {
		String serverIp = "";
		if (ctx == null) {
			return serverIp;
		}
		SharedPreferences sharedPre = ctx.getSharedPreferences(SHARED_PRE_NAME,
				Context.MODE_PRIVATE);
		if (sharedPre != null) {
			serverIp = sharedPre.getString(SERVER_IP, "");
		}
		return serverIp;
	}

	public synchronized static String getUserId(Context ctx) {
		String userId = "";
		if (ctx == null) {
			return userId;
		}
		SharedPreferences sharedPre = ctx.getSharedPreferences(SHARED_PRE_NAME,
				Context.MODE_PRIVATE);
		if (sharedPre != null) {
			userId = sharedPre.getString(USER_ID, "");
		}
		return userId;
	}

	/**
	 * A null appUUID removes the entry, since putString with null acts as remove, so getAppUUID
	 * then returns ""; the same holds for every string setter here.
	 */
	public static void setAppUUID(Context ctx, String appUUID) {
		if (ctx == null) {
			return;
		}
		SharedPreferences sharedPre = ctx.getSharedPreferences(SHARED_PRE_NAME,
				Context.MODE_PRIVATE);
		if (sharedPre != null) {
			sharedPre.edit().putString(APP_UUID, appUUID).commit();
		}
	}

	/**
	 * Writing false makes a valid-context read return false, the same as never writing it; only
	 * true can be told apart from an unset entry.
	 */
	public synchronized static void setAutoRegister(Context ctx,
			boolean autoRegister) {
		if (ctx == null) {
			return;
		}
		SharedPreferences sharedPre = ctx.getSharedPreferences(SHARED_PRE_NAME,
				Context.MODE_PRIVATE);
		if (sharedPre != null) {
			sharedPre.edit().putBoolean(AUTO_REGISTER, autoRegister).commit();
		}
	}

	public synchronized static void setBrokerIp(Context ctx, String brokerIp) {
		if (ctx == null) {
			return;
		}
		SharedPreferences sharedPre = ctx.getSharedPreferences(SHARED_PRE_NAME,
				Context.MODE_PRIVATE);
		if (sharedPre != null) {
			sharedPre.edit().putString(BROKER_IP, brokerIp).commit();
		}
	}

	/**
	 * The short widens to int for storage, e.g. -5 is stored and read back as -5.
	 */
	public synchronized static void setCompanyId(Context ctx, short companyId) {
		if (ctx == null) {
			return;
		}
		SharedPreferences sharedPre = ctx.getSharedPreferences(SHARED_PRE_NAME,
				Context.MODE_PRIVATE);
		if (sharedPre != null) {
			sharedPre.edit().putInt(COMPANY_ID, companyId).commit();
		}
	}

	/**
	 * Storing 0 makes later reads return 0 instead of the default 1.
	 */
	public synchronized static void setGraphicScaleSupport(Context ctx,
			int gcSupport) {
		if (ctx == null) {
			return;
		}
		SharedPreferences sharedPre = ctx.getSharedPreferences(SHARED_PRE_NAME,
				Context.MODE_PRIVATE);
		if (sharedPre != null) {
			sharedPre.edit().putInt(GRAPHIC_SCALE_SUPPORT, gcSupport).commit();
		}
	}

	public synchronized static void setProvider(Context ctx, String provider) {
		if (ctx == null) {
			return;
		}
		SharedPreferences sharedPre = ctx.getSharedPreferences(SHARED_PRE_NAME,
				Context.MODE_PRIVATE);
		if (sharedPre != null) {
			sharedPre.edit().putString(PROVIDER, provider).commit();
		}
	}

	public synchronized static void setProviderOSType(Context ctx, int osType) {
		if (ctx == null) {
			return;
		}
		SharedPreferences sharedPre = ctx.getSharedPreferences(SHARED_PRE_NAME,
				Context.MODE_PRIVATE);
		if (sharedPre != null) {
			sharedPre.edit().putInt(PROVIDER_OS_TYPE, osType).commit();
		}
	}

	/**
	 * A null providers string removes the entry, so getProviders then returns "".
	 */
	public synchronized static void setProviders(Context ctx, String providers) {
		if (ctx == null) {
			return;
		}
		SharedPreferences sharedPre = ctx.getSharedPreferences(SHARED_PRE_NAME,
				Context.MODE_PRIVATE);
		if (sharedPre != null) {
			sharedPre.edit().putString(PROVIDERS, providers).commit();
		}
	}

	/**
	 * Same as setGraphicScaleSupport: storing 0 replaces the default 1 that reads give when the
	 * entry is unset.
	 */
	public synchronized static void setRemoteInputMethodSupport(Context ctx,
			int imSupport) {
		if (ctx == null) {
			return;
		}
		SharedPreferences sharedPre = ctx.getSharedPreferences(SHARED_PRE_NAME,
				Context.MODE_PRIVATE);
		if (sharedPre != null) {
			sharedPre.edit().putInt(REMOTE_IM_SUPPORT, imSupport).commit();
		}
	}

	public synchronized static void setRsaMd5(Context ctx, String rsaMd5) {
		if (ctx == null) {
			return;
		}
		SharedPreferences sharedPre = ctx.getSharedPreferences(SHARED_PRE_NAME,
				Context.MODE_PRIVATE);
		if (sharedPre != null) {
			sharedPre.edit().putString(rsa_md5, rsaMd5).commit();
		}
	}

	/**
	 * Stores the int as given with no range check, so any value, including a negative one, reads
	 * back unchanged.
	 */
	public synchronized static void setScreenShotScheme(Context ctx,
			int screenShotScheme) {
		if (ctx == null) {
			return;
		}
		SharedPreferences sharedPre = ctx.getSharedPreferences(SHARED_PRE_NAME,
				Context.MODE_PRIVATE);
		if (sharedPre != null) {
			sharedPre.edit().putInt(SCREENSHOT_SCHEME, screenShotScheme)
					.commit();
		}
	}

	public synchronized static void setServerIp(Context ctx, String serverIp) {
		if (ctx == null) {
			return;
		}
		SharedPreferences sharedPre = ctx.getSharedPreferences(SHARED_PRE_NAME,
				Context.MODE_PRIVATE);
		if (sharedPre != null) {
			sharedPre.edit().putString(SERVER_IP, serverIp).commit();
		}
	}

	/**
	 * commit blocks until the write reaches disk, so calling this on the main thread stalls that
	 * thread for the write.
	 */
	public synchronized static void setUserId(Context ctx, String userId) {
		if (ctx == null) {
			return;
		}
		SharedPreferences sharedPre = ctx.getSharedPreferences(SHARED_PRE_NAME,
				Context.MODE_PRIVATE);
		if (sharedPre != null) {
			sharedPre.edit().putString(USER_ID, userId).commit();
		}
	}

}
