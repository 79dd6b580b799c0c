/*
 * Central table of the SDK's integer codes and string keys, with two lookups over them. Two static
 * blocks fill three private maps when the class is first initialized: errorMap from SDK error code
 * to a Chinese message, statusMap for the status code, and serverMap from backend codes to SDK
 * codes. getSDKCode turns a server code into an SDK code, and getCodeMessage turns an SDK code
 * into its message, so a server reply can pass through both in turn. The maps are private and no
 * shown method changes them after class initialization.
 */
package com.branoro.msmartsdk.common.exception;

import java.util.HashMap;

public class Code {


    /**
     * Keys for progress data: the total number of steps, the current step number and that step's
     * text.
     */
    public static final String KEY_TOTAL_STEP = "totalStep";// 总共步数
    public static final String KEY_CURRENT_STEP = "currentStep";// 当前步骤
    public static final String KEY_DESCRIPTION = "description";// 当前步骤描述

    // 通信状态机
    public static final int STATUS_CONFIGURE_DEVICE = 6001; // 配置中

    // 返回的Data中的数据字典
    public static final String KEY_DEVICE_ID = "deviceID";// 后台申请的Device ID
    public static final String KEY_DEVICE_NAME = "deviceName"; // 设备名称
    public static final String KEY_DEVICE_TYPE = "deviceType"; // 设备类型
    public static final String KEY_MODEL_NUMBER = "modelNumber";//统一ModelNumber
    public static final String KEY_THIRD_MODEL = "thirdModel";//统一第三方实物模型
    public static final String KEY_DEVICE_SSID = "deviceSSID";// 设备AP的SSID
    public static final String KEY_DEVICE_SN = "deviceSN"; // 设备的SN码
    public static final String KEY_SN_UDP_DATA = "SN_DUP_DATA";
    public static final String KEY_DEVICE_IS_ACTIVATED = "isActivated"; //设备是否激活

    public static final String USER_ACCESS_TOKEN = "accessToken";// accessToken
    public static final String USER_REFRESH_TOKEN = "refreshToken"; // refreshToken
    public static final String USER_EXPIRE_TIME = "expireTime"; // expireTime

    public static final String THIRD_DEVICE_MODEL = "model";
    public static final String THIRD_LOGIN_KEY_USER_ID = "userId"; //第三方userId

    //企业私有参数
    public static final String KEY_ENTERPRISE = "enterprise";

    public static final String KEY_WIFI_SSID = "SSID";// WIFI的SSID
    public static final String KEY_WIFI_LEVEL = "level"; // WIFI 的信号级别
    public static final String KEY_WIFI_FREQUENCY = "frequency"; // WIFI 的频率
    public static final String KEY_WIFI_CAPABILITIES = "capabilities"; // WIFI的capabilities字段
    public static final String KEY_WIFI_BSSID = "BSSID"; // WIFI的BSSID

    // 返回 Error
    public static String BUNDLE_KEY_ERROR = "error";
    public static String BUNDLE_KEY_DATA = "data";

    /**
     * SDK code to message, read by getCodeMessage and through it by MSmartError. Codes with no
     * entry, such as ERROR_DEVICE_CONNECT_SERVER_TIMEOU, CONFIGURE_BY_AP or IDENTIFY_BY_DEVICE,
     * yield null. All three maps are declared above both static blocks because static initializers
     * run in source order; declared below them, the blocks would call put on a null field.
     */
    private static HashMap<Integer, String> errorMap = new HashMap<>();
    /**
     * Status code to message; holds only STATUS_CONFIGURE_DEVICE.
     */
    private static HashMap<Integer, String> statusMap = new HashMap<>();
    /**
     * Backend code to SDK code, read by getSDKCode. Its keys are server codes, a number space
     * separate from the SDK constants, so the key 4021 is not ERROR_SCAN_AP_TIMEOUT.
     */
    private static HashMap<Integer, Integer> serverMap = new HashMap<>();

