/*
 * Holds the reporting SDK's shared constants and static helpers: broadcast result codes,
 * preference keys, record types with their per-type lookup arrays, timeouts and default strategy
 * values. Session data lives in the private SharedPreferences file named by
 * SAVE_COMMON_DATA_PREFRENCE. incSessionInfo advances the session counter and rotates its
 * timestamps, while initCurrSessionInfo only reads them back, so a read before any increment gives
 * all zeros. mPageParamSave and adsInfoSave write the campaign and ad fields that getMpageParam
 * reads back together, and logging stays silent until setIsDebugMode(true).
 */
package com.weltetia.jdmanew.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 *  MaCommonUtil是一个工具类
 */
public class MaCommonUtil {
    /**
     * Created on the first getMaCommonUtilInstance call. Every other member of the class is
     * static, so the instance carries no state of its own.
     */
    public static MaCommonUtil MaCommonUtilInstance;

    public static MaCommonUtil getMaCommonUtilInstance() {
        if (MaCommonUtilInstance == null) {
            MaCommonUtilInstance = new MaCommonUtil();
        }
        return MaCommonUtilInstance;
    }

    /**
     * Public and mutable. MaCommonUtilLog reads it on each call, so a setIsDebugMode change takes
     * effect for the very next log line.
     */
    public static boolean LOGSWITCH = false;// 定义打印日志开关

    public static void MaCommonUtilLog(String TAG, String message) {
        if (LOGSWITCH) {
            Log.d(TAG, message);
        }
    }
    public static void setIsDebugMode(boolean isDebug){
    	LOGSWITCH = isDebug;
    }
    /**
     * 广播结果常量定义
     */

    public static final int BROADCAST_RESULT_SEND_REPORT_SUCC = 100;
    /**
     * ReportFinishBroadCastReceiver switches on these codes, read from the "restype" extra, so the
     * three values must stay distinct.
     */
    public static final int BROADCAST_RESULT_SEND_EXCEPTION_MESSAGE = 102;
    public static final int BROADCAST_UPDATESTRATEGE = 103;

    /**
     * 产生当前session需要用到的常量
     */
    public static String SAVE_COMMON_DATA_PREFRENCE = "save_common_data_prefrence";// 保存SharedPreferences的常量
    /**
     * The session keys below all hold longs in the SAVE_COMMON_DATA_PREFRENCE file, and a stored 0
     * means the value was never written.
     */
    public static String COMMON_DATA_SESSION_PREFRENCE = "common_data_sessioin";// 保存当前session的常量
    public static String COMMON_DATA_FIRST_SESSION_TIME_PREFRENCE= "common_data_first_session_time";//保存首次session产生时间
    public static String COMMON_DATA_LAST_SESSION_TIME_PREFRENCE = "common_data_last_sessioin_time";// 保存上一次session产生的时间
    public static String COMMON_DATA_CUR_SESSION_TIME_PREFRENCE = "common_data_cur_sessioin_time"; // 保存当前session的产生时间

    /**
     * mpageparm中参数的key
     */
    public static String COMMON_DATA_M_UTMSOURCE = "common_data_m_utmsource";// 保存msource的的key
    public static String COMMON_DATA_M_UTMCAMPAIN = "common_data_m_utmcampain";// 保存mcampain的的key
    public static String COMMON_DATA_M_UTMMEDIUM = "common_data_m_utmmedium";// 保存mmedium的的key
    public static String COMMON_DATA_M_UTMTERM = "common_data_m_utmterm";// 保存mterm的的key
    public static String COMMON_DATA_M_ADS = "common_data_m_ads";// 保存madss的的key
    public static String COMMON_DATA_M_ADK = "common_data_m_adk";// 保存madk的的key

