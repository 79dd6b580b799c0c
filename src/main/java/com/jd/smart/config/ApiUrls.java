/*
 * Holds the endpoint URLs of the app's backend as static strings. Most are built once, at class
 * initialization, by appending to the host either a gateway service path or a legacy *.html_old
 * path, chosen by useNewApi. Java initializes static fields in textual order, so useNewApi is
 * already true when they are built. Because those finals read a non-final flag, they are not
 * compile-time constants: each is computed once per process, and setting useNewApi later changes
 * none of them. A few legacy paths carry a %s placeholder for String.format, while the gateway
 * forms take none. The uppercase constants, jboxBaseUrl and smartH5BaseUrl do not depend on the
 * flag.
 */
package com.jd.smart.config;

public class ApiUrls {
    public static boolean featureFlagA = true;
    public static boolean featureFlagB = true;
    // Selects the gateway service paths instead of the legacy *.html_old endpoints
    public static boolean useNewApi = true;
    /**
     * Mutable, so code may repoint it at run time; it ends with a slash, unlike smartH5BaseUrl, so
     * a relative path joined to it should not start with one.
     */
    public static String jboxBaseUrl = "http://files.example/";
    public static String smartH5BaseUrl = "https://web.example";
    public static final String loginUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/c/service/login" : "/lg/login.html_old").toString();
    public static final String logoutUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/c/service/logout" : "/lg/logout.html_old").toString();
    /**
     * The legacy folder does not decide the gateway prefix: /smart paths go to /c/service here but
     * to /f/service for bindDevice below, so each mapping must be read field by field.
     */
    public static final String userInfoUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/c/service/getUserInfo" : "/smart/getUserInfo.html_old").toString();
    /**
     * Every /health legacy path in this class maps to /h/service on the gateway.
     */
    public static final String addUserDetailUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/h/service/addUserDetail" : "/health/addUserDetail.html_old").toString();
    public static final String getUserDetailUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/h/service/getUserDetail" : "/health/getUserDetail.html_old").toString();

    public static final String findSmartByPlatformUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/c/service/findSmartByPlatform" : "/cui/findSmartByPlatform.html_old").toString();
    public static final String bindDeviceUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/f/service/bindDevice" : "/smart/bindDevice.html_old").toString();
    @Deprecated
    public static final String feedbackUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/c/service/feedback" : "/cfb/feedback.html_old").toString();
    public static final String configFeedbackUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/c/service/configFeedback" : "").toString();
    public static final String configRecordUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/c/service/configRecord" : "").toString();
    public static final String registerUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/c/service/register" : "/lg/register.html_old").toString();
    public static final String getStreamsUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/f/service/getStreams" : "/smart/getStreams.html_old").toString();
    public static final String getStreamsAndH5InfoUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/f/service/getStreamsAndH5Info" : "/smart/getStreams.html_old").toString();
    public static final String deviceBaseUrl = useNewApi ? "https://api.example" : "https://rest.example/v1/device/%s";
    /**
     * Same split as deviceBaseUrl, with the legacy form under /v1/feeds.
     */
    public static final String feedsBaseUrl = useNewApi ? "https://api.example" : "https://rest.example/v1/feeds/%s";
    public static final String getMenusUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/c/service/getMenus" : "/smart/getMenus.html_old").toString();
    public static final String renameDeviceUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/f/service/renameDevice" : "/smart/renameDevice.html_old").toString();
    public static final String unbindDeviceUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/f/service/unbindDevice" : "/smart/unbindDevice.html_old").toString();