    // 公共错误
    public static final int ERROR_ARGUMENT = 1002; // 参数错误
    public static final int ERROR_NETWORK_DISCONNECT = 1003; // 无法连接网络
    public static final int ERROR_NETWORK = 1004; // 网络错误
    public static final int ERROR_NETWORK_REQUEST_TIMEOUT = 1005; // 网络请求超时
    public static final int ERROR_NETWORK_RESPONSE_TIMEOUT = 1006; // 网络请求服务器响应超时
    public static final int ERROR_HTTP_STATUS_ERROR = 1007; // http状态码错误
    public static final int ERROR_PARSE_JSON_FAILED = 1009; // 解析json错误
    public static final int ERROR_EXCEPTION = 1010; // 异常
    /**
     * Declared after 1002 to 1010 but numerically first in the 10xx range; together with 1008
     * below it fills the gaps in that run.
     */
    public static final int ERROR_APPID_LENGTH = 1001; // AppId无效
    public static final int ERROR_LOGIN_TOKEN = 1008; //获取token失败

    // ------------------------服务器返回的错误类型--------------------//
    public static final int ERROR_APPID_INEXISTENCE = 1101; // appid不存在
    /**
     * Codes 1101 to 1106 are what getSDKCode returns for several known backend codes; for example,
     * server code 3146 becomes this 1102.
     */
    public static final int ERROR_LANGUAGE_NOT_SUPPORT = 1102; //不支持该语言
    public static final int ERROR_HTTP_METHOD_NOT_SUPPORTED = 1103; // 请求的HTTP METHOD不支持
    public static final int ERROR_MISSING_PARAM = 1104;// 缺少必备参数
    public static final int ERROR_SIGN_ILLEGAL = 1105;// 签名错误
    public static final int ERROR_SERVER_ERROR = 1106; //服务器异常
    // ------------------------服务器返回的错误类型--------------------//

    // -------------------------------------回调错误---------------------------------------------//
    // 配网错误
    public static final int ERROR_SSID_INVALID = 4001;// SSID无效 等同于设备热点名称无效
    /**
     * The 40xx values are not declared in numeric order: 4023 sits between 4018 and 4019, and
     * 4044, 4086 and 4106 lie well past the 4001 to 4033 run.
     */
    public static final int ERROR_QRCODE_INVALID = 4002;// 二维码无效
    public static final int ERROR_ACCESSTOKEN_NOT_EXISTS = 4003;// AccessToken没有
    public static final int ERROR_BIND_PARAMS_INVALID = 4004;//绑定参数无效
    public static final int ERROR_AP_PASSWORD_INVALID = 4005;//设备热点密码无效
    public static final int ERROR_WIFI_NETWORK_INVALID = 4006;//失败，无法获得对应wifi网络
    public static final int ERROR_CHANNEL_INVALID = 4007;//Socket Channel创建失败
    public static final int ERROR_TCP_SEND_TIMEOUT = 4008; // TCP发送超时
    public static final int ERROR_BROADCAST_GET_BASE_INFORMATION_TIMEOUT = 4009;//广播获取基本信息超时
    public static final int ERROR_WRITE_DEVICE_ID_TIMEOUT = 4010; // 写入DeviceID超时
    public static final int ERROR_WRITE_WIFI_CONFIGURE_TIMEOUT = 4011; // 写入WIFI信息超时
    public static final int ERROR_WRITE_WIFI_CONFIGURE_FAILED = 4012; // 写入WIFI信息失败
    public static final int ERROR_SWIFT_AP_TO_STA_FAILED = 4013; // 切换AP模式到STA模式失败
    public static final int ERROR_START_CONFIGURE_PARAMS_INVALID = 4014; // 开始配置参数无效
    public static final int ERROR_BROADCAST_FIND_DEVICE_IN_ROUTER_TIMEOUT = 4015; // 广播发现设备超时
    public static final int ERROR_INTERNAL_REQUEST_EXCEPTION = 4016 ; // 内部异步请求异常
    public static final int ERROR_WIFI_DISABLED = 4017;  // WIFI未打开
    public static final int ERROR_FIND_AP_FAILED = 4018;  // 无法找到指定的WIFI热点
    /**
     * Out of numeric order here; its errorMap text says the phone is not yet connected to a
     * network.
     */
    public static final int ERROR_WIFI_IS_NOT_CONNECTED = 4023 ; // 手机未连接WI-FI
    public static final int ERROR_CONNECT_AP_FAILED = 4019; // 连接AP失败
    public static final int ERROR_CONNECT_AP_PASSWORD_INVALID = 4020; // 连接AP热点的密码无效
    public static final int ERROR_SCAN_AP_TIMEOUT = 4021;// 扫描WIFI超时
    public static final int ERROR_CONNECT_AP_TIMEOUT = 4022;// 连接WIFI超时
    public static final int ERROR_ENABLE_WIFI_TIME_OUT = 4024;// 开关手机WI-FI超时
    public static final int ERROR_CONNECT_AP_PARAMS_INVALID= 4025; // 连接AP热点的参数无效
    public static final int ERROR_DEVICE_IS_NOT_CONFIGURED= 4026; //激活失败，设备未配置
    public static final int ERROR_APPLIANCE_REGISTER_FAILED= 4027; //家电预注册失败
    public static final int ERROR_DEVICE_ID_INVALID= 4028; //设备ID无效
    public static final int ERROR_DEVICE_ALREADY_BIND=4029; // 设备已经绑定
    public static final int ERROR_TCP_DISCONNECT=4030; // TCP连接断开
    public static final int ERROR_TCP_SEND_PARAMS_INVALID=4031; // 调用数据透传接口时，参数无效
    /**
     * Has no errorMap entry, so getCodeMessage and MSmartError(int) give a null message for it.
     */
    public static final int ERROR_DEVICE_CONNECT_SERVER_TIMEOU = 4044; // 等待设备连接服务器超时
    public static final int ERROR_TCP_RECEIVE_DATA_TYPE = 4086; //TCP接收数据类型不正确
    public static final int ERROR_ACTIVE_TIMEOUT = 4106; //激活超时