    /**
     * 产生当前session结构体
     */
    public static SessionParamInfo initCurrSessionInfo(Context context) {
        // A null context yields null instead of a session, so callers must check the result.
        if(context == null){
            return null;
        }
        SessionParamInfo sessionParamInfo = new SessionParamInfo();
        SharedPreferences sp = context.getSharedPreferences(SAVE_COMMON_DATA_PREFRENCE, Context.MODE_PRIVATE);
        // The stored values are read as they are and nothing is written back, so calling this
        // repeatedly never changes the session.
        long curSession = sp.getLong(COMMON_DATA_SESSION_PREFRENCE, 0);// 读取当前session值
        sessionParamInfo.curSession = curSession;
        sessionParamInfo.firstSessionTime = sp.getLong(COMMON_DATA_FIRST_SESSION_TIME_PREFRENCE, 0);
        sessionParamInfo.lastSessionTime = sp.getLong(COMMON_DATA_LAST_SESSION_TIME_PREFRENCE, 0);
        sessionParamInfo.curSessionTime = sp.getLong(COMMON_DATA_CUR_SESSION_TIME_PREFRENCE, 0);
        return sessionParamInfo;
    }
    public static SessionParamInfo incSessionInfo(Context context) {
        if(context == null){
            return null;
        }
        SessionParamInfo sessionParamInfo = new SessionParamInfo();
        SharedPreferences sp = context.getSharedPreferences(SAVE_COMMON_DATA_PREFRENCE, Context.MODE_PRIVATE);
        // This value is replaced at the later assignment, so the time that is returned and stored
        // comes from that later System.currentTimeMillis call.
        sessionParamInfo.curSessionTime = System.currentTimeMillis();
        long curSession = sp.getLong(COMMON_DATA_SESSION_PREFRENCE, 0);// 读取当前session值
        // A counter of 0 marks the very first session. All three timestamps are then set to about
        // now, so the first, last and current times start out equal.
        if(curSession == 0){
            sessionParamInfo.firstSessionTime = System.currentTimeMillis();
            sessionParamInfo.lastSessionTime = System.currentTimeMillis();
            sp.edit().putLong(COMMON_DATA_FIRST_SESSION_TIME_PREFRENCE, sessionParamInfo.firstSessionTime).commit();
            sp.edit().putLong(COMMON_DATA_LAST_SESSION_TIME_PREFRENCE, sessionParamInfo.lastSessionTime).commit();
            sp.edit().putLong(COMMON_DATA_CUR_SESSION_TIME_PREFRENCE, sessionParamInfo.curSessionTime).commit();
        }else{
            // On later sessions, the previous session's start time becomes the last session time.
            // The now fallback applies only if the counter exists but the current-time key does
            // not.
            sessionParamInfo.lastSessionTime = sp.getLong(COMMON_DATA_CUR_SESSION_TIME_PREFRENCE,
                    System.currentTimeMillis());
            sp.edit().putLong(COMMON_DATA_LAST_SESSION_TIME_PREFRENCE, sessionParamInfo.lastSessionTime).commit();
        }
        // Reads the counter again and adds one. For example, a stored 4 becomes session 5, and a
        // first run goes from 0 to 1.
        sessionParamInfo.curSession = sp.getLong(COMMON_DATA_SESSION_PREFRENCE, 0) + 1;
        MaCommonUtil.MaCommonUtilLog("MaCommonUtil" , "sessionParamInfo.curSession  ="+sessionParamInfo.curSession);
        sessionParamInfo.curSessionTime = System.currentTimeMillis();
        // 保存当前session
        sp.edit().putLong(COMMON_DATA_SESSION_PREFRENCE, sessionParamInfo.curSession).commit();
        //保存当前session的产生时间
        sp.edit().putLong(COMMON_DATA_CUR_SESSION_TIME_PREFRENCE, sessionParamInfo.curSessionTime).commit();
        return sessionParamInfo;
    }
    /**
     * 保存mpage参数中utmsouse+utmcampain+utmmedium+utmterm的方法
     */
    public static void mPageParamSave(Context context, MparmInfo mparmInfo) {
        // All four fields go through one editor and one commit. A null field removes its key, so
        // getMpageParam then returns "" for it.
        SharedPreferences.Editor editor = context.getSharedPreferences(SAVE_COMMON_DATA_PREFRENCE, Context.MODE_PRIVATE).edit();
        editor.putString(COMMON_DATA_M_UTMSOURCE, mparmInfo.mUtmSource);
        editor.putString(COMMON_DATA_M_UTMCAMPAIN, mparmInfo.mUtmCampain);
        editor.putString(COMMON_DATA_M_UTMMEDIUM, mparmInfo.mUtmMedium);
        editor.putString(COMMON_DATA_M_UTMTERM, mparmInfo.mUtmTerm);
        editor.commit();
    }
    /**
     * 保存mpage参数中ads+adk的方法
     */
    public static void adsInfoSave(Context context, MparmInfo mparmInfo) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SAVE_COMMON_DATA_PREFRENCE, Context.MODE_PRIVATE).edit();
        editor.putString(COMMON_DATA_M_ADS, mparmInfo.mAds);
        editor.putString(COMMON_DATA_M_ADK, mparmInfo.mAdk);
        editor.commit();
    }
    /**
     * 获取mpage参数中utmsouse+utmcampain+utmmedium+utmterm的方法
     */
    public static MparmInfo getMpageParam(Context context) {
        // Reads the ads and adk fields as well, though adsInfoSave writes them separately, so one
        // call returns both groups.
        MparmInfo info = new MparmInfo();
        SharedPreferences sp = context.getSharedPreferences(SAVE_COMMON_DATA_PREFRENCE, Context.MODE_PRIVATE);
        info.mUtmSource = sp.getString(COMMON_DATA_M_UTMSOURCE, "");
        info.mUtmCampain = sp.getString(COMMON_DATA_M_UTMCAMPAIN, "");
        info.mUtmMedium = sp.getString(COMMON_DATA_M_UTMMEDIUM, "");
        info.mUtmTerm = sp.getString(COMMON_DATA_M_UTMTERM, "");
        //增加adk,ads字段的获取
        info.mAdk = sp.getString(COMMON_DATA_M_ADK, "");
        info.mAds = sp.getString(COMMON_DATA_M_ADS, "");
        return info;
    }
    public static boolean isNumeric(String str) {
        // str must be non-null. Trimming lets " 12 " pass, and because the pattern uses *, an
        // empty or blank string also counts as numeric.
        str = str.trim();
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }
    /**
     * Returns a non-negative value, or defValue when the parse gives 0. Examples: "42" gives 42,
     * "0" with defValue 300 gives 300, "abc" or "-5" with a null defValue gives 0.
     */
    public static Long parseLongPositive(String str,Long defValue){
        Long result = 0L;
        if (isNumeric(str)){
            try {
                // An empty string and values beyond Long.MAX_VALUE both pass isNumeric but throw
                // here. The exception is caught, result stays 0, and the defValue rule below
                // applies.
                result = Long.parseLong(str);
            }catch (Exception e){
                e.printStackTrace();
            }
            if (result < 0){
                result = 0L;
            }
        }
        // A real "0" can't be told apart from a failed parse here, so both are replaced by
        // defValue whenever it is non-null.
        if(0 == result&& defValue != null){
            result = defValue;
        }
        return result;
    }
    /**
     * 设置参数的
     */
    public static String M_TO_APP_ADK_KEY = "";
    public static String M_TO_APP_ADS_KEY = "";
    public static String M_TO_APP_PRE_APP_KEY = "";
    public static String M_TO_APP_UTM_SOURCE_PRMAN_KEY = "";//mpageparm中传给app的utm_source对应的key
    public static String M_TO_APP_UTM_CAMPAIN_PRMAN_KEY = "";//mpageparm中传给app的utm_campain对应的key
    public static String M_TO_APP_UTM_MEDIUM_PRMAN_KEY = "";//mpageparm中传给app的utm_medium对应的key
    public static String M_TO_APP_UTM_TERM_PRMAN_KEY = "";//mpageparm中传给app的utm_term对应的key
    public static String M_TO_APP_PRE_SEQ_PRMAN_KEY = "";//mpageparm中传给app的seq对应的key
    public static String M_TO_APP_PRE_SESSION_PRMAN_KEY = "pre_session";//mpageparm中传给app的session对应的key
    public static String M_TO_APP_CURRENT_URL_PRMAN_KEY = "refer";//mpageparm中传给app的currentURL对应的key
    public static String M_TO_APP_RESAVER_EXT = "";
    public static String PVTYPE = "";
    public static String CLICKTYPE = "";//event的clicktype值
    public static String ORDERTYPE = "order";//event的ordertype值
    public static String PROPERTYTYPE = "property";//event的propertytype值
    public static String SHOWTYPE = "show";//event的showtype值




    /**
     * 广播的action名称
     */
    public static final String REPORT_COMMAND_BROADCAST_RECEIVER_ACTION = "android.intent.action.reportcommand";
    public static final String REPORT_COMMAND_BROADCAST_TRIGER_APP_ACTION = "android.intent.action.triggerapp";
    public static final String UTF8 = "utf-8";
    /**
     * 定义mpage的sdk的版本号
     */
    public static String SDK_VERSION = "1.1";
    /**
     * 默认的异常与普通统计的表名
     */
    public static final String EXCEPTION_TABLE_NAME = "exception";
    public static final String STATISTIC_TABLE_NAME = "statistic";
    /**
     * 定义线程通信INDEX
     */
    public static final int HANDLER_STRATEGE_REFRESH_STATIC = 11;
    public static final int HANDLER_STRATEGE_REFRESH_EX = 12;
    public static final int HANDLER_REPORT_INVOKE = 10;

    /**
     * 异常与普通统计策略获取的URL
     */
    public static final String EXCEPTION_GET_STRATEGY_URL = "http://policy.example/m/sys/v1";
    public static final String STATISTIC_GET_STRATEGY_URL = "http://policy.example/m/log/v1";
    /**
     * 普通统计策略获取的METHOD
     */
    public static final String STATISTIC_GET_STRATEGY_METHOD = "bp.search";

    public static final int REPORT_MIN_INTERVAL_TIME = 10000;
    /**
     * 异常与普通统计发送数据的URL
     */
    public static final String EXCEPTION_REPORT_DATA_URL = "";
    public static final String STATISTIC_REPORT_URL = "";

    /***
     * 普通统计发送数据的METHOD
     */
    public static final String STATISTIC_REPORT_METHOD = "bp.report";

    /***
     * 定义一般默认的时间间隔
     */
    public static final int DEFAULT_INTERVAL = 30;
    public static final long DEFAULTCYCLE = 30;

    /**
     * 上报记录类型常量定义
     */
    public static final int RECORD_TYPE_EX = 0;
    /**
     * These values line up with the positions in TABLE_NAME_LIST, RECORD_CLASS_ANME and
     * GET_STRATEGY_URL_LIST: 0 for exception entries and 1 for statistic entries. RECORD_TYPE_MAX
     * equals their length of 2, so a new type must be added to all three arrays in the same order.
     */
    public static final int RECORD_TYPE_STATISTIC = 1;
    public static final int RECORD_TYPE_MAX = 2;
    /**
     * 策略文件里的默认策略
     */
    public static final Long DEFULT_WIFI_INTER = 300L;
    /**
     * These defaults are boxed Long, the same type as parseLongPositive's defValue parameter.
     */
    public static final Long DEFULT_WIFI_REPORT_SIZE = 1L;
    public static final Long DEFULT_UNWIFI_INTER = 300L;
    public static final Long DEFULT_UNWIFIREPORT_SIZE = 1L;

    /**
     * 默认MAX_COUNT size
     */
    public static final int MAX_COUNT = 300;

    /**
     * 按记录类型排列的表名
     */
    public static final String[] TABLE_NAME_LIST = {EXCEPTION_TABLE_NAME, STATISTIC_TABLE_NAME};
    /**
     * Fully qualified class names in record-type order: the exception class at index 0 and the
     * statistic class at index 1.
     */
    public static final String[] RECORD_CLASS_ANME = {
            "com.weltetia.jdmanew.servicereport.ExceptionReportDemon",
            "com.weltetia.jdmanew.servicereport.StatisticReportDemon"};
    /**
     * 按记录类型排列的获取策略URL
     */
    public static final String[] GET_STRATEGY_URL_LIST = {EXCEPTION_GET_STRATEGY_URL,
            STATISTIC_GET_STRATEGY_URL};
    /**
     * 上报结果常量定义
     */
    public static final int REPORT_DATA_SUCC = 0;
    /**
     * Report outcomes: 0 for success, 1 for null data, and -1 for failure.
     */
    public static final int REPORT_DATA_NULL = 1;
    public static final int REPORT_DATA_FAIL = -1;
    /**
     * 默认的连接与读取连接过程的请求超时
     */
    public static final int CONN_TIMEOUT = 30 * 1000;
    /**
     * Both timeouts are 30 * 1000, which is 30000.
     */
    public static final int POST_TIMEOUT = 30 * 1000;

    /**
     * 默认的请求间隔时间
     */
    public static final int DEFAULT_REQUEST_GAP_TIME = 2000;
    /**
     * 广播发送的两次值之间的最小间隔
     */
    public static final int BROADCAST_MIN_INTERVAL_TIME = 500;
    /**
     * 请求失败是的重复次数
     */
    public static final int RETRY_NUM = 3;
    /**
     * utm信息
     */
    public static String utm_info;
    /**
     * 服务的类名
     */
    public static final String SERVICENAME = "com.weltetia.jdmanew.service.JDMAService";


    public static String getCurrentMicrosecond() {
        String format = "";
        double count = System.currentTimeMillis();
        count = count / 1000;
        return "" + String.format(format, count);
    }
}
