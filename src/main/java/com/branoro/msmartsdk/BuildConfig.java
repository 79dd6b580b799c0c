package com.branoro.msmartsdk;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.branoro.msmartsdk";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "production";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";

    //域名环境定义
    //SLK正式环境域名
    public static final String SLK_PRODUCT_DOMAIN = "api-main.example";

    //SLK开发环境域名
    public static final String SLK_DEVELOP_DOMAIN = "api-lab.example";

    //SLK域名
    public static final String SLK_DOMAIN = "api-main.example";

    //版本号
    public static final String A_SERVER_VERSION = "v1";

    //端口号
    public static final String SLK_PORT = "38080";

    //是否使用https
    public static final Boolean IS_USE_HTTPS = false;

    //超时时间参数定义
    public static final int HTTP_TIME_OUT = 10 * 1000;

    //SDK版本号
    public static final String SLK_VERSION_NAME = "2.1." + "05";

    /**
     * 是否支持设备局域网连接
     */
    public static final Boolean isSupportLan = false;

    /**
     * 是否支持外接插件设备 <b>（默认关闭）</b>
     */
    public static final Boolean isSupportPlugin = false;

    /**
     * 是否支持设备外网连接<b>（默认关闭）</b>
     */
    public static final Boolean isSupportWan = false;

    public static final String BIND_CHECK_SERVER_DOMAIN = "bind-check.example";
    public static final String BIND_CHECK_SERVER_PORT = "38080";
}
