/*
 * Static front end for an analytics recorder. The first call to init, or the first send that finds
 * no core, creates a single JDMaCore and keeps it. Each send method checks its arguments, stamps a
 * LogType on the report and hands it to that core. The class also keeps the page-view sequence,
 * the session info and the page parameters in static fields. setMParam fills those fields from an
 * incoming JSON string, and formatMUrl and formatMUrlV2 write them out again as __clsparam for a
 * web page.
 */
package com.weltetia.jdmanew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.weltetia.jdmanew.common.utils.MaCommonUtil;
import com.weltetia.jdmanew.common.utils.MparmInfo;
import com.weltetia.jdmanew.common.utils.SessionParamInfo;
import com.weltetia.jdmanew.model.CommonInfoModel;
import com.weltetia.jdmanew.record.JDMaCore;
import com.weltetia.jdmanew.sdkinterface.MaInitCommonInfo;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class JDMaUtils {
    private static final String LOG_TAG = JDMaUtils.class.getSimpleName();
    /**
     * Set only by init, and only once the new core's init(context) has returned; destroy does not
     * clear it, so getCore keeps returning a destroyed core.
     */
    private static JDMaCore mCore;
    private static SessionParamInfo sessionParamInfo = null;
    /**
     * Page-view counter; only sendPagePv increments it, and the URL builders copy its current
     * value into the outgoing parameters.
     */
    private static int sSeq = 0;
    /**
     * Both values come from the last JSON passed to setMParam and become null when that JSON lacks
     * the key.
     */
    private static String sMSession = null;
    private static String sMSeq = null;
    /**
     * Cached page parameters; loaded by init or on first getMparam, then changed in place and
     * saved by setMParam.
     */
    private static MparmInfo sMparam = null;
    private static MaInitCommonInfo sInitInfo = null;
    /**
     * Extra field taken from the last setMParam JSON; whenever it is non-null, both URL builders
     * copy it into the outgoing parameters.
     */
    private static String mExt = null;
    //本地IP地址
    private static String ipAddress = "";

    /**
     * Each send method writes one of these into reportCommonInfo.bussinessType before recording;
     * sendException sets none because it passes no report.
     */
    public enum LogType {LOGPV, LOGCLICK, LOGPROPERTY, LOGORDER, LOGSHOW}

    /**
     * Any error from the core is swallowed, and the static reference is kept afterwards.
     */
    public static void destroy() {
        try {
            if (null != mCore) {
                mCore.destroy();
            }
        } catch (Throwable e) {
        }

    }

    /**
     * init swallows its own errors, so the second null check is what turns a failed first init
     * into an exception for the caller. A null context is rejected before init is tried.
     */
    private static JDMaCore getCore(Context context, MaInitCommonInfo maInitCommonInfo) throws Throwable {
        if (null == context) {
            throw new Exception("context is null");
        }
        if (null == mCore) {
            init(context, maInitCommonInfo);
        }

        if (null == mCore) {
            throw new Exception("find some exception when get core..");
        }
        return mCore;
    }

    //获取当前的微妙级别的时间戳
    public static String getCurrentMicrosecond() {
        // Milliseconds divided by 1000 and printed with six decimals, e.g. 1700000000123 gives
        // "1700000000.123000"; the last three digits are always zero. Locale.US keeps the
        // decimal separator a dot.
        return "" + String.format(Locale.US, "%.6f", (System.currentTimeMillis() + 0.0) / 1000);
    }

    /**
     * Synchronized on the class so that two page views counted at the same time both add one.
     */
    private static synchronized void incCurSeq() {
        sSeq++;
    }

    public static int getCurSeq() {
        return sSeq;
    }

    /**
     * Builds the session info lazily on first use and returns the cached object on later calls,
     * whatever context they pass.
     */
    public static SessionParamInfo getCurSession(Context context) {
        if (null == sessionParamInfo) {
            sessionParamInfo = MaCommonUtil.initCurrSessionInfo(context);
        }
        return sessionParamInfo;
    }

    public static String getSMSeq() {
        return sMSeq;
    }

    public static String getSMSession() {
        return sMSession;
    }

    /**
     * True for any non-null value, including an empty string, so a key sent with "" still counts
     * as present.
     */
    private static boolean checkNeedUpdateMPramaFiled(String filed) {
        return filed != null;
    }

    //一个MSession
    public static String getMSession(Context context, String appId) {
        // Callers pass pageParam as appId. With appId "a" the result is "a|0" when session info
        // cannot be built, otherwise "a|" followed by curSession.
        String session = null;
        String appIdModule = appId + "|";

        session = appIdModule + "0";

        if (null == sessionParamInfo) {
            sessionParamInfo = MaCommonUtil.initCurrSessionInfo(context);
        }

        if (null != sessionParamInfo) {
            session = appIdModule + sessionParamInfo.curSession;
        }

        return session;
    }

    /**
     * Every failure, from creating the core or from reqRecord, is swallowed here. The public
     * senders therefore return true even when nothing was recorded.
     */
    private static void sendData(Context context, MaInitCommonInfo maInitCommonInfo, MaReportCommonInfo reportCommonInfo, HashMap<String, String> hashMap, int bussinessType) {
        try {
            JDMaCore jdMaCore = getCore(context, maInitCommonInfo);
            jdMaCore.reqRecord(reportCommonInfo, hashMap, bussinessType);
        } catch (Throwable e) {
        }
    }

    //曝光数据
    public static boolean sendShowData(Context context, MaInitCommonInfo maInitCommonInfo, MaReportCommonInfo reportCommonInfo, HashMap<String, String> hashMap) {
        boolean isSend = false;
        // The boolean only reports this argument check; a null hashMap is passed on unchecked.
        if (null == context || null == maInitCommonInfo || null == reportCommonInfo) {
            isSend = false;
            MaCommonUtil.MaCommonUtilLog(LOG_TAG, "null == context||null == maInitCommonInfo||null == maReportCommonInfo is null");
        } else {
            reportCommonInfo.bussinessType = LogType.LOGSHOW;
            sendData(context, maInitCommonInfo, reportCommonInfo, hashMap, MaCommonUtil.RECORD_TYPE_STATISTIC);
            isSend = true;
        }
        return isSend;
    }

    //点击数据
    public static boolean sendClickData(Context context, MaInitCommonInfo maInitCommonInfo, MaReportCommonInfo reportCommonInfo, HashMap<String, String> hashMap) {
        boolean isSend = false;
        if (null == context || null == maInitCommonInfo || null == reportCommonInfo) {
            isSend = false;
            MaCommonUtil.MaCommonUtilLog(LOG_TAG, "null == context||null == maInitCommonInfo||null == maReportCommonInfo is null");
        } else {
            reportCommonInfo.bussinessType = LogType.LOGCLICK;
            sendData(context, maInitCommonInfo, reportCommonInfo, hashMap, MaCommonUtil.RECORD_TYPE_STATISTIC);
            isSend = true;
        }
        return isSend;
    }


    //PV数据
    public static boolean sendPagePv(Context context, MaInitCommonInfo maInitCommonInfo, MaReportCommonInfo reportCommonInfo, HashMap<String, String> hashMap) {
        boolean isSend = false;
        if (null == context || null == maInitCommonInfo || null == reportCommonInfo) {
            isSend = false;
            MaCommonUtil.MaCommonUtilLog(LOG_TAG, "null == context||null == maInitCommonInfo||null == maReportCommonInfo is null");
        } else {
            reportCommonInfo.bussinessType = LogType.LOGPV;
            // Counted before sending, so the sequence also advances when the record itself fails
            // inside sendData.
            incCurSeq();
            sendData(context, maInitCommonInfo, reportCommonInfo, hashMap, MaCommonUtil.RECORD_TYPE_STATISTIC);
            isSend = true;
        }
        return isSend;
    }

    //属性数据
    public static boolean sendPropertyData(Context context, MaInitCommonInfo maInitCommonInfo, MaReportCommonInfo reportCommonInfo, HashMap<String, String> hashMap) {
        boolean isSend = false;
        // A property record also needs a non-empty loadTime; null and "" are both rejected.
        if (null == context || null == maInitCommonInfo || null == reportCommonInfo || TextUtils.isEmpty(reportCommonInfo.loadTime)) {
            isSend = false;
            MaCommonUtil.MaCommonUtilLog(LOG_TAG, "null == context||null == maInitCommonInfo||null == maReportCommonInfo is null or loadTime is null");
        } else {
            reportCommonInfo.bussinessType = LogType.LOGPROPERTY;
            sendData(context, maInitCommonInfo, reportCommonInfo, hashMap, MaCommonUtil.RECORD_TYPE_STATISTIC);
            isSend = true;
        }
        return isSend;
    }

    //订单数据
    public static boolean sendOrderData(Context context, MaInitCommonInfo maInitCommonInfo, MaReportCommonInfo reportCommonInfo, HashMap<String, String> hashMap, String orderLoad) {
        boolean isSend = false;

        // An order record needs a non-empty ordId.
        if (null == context || null == maInitCommonInfo || null == reportCommonInfo ||
                TextUtils.isEmpty(reportCommonInfo.ordId)) {
            isSend = false;
            MaCommonUtil.MaCommonUtilLog(LOG_TAG, "null == context||null == maInitCommonInfo||null == maReportCommonInfo is null or orederId is null");
        } else {
            reportCommonInfo.bussinessType = LogType.LOGORDER;
            sendData(context, maInitCommonInfo, reportCommonInfo, hashMap, MaCommonUtil.RECORD_TYPE_STATISTIC);
            isSend = true;
        }

        return isSend;
    }

    //异常数据
    public static boolean sendException(Context context, MaInitCommonInfo maInitCommonInfo, HashMap<String, String> hashMap) {
        boolean isSend = false;
        // Exceptions are sent with no report info and business type RECORD_TYPE_EX, and here the
        // hashMap is required.
        if (null == context || null == maInitCommonInfo || null == hashMap) {
            isSend = false;
            MaCommonUtil.MaCommonUtilLog(LOG_TAG, "null == context||null == maInitCommonInfo||null == maReportCommonInfo is null");
        } else {
            sendData(context, maInitCommonInfo, null, hashMap, MaCommonUtil.RECORD_TYPE_EX);
            isSend = true;
        }
        return isSend;
    }

    //初始化当前Context
    public static void init(Context context, MaInitCommonInfo maInitCommonInfo) {
        // A null context does nothing. Each call builds a new core and reloads the session info
        // and page parameters. sInitInfo is replaced before core.init runs, so it changes even
        // when that init throws.
        try {
            if (null != context) {
                // Assigned only after init(context) succeeds, so if it throws, mCore keeps its
                // previous value.
                JDMaCore core = JDMaFactory.getJDMaInstance(0, context, maInitCommonInfo);
                sInitInfo = maInitCommonInfo;
                core.init(context);
                mCore = core;
                sessionParamInfo = MaCommonUtil.initCurrSessionInfo(context);
                sMparam = MaCommonUtil.getMpageParam(context);
            }

        } catch (Throwable e) {
        }
    }

    /**
     * Loads the cached session info first if it is missing, then leaves the increment to
     * MaCommonUtil.
     */
    public static synchronized void incSessionInfo(Context context) {
        if (null == sessionParamInfo) {
            sessionParamInfo = MaCommonUtil.initCurrSessionInfo(context);
        }
        MaCommonUtil.incSessionInfo(context);
    }

    /** The info the app initialised the core with; null before init. */
    public static MaInitCommonInfo getInitCommonInfo() {
        return sInitInfo;
    }

    /**
     * Returns the extra field from the last setMParam call, or null if that JSON had none.
     */
    public static String getReserveData() {
        return mExt;
    }

    // Loads the url into the given WebView after exposing the tracking params as the JS variable __clsparam
    @SuppressLint("SetJavaScriptEnabled")
    public static void formatMUrlV2(Activity activity, int wvMall, String url, String pin, String pageParam, String source, String appSecretKey) {

        // The view with id wvMall must be a WebView; the cast fails otherwise.
        WebView webView = (WebView) activity.findViewById(wvMall);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // A one-element array, so the anonymous client below can both read and clear the script
        // that is assigned later in this method.
        final String[] clsScript = new String[1];
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The message is shown in a dialog with no buttons. The result is cancelled at
                // once and true is returned, so the page's alert call returns without waiting for
                // the dialog.
                AlertDialog.Builder b = new AlertDialog.Builder(activity);
                b.setTitle("From JavaScript");
                b.setMessage(message);
                b.show();
                result.cancel();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Sets __clsparam once, in the loaded page when it has finished loading.
                if (newProgress == 100 && null != clsScript[0]) {
                    view.loadUrl(clsScript[0]);
                    clsScript[0] = null;
                }
            }
        };

        webView.setWebChromeClient(wvcc);
        MparmInfo mparmInfo = getMparam(activity);
        StringBuilder sb = new StringBuilder();
        try {
            JSONObject qrcodeObj = new JSONObject();
            // The session value is built from pageParam, e.g. "p|" followed by the current
            // session.
            qrcodeObj.put(MaCommonUtil.M_TO_APP_PRE_SESSION_PRMAN_KEY, getMSession(activity, pageParam));
            // The page-view count as it stands now; no increment happens here.
            qrcodeObj.put(MaCommonUtil.M_TO_APP_PRE_SEQ_PRMAN_KEY, sSeq);
            qrcodeObj.put(MaCommonUtil.M_TO_APP_UTM_SOURCE_PRMAN_KEY, mparmInfo.mUtmSource);
            qrcodeObj.put(MaCommonUtil.M_TO_APP_UTM_CAMPAIN_PRMAN_KEY, mparmInfo.mUtmCampain);
            qrcodeObj.put(MaCommonUtil.M_TO_APP_UTM_MEDIUM_PRMAN_KEY, mparmInfo.mUtmMedium);
            qrcodeObj.put(MaCommonUtil.M_TO_APP_UTM_TERM_PRMAN_KEY, mparmInfo.mUtmTerm);
            qrcodeObj.put(MaCommonUtil.M_TO_APP_CURRENT_URL_PRMAN_KEY, url);
            qrcodeObj.put("pin", pin);
            // The encrypted pin goes under "pinid" here, while formatMUrl puts it under "pid".
            qrcodeObj.put("pinid", CommonInfoModel.getEncryptLoginUserName(pin));
            qrcodeObj.put(MaCommonUtil.M_TO_APP_ADK_KEY, mparmInfo.mAdk);
            qrcodeObj.put(MaCommonUtil.M_TO_APP_ADS_KEY, mparmInfo.mAds);
            // Built as source, "|", appSecretKey, "|Android" and then the OS release passed
            // through spilitSubString with 12.
            sb.append(source).append("|").append(appSecretKey).append("|Android").
                    append(CommonInfoModel.spilitSubString(Build.VERSION.RELEASE, 12));
            qrcodeObj.put(MaCommonUtil.M_TO_APP_PRE_APP_KEY, sb.toString());
            if (null != mExt) {
                qrcodeObj.put(MaCommonUtil.M_TO_APP_RESAVER_EXT, mExt);
            }
            // The JSON is quoted with JSONObject.quote, so __clsparam holds a JS string, not an
            // object; page scripts must parse it. The script runs in the loaded page once its
            // progress reaches 100.
            clsScript[0] = "javascript:var __clsparam  = " + JSONObject.quote(qrcodeObj.toString()) + ";";
            // The page loads only after clsScript[0] is set, so the progress callback finds the
            // script when it reaches 100. If any put above throws, the exception is printed and
            // the page is not loaded.
            webView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the url with the tracking JSON appended as __clsparam. The builder is filled only
     * after every step has succeeded, so any exception, including a null url, makes the result an
     * empty string.
     */
    public static String formatMUrl(Context c, String url, String pin, String pageParam, String source, String appSecretKey) {
        //当前的MPrama的解析

        MparmInfo mparmInfo = getMparam(c);
        StringBuilder sb = new StringBuilder();
        StringBuilder sbApp = new StringBuilder();
        try {
            // Same fields as formatMUrlV2, except the encrypted pin is stored under "pid".
            JSONObject qrcodeObj = new JSONObject();
            qrcodeObj.put(MaCommonUtil.M_TO_APP_PRE_SESSION_PRMAN_KEY, getMSession(c, pageParam));
            qrcodeObj.put(MaCommonUtil.M_TO_APP_PRE_SEQ_PRMAN_KEY, sSeq);
            qrcodeObj.put(MaCommonUtil.M_TO_APP_UTM_SOURCE_PRMAN_KEY, mparmInfo.mUtmSource);
            qrcodeObj.put(MaCommonUtil.M_TO_APP_UTM_CAMPAIN_PRMAN_KEY, mparmInfo.mUtmCampain);
            qrcodeObj.put(MaCommonUtil.M_TO_APP_UTM_MEDIUM_PRMAN_KEY, mparmInfo.mUtmMedium);
            qrcodeObj.put(MaCommonUtil.M_TO_APP_UTM_TERM_PRMAN_KEY, mparmInfo.mUtmTerm);
            qrcodeObj.put(MaCommonUtil.M_TO_APP_CURRENT_URL_PRMAN_KEY, url);
            qrcodeObj.put("pin", pin);
            qrcodeObj.put("pid", CommonInfoModel.getEncryptLoginUserName(pin));
            qrcodeObj.put(MaCommonUtil.M_TO_APP_ADK_KEY, mparmInfo.mAdk);
            qrcodeObj.put(MaCommonUtil.M_TO_APP_ADS_KEY, mparmInfo.mAds);
            sbApp.append(source).append("|").append(appSecretKey).append("|Android").
                    append(CommonInfoModel.spilitSubString(Build.VERSION.RELEASE, 12));
            qrcodeObj.put(MaCommonUtil.M_TO_APP_PRE_APP_KEY, sbApp.toString());
            if (null != mExt) {
                qrcodeObj.put(MaCommonUtil.M_TO_APP_RESAVER_EXT, mExt);
            }

            // The JSON is URL encoded and appended. A url that already has a query gets "&",
            // others get "?", e.g. "a?x=1" becomes "a?x=1&__clsparam=%7B...%7D".
            String clsParam = URLEncoder.encode(qrcodeObj.toString(), "UTF-8").replace("+", "%20");
            // Any "?" in the url counts, even one inside a fragment.
            if (url.contains("?")) {
                sb.append(url).append("&__clsparam=").append(clsParam);
            } else {
                sb.append(url).append("?__clsparam=").append(clsParam);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    //获取本地Ip地址
    public static String getIPAddress() {
        // Only an empty cache starts a search; once a non-loopback address has been stored, later
        // calls return it without checking the interfaces again.
        if (TextUtils.isEmpty(ipAddress)) {
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface intf : interfaces) {
                    List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                    // Each non-loopback address overwrites the previous one, so the last one
                    // listed wins, and it may be IPv6. Upper-casing changes only hex letters, e.g.
                    // "fe80::1a" becomes "FE80::1A".
                    for (InetAddress addr : addrs) {
                        if (!addr.isLoopbackAddress()) {
                            ipAddress = addr.getHostAddress().toUpperCase();
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        return ipAddress;
    }

    public static void setCurrDebugMode(Context context, MaInitCommonInfo maInitCommonInfo, boolean isDebugMode) throws Throwable {
        // The global debug flag is set first, so it stays changed even when getCore throws for a
        // null context or a failed init.
        MaCommonUtil.setIsDebugMode(isDebugMode);
        getCore(context, maInitCommonInfo);
        if (null == mCore) {
            throw new Exception("find some exception core is null");
        } else {
            mCore.setCurrDebugMode(isDebugMode);
        }
    }

    /**
     * Lazily loaded once and then shared; later calls return the same object whatever context they
     * pass.
     */
    public static MparmInfo getMparam(Context c) {
        if (null == sMparam) {
            sMparam = MaCommonUtil.getMpageParam(c);
        }
        return sMparam;
    }


    /**
     * Reads the parameters passed into the app as a JSON string and returns the value under the
     * current-url key, or null if the key is absent or the JSON is invalid. Only a null argument
     * returns "".
     */
    public static String setMParam(Context c, String mparam) {
        String refer = null;

        // Returns before any field is touched, so a null argument leaves sMSession, sMSeq and mExt
        // unchanged.
        if (null == mparam) {
            return "";
        }

        boolean isMparmParseSucc = true;
        String utmSource = null;
        String utmCampain = null;
        String utmMedium = null;
        String utmTerm = null;
        String adk = null;
        String ads = null;

        try {
            JSONObject mparamObj = new JSONObject(mparam);
            // Each key is read on its own; a missing key sets the matching value to null rather
            // than keeping the old one.
            if (mparamObj.has(MaCommonUtil.M_TO_APP_PRE_SESSION_PRMAN_KEY)) {
                sMSession = mparamObj.getString(MaCommonUtil.M_TO_APP_PRE_SESSION_PRMAN_KEY);
            } else {
                sMSession = null;
            }
            if (mparamObj.has(MaCommonUtil.M_TO_APP_PRE_SEQ_PRMAN_KEY)) {
                sMSeq = mparamObj.getString(MaCommonUtil.M_TO_APP_PRE_SEQ_PRMAN_KEY);
            } else {
                sMSeq = null;
            }
            if (mparamObj.has(MaCommonUtil.M_TO_APP_UTM_SOURCE_PRMAN_KEY)) {
                utmSource = mparamObj.getString(MaCommonUtil.M_TO_APP_UTM_SOURCE_PRMAN_KEY);
            } else {
                utmSource = null;
            }

            if (mparamObj.has(MaCommonUtil.M_TO_APP_UTM_CAMPAIN_PRMAN_KEY)) {
                utmCampain = mparamObj.getString(MaCommonUtil.M_TO_APP_UTM_CAMPAIN_PRMAN_KEY);
            } else {
                utmCampain = null;
            }

            if (mparamObj.has(MaCommonUtil.M_TO_APP_UTM_MEDIUM_PRMAN_KEY)) {
                utmMedium = mparamObj.getString(MaCommonUtil.M_TO_APP_UTM_MEDIUM_PRMAN_KEY);
            } else {
                utmMedium = null;
            }
            if (mparamObj.has(MaCommonUtil.M_TO_APP_UTM_TERM_PRMAN_KEY)) {
                utmTerm = mparamObj.getString(MaCommonUtil.M_TO_APP_UTM_TERM_PRMAN_KEY);
            } else {
                utmTerm = null;
            }

            if (mparamObj.has(MaCommonUtil.M_TO_APP_CURRENT_URL_PRMAN_KEY)) {
                refer = mparamObj.getString(MaCommonUtil.M_TO_APP_CURRENT_URL_PRMAN_KEY);
            } else {
                refer = null;
            }

            if (mparamObj.has(MaCommonUtil.M_TO_APP_ADK_KEY)) {
                adk = mparamObj.getString(MaCommonUtil.M_TO_APP_ADK_KEY);
            } else {
                adk = null;
            }

            if (mparamObj.has(MaCommonUtil.M_TO_APP_ADS_KEY)) {
                ads = mparamObj.getString(MaCommonUtil.M_TO_APP_ADS_KEY);
            } else {
                ads = null;
            }

            // Clearing mExt when the key is absent also removes the extra field from later
            // formatMUrl output.
            if (mparamObj.has(MaCommonUtil.M_TO_APP_RESAVER_EXT)) {
                mExt = mparamObj.getString(MaCommonUtil.M_TO_APP_RESAVER_EXT);
            } else {
                mExt = null;
            }

            // Logged only when every key was read without error.
            String msg = "sMSession:" + sMSession + " sMSeq:" + sMSeq + " utmSource:" + utmSource + " utmCampain" + utmCampain
                    + " utmMedium utmTerm" + utmTerm + " refer:" + refer + " adk:" + adk + " ads" + ads;

            MaCommonUtil.MaCommonUtilLog(LOG_TAG, msg);
        } catch (Exception ex) {
            // If parsing stops partway, the static fields already assigned keep their new values,
            // but sMparam is not changed.
            isMparmParseSucc = false;
        }
        if (isMparmParseSucc) {
            // Loads sMparam before the fields are written into it.
            getMparam(c);
            // The four utm fields are replaced as a group once any one of them is present, so the
            // absent ones become null. sMparam is loaded through getMparam first.
            if (checkNeedUpdateMPramaFiled(utmSource) ||
                    checkNeedUpdateMPramaFiled(utmCampain) ||
                    checkNeedUpdateMPramaFiled(utmMedium) ||
                    checkNeedUpdateMPramaFiled(utmTerm)) {
                // Example: JSON with only the utm source key sets mUtmSource and clears the other
                // three stored utm fields.
                sMparam.mUtmSource = utmSource;
                sMparam.mUtmCampain = utmCampain;
                sMparam.mUtmMedium = utmMedium;
                sMparam.mUtmTerm = utmTerm;
                // The updated utm fields are saved through MaCommonUtil, apart from the ad fields.
                MaCommonUtil.mPageParamSave(c, sMparam);
            }

            // Both ad fields must be present. With adk alone, the stored adk and ads stay as they
            // were.
            if (checkNeedUpdateMPramaFiled(ads) && checkNeedUpdateMPramaFiled(adk)) {
                sMparam.mAdk = adk;
                sMparam.mAds = ads;
                MaCommonUtil.adsInfoSave(c, sMparam);
            }
        }

        // The url read from the JSON, e.g. the page that opened the app, or null when that key was
        // absent or parsing failed.
        return refer;
    }
}