    public static final String productTemplateUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/c/service/getProductTemplate" : "/smart/getProductTemplate.html_old?productId=%s").toString();
    public static final String productTemplateControlsUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/c/service/getProductTemplateControls" : "/smart/getProductTemplateControls.html_old?productId=%s").toString();
    /**
     * The method name differs between the two forms here (listUserDevice and
     * listUserHealthDevice), so a gateway path cannot be derived from its legacy name.
     */
    public static final String listUserHealthDeviceUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/h/service/listUserHealthDevice" : "/health/listUserDevice.html_old").toString();
    public static final String bodyFatDataUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/h/service/getBodyFatData" : "/health/getBodyFatData.html_old").toString();
    public static final String sportDeviceDataUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/h/service/getSportDeviceData" : "/health/getSportDeviceData.html_old").toString();
    public static final String sleepDeviceDataUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/h/service/getSleepDeviceData" : "/health/getSleepDeviceData.html_old").toString();
    public static final String bloodSugarCountDataUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/h/service/getBloodSugarCountData" : "/health/getBloodSugarCountData.html_old").toString();
    public static final String healthSumInfoUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/h/service/getHealthSumInfo" : "/health/getHealthSumInfo.html_old").toString();
    public static final String healthInfoUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/h/service/getHealthInfo" : "/health/getHealthInfo.html_old").toString();
    /**
     * The Ifttt group follows; both forms use the same method names, spelled as written
     * (creatIfttt, controllIfttt).
     */
    public static final String iftttDeviceListUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/f/service/getIftttDeviceList" : "/smart/getIftttDeviceList.html_old").toString();
    public static final String createIftttUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/f/service/creatIfttt" : "/smart/creatIfttt.html_old").toString();
    public static final String iftttListUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/f/service/getIftttList" : "/smart/getIftttList.html_old").toString();
    public static final String modifyIftttUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/f/service/modifyIfttt" : "/smart/modifyIfttt.html_old").toString();
    public static final String controlIftttUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/f/service/controllIfttt" : "/smart/controllIfttt.html_old").toString();
    public static final String deleteIftttUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/f/service/deleteIfttt" : "/smart/deleteIfttt.html_old").toString();

    /**
     * The legacy form passes the prodUuid as a %s query parameter, like productTemplateUrl.
     */
    public static final String productByProdUuidUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/c/service/getProductByProdUuid" : "/smart/getProductByProdUuid.html_old?prodUuid=%s").toString();

    public static final String yuanTeUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/c/service/queryYuanTe" : "/smart/queryYuanTe.html_old").toString();

    public static final String deviceListByTypeUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/f/service/getDeviceListByType" : "/smart/getDeviceListByType.html_old").toString();
    public static final String bindYuanTeDeviceUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/c/service/bindYuanTeDevice" : "/smart/bindYuanTeDevice.html_old").toString();
    public static final String generateTokenUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/f/service/generateToken" : "/smart/generateToken.html_old").toString();
    public static final String bindShareDeviceUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/f/service/bindShareDevice" : "/smart/bindShareDevice.html_old").toString();
    /**
     * unsharedDeviceUrl and unshareDeviceUrl are two distinct endpoints whose names differ by one
     * letter, in both forms.
     */
    public static final String unsharedDeviceUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/f/service/unsharedDevice" : "/smart/unsharedDevice.html_old").toString();
    public static final String unshareDeviceUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/f/service/unshareDevice" : "/smart/unshareDevice.html_old").toString();
    public static final String shareDeviceInfoUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/f/service/getShareDeviceInfo" : "/smart/getShareDeviceInfo.html_old").toString();

    public static final String activateUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/f/service/activate" : "/smart/activate.html_old").toString();
    public static final String bindUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/f/service/bind" : "/smart/bind.html_old").toString();
    // Add-device pages: product categories, the products of a category, the count of bought
    // devices not added yet, and the product check of a typed product number (%s).
    public static final String DEVICE_CATEGORY_LIST = "https://api.example/c/service/getDeviceCategoryList";
    public static final String DEVICE_LIST = "https://api.example/c/service/getDeviceListByCategory";
    /**
     * Uses a host of its own, unlike the api.example endpoints around it.
     */
    public static final String WAIT_ADD_COUNT = "https://gw.vendor.example/c/service/getNewDevicePushCnt";
    public static final String URL_CHECK_PRODUCT = "https://api.example/c/service/checkProduct?product_uuid=%s";
    // A bound feed's product detail, the token a scanned device hands over for its feed, and the
    // car box's reports for a feed.
    public static final String feedDetailUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/f/service/getFeedDetail" : "/smart/getFeedDetail.html_old").toString();
    public static final String feedTokenUrl = new StringBuilder().append("https://api.example").append(useNewApi ? "/f/service/submitFeedToken" : "/smart/submitFeedToken.html_old").toString();
    /**
     * Fixed to the gateway path and, like the uppercase constants above, inlined into callers
     * whatever useNewApi holds.
     */
    public static final String CAR_FEEDBACK_URL = "https://api.example/f/service/getCarFeedback";
}