    /**
     * Going by their errorMap text, these say the phone must first join the device hotspot (4032)
     * or the home router (4033).
     */
    public static final int ERROR_CONNECT_MIDEA_AP = 4032;
    public static final int ERROR_CONNECT_ROUTER_AP = 4033;

    public static final int ERROR_SEND_MSC_PARAMS_INVALID =4068; // 发送快连组播包参数无效
    public static final int ERROR_BROADCAST_GET_MSC_UDP_INFO_TIMEOUT = 4069; // 广播获取快连设备返回信息超时

    /**
     * Reached through getSDKCode from server code 3128.
     */
    public static final int ERROR_DEVICE_NOT_IN_MCLOUD = 4102; // 该设备未连接上M-Cloud

    // ----------------------------SDK回调Code end-----------------------------------------//
    public static final int CONFIGURE_BY_AP = 6101; // AP配网异常
    /**
     * None of the 61xx codes, here or below, has an errorMap message.
     */
    public static final int CONFIGURE_BY_MSC = 6102; // 快速配网异常


    public static final int IDENTIFY_BY_DEVICE = 6105;
    public static final int IDENTIFY_BY_SDK = 6106;

    public static final int CONFIGURE_BY_ONE_AP = 6116;
    public static final int CONFIGURE_BY_ONE_MSC = 6117;

    /**
     * Each of 4101, 4103, 4104 and 4105 is the target of a serverMap entry, from server codes
     * 3116, 3154, 3160 and 3188 respectively.
     */
    public static final int ERROR_DEVICETYPE_INEXISTENCE= 4101 ; // 家电类型不存在
    public static final int ERROR_SN_INVALID= 4103; // 设备SN无效
    public static final int ERROR_SUBTYPE_INEXISTENCE= 4104;// 设备子类型不存在
    public static final int ERROR_DEVICE_NOT_BIND= 4105;// 设备未绑定

    static {
        // Runs once at class initialization, before any method can read the maps. Each put uses a
        // distinct key, so no message overwrites another.
        statusMap.put(STATUS_CONFIGURE_DEVICE, "配置设备");

        errorMap.put(ERROR_ARGUMENT, "参数错误");
        errorMap.put(ERROR_NETWORK_DISCONNECT, "无法连接网络");
        errorMap.put(ERROR_NETWORK, "网络错误");
        errorMap.put(ERROR_NETWORK_REQUEST_TIMEOUT, "网络请求超时");
        errorMap.put(ERROR_NETWORK_RESPONSE_TIMEOUT,
                "网络请求服务器响应超时");
        errorMap.put(ERROR_HTTP_STATUS_ERROR, "http状态码错误");
        errorMap.put(ERROR_PARSE_JSON_FAILED, "解析json错误");
        errorMap.put(ERROR_EXCEPTION, "异常");
        errorMap.put(ERROR_APPID_LENGTH, "AppId 无效");
        errorMap.put(ERROR_LOGIN_TOKEN, "获取登录token失败");


        errorMap.put(ERROR_SSID_INVALID, "SSID错误");
        errorMap.put(ERROR_QRCODE_INVALID, "二维码错误");
        errorMap.put(ERROR_ACCESSTOKEN_NOT_EXISTS, "找不到accessToken");
        errorMap.put(ERROR_BIND_PARAMS_INVALID, "绑定参数无效");
        errorMap.put(ERROR_AP_PASSWORD_INVALID, "连接热点的密码无效");
        errorMap.put(ERROR_WIFI_NETWORK_INVALID, "必须在wifi模式下扫描设备");
        errorMap.put(ERROR_CHANNEL_INVALID, "Socket创建失败");
        errorMap.put(ERROR_TCP_SEND_TIMEOUT, "发送TCP超时");
        errorMap.put(ERROR_BROADCAST_GET_BASE_INFORMATION_TIMEOUT, "广播获取家电基本信息超时");
        errorMap.put(ERROR_WRITE_DEVICE_ID_TIMEOUT, "写入设备ID超时");
        errorMap.put(ERROR_WRITE_WIFI_CONFIGURE_TIMEOUT, "写入WIFI配置信息超时");
        errorMap.put(ERROR_WRITE_WIFI_CONFIGURE_FAILED, "写入WIFI配置信息失败");
        errorMap.put(ERROR_SWIFT_AP_TO_STA_FAILED, "AP切换STA失败");
        errorMap.put(ERROR_START_CONFIGURE_PARAMS_INVALID, "配置设备参数无效");
        errorMap.put(ERROR_BROADCAST_FIND_DEVICE_IN_ROUTER_TIMEOUT, "局域网广播发现设备超时");

        errorMap.put(ERROR_INTERNAL_REQUEST_EXCEPTION, "内部异步请求异常");
        errorMap.put(ERROR_WIFI_DISABLED, "Wifi未打开");
        errorMap.put(ERROR_FIND_AP_FAILED, "无法找到指定的Wifi热点");
        errorMap.put(ERROR_CONNECT_AP_FAILED, "连接热点失败");
        errorMap.put(ERROR_CONNECT_AP_PASSWORD_INVALID, "连接热点的密码错误");
        errorMap.put(ERROR_SCAN_AP_TIMEOUT, "扫描WIFI超时");
        errorMap.put(ERROR_CONNECT_AP_TIMEOUT, "连接WIFI超时");
        errorMap.put(ERROR_WIFI_IS_NOT_CONNECTED, "暂未连接到网络");
        errorMap.put(ERROR_ENABLE_WIFI_TIME_OUT, "开关手机WIFI超时");
        errorMap.put(ERROR_CONNECT_AP_PARAMS_INVALID, "连接AP热点的参数无效");
        errorMap.put(ERROR_DEVICE_IS_NOT_CONFIGURED, "激活失败，设备未配置");
        errorMap.put(ERROR_APPLIANCE_REGISTER_FAILED, "家电预注册失败");
        errorMap.put(ERROR_DEVICE_ID_INVALID, "设备ID无效");
        errorMap.put(ERROR_SEND_MSC_PARAMS_INVALID, "发送快连组播包参数无效");
        errorMap.put(ERROR_BROADCAST_GET_MSC_UDP_INFO_TIMEOUT, "广播获取快连设备返回信息超时");

        errorMap.put(ERROR_DEVICE_ALREADY_BIND, "设备已经绑定");
        errorMap.put(ERROR_TCP_DISCONNECT, "TCP连接断开");
        errorMap.put(ERROR_TCP_SEND_PARAMS_INVALID, "调用数据透传接口参数无效");

        errorMap.put(ERROR_CONNECT_MIDEA_AP, "请先连接设备热点");
        errorMap.put(ERROR_CONNECT_ROUTER_AP, "请先连接家庭路由");
        errorMap.put( ERROR_TCP_RECEIVE_DATA_TYPE,"TCP接收数据类型不正确");

        // 服务器返回
        errorMap.put(ERROR_APPID_INEXISTENCE, "appid不存在");
        errorMap.put(ERROR_LANGUAGE_NOT_SUPPORT, "不支持该区域语言");
        errorMap.put(ERROR_HTTP_METHOD_NOT_SUPPORTED, "请求的HTTP METHOD不支持");
        errorMap.put(ERROR_MISSING_PARAM, "缺少必备参数");
        errorMap.put(ERROR_SIGN_ILLEGAL, "签名错误");
        errorMap.put(ERROR_SERVER_ERROR, "服务器异常");

        //服务端错误
        errorMap.put(ERROR_DEVICETYPE_INEXISTENCE, "家电类型不存在");
        errorMap.put(ERROR_DEVICE_NOT_IN_MCLOUD, "该设备未连接上M-Cloud");
        errorMap.put(ERROR_SN_INVALID, "设备SN无效");
        errorMap.put( ERROR_SUBTYPE_INEXISTENCE , "设备子类型不存在");
        errorMap.put( ERROR_DEVICE_NOT_BIND , "设备未绑定");
        // ERROR_ACTIVE_TIMEOUT gets its message here and is also reached from server code 3145 in
        // serverMap.
        errorMap.put(ERROR_ACTIVE_TIMEOUT, "激活失败，访问SN服务器超时");
    }

    /**
     * Plain lookup with no fallback: any code not in errorMap, including 0 or a raw server code
     * such as 3143, returns null.
     */
    public static String getCodeMessage(int errorCode) {
        return errorMap.get(errorCode);
    }


    static {
        // Runs after the first static block in source order, but it only fills serverMap, so the
        // two blocks do not depend on each other. Worked case: server code 3143 maps to 1101, and
        // errorMap gives 1101 its appid message.
        serverMap.put(3143, ERROR_APPID_INEXISTENCE);// appid不存在
        serverMap.put( 3146 , ERROR_LANGUAGE_NOT_SUPPORT);//不支持该区域语言
        serverMap.put( 3002 , ERROR_HTTP_METHOD_NOT_SUPPORTED); //请求的HTTP METHOD不支持
        serverMap.put( 3003 , ERROR_MISSING_PARAM); //缺少必备参数
        // Server code 3145 maps into the 41xx range rather than to an 11xx code, so an SN server
        // timeout comes out as the activation timeout 4106.
        serverMap.put( 3145 , ERROR_ACTIVE_TIMEOUT); //激活失败，访问SN服务器超时
        serverMap.put( 3004 , ERROR_SIGN_ILLEGAL);//签名错误
        serverMap.put( 9999 , ERROR_SERVER_ERROR); //服务器异常


        // 服务端错误与SDK错误的映射
        serverMap.put(3116, ERROR_DEVICETYPE_INEXISTENCE);
        serverMap.put(3128, ERROR_DEVICE_NOT_IN_MCLOUD);
        serverMap.put(3154, ERROR_SN_INVALID);
        serverMap.put(3160, ERROR_SUBTYPE_INEXISTENCE);
        serverMap.put(3188, ERROR_DEVICE_NOT_BIND);

        // 全局 -- 设备相关
        serverMap.put(4021, ERROR_DEVICE_ID_INVALID);

    }

    /**
     * Translates a backend code into an SDK code. Any code not in serverMap, such as 1234 or 0,
     * falls back to ERROR_EXCEPTION (1010), so the result is never null. Example: 3188 gives 4105,
     * and getCodeMessage(4105) then returns the not-bound message.
     */
    public static Integer getSDKCode(int serverCode) {
        // containsKey is checked first so an unknown key yields 1010 rather than the null that get
        // alone would return.
        if (serverMap.containsKey(serverCode)) {
            return serverMap.get(serverCode);
        }
        return ERROR_EXCEPTION;
    }

}
