/*
 * Builds the upstream "m_c_info" message that reports client and device details. A Body gathers
 * the values, with its String constructor reading them from AppInfo, NetworkHelper and the SDK
 * context. toJsonNew then places them under "data" on top of the header JSON from
 * BaseMessage.toJsonNew.
 */
package com.jd.mobiledd.sdk.message.request;

import android.util.Log;

import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.net.NetworkHelper;
import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.utils.AppInfo;

import java.io.Serializable;

import org.json.JSONException;

/**
 * 消息的上行
 */
public class TcpUpGetUserInfo extends BaseMessage {
    
    private static final String TAG = TcpUpGetUserInfo.class.getSimpleName();

    private static final long serialVersionUID = 1L;

    /**
     * This field hides the inherited from field; the constructor sets this copy and also passes
     * the same value to the superclass constructor.
     */
    public String from;

    public TcpUpGetUserInfo() {
    }

    /**
     * Pairs the sender with the type "m_c_info" for the base header.
     */
    public TcpUpGetUserInfo(String from, Body body) {
        super(from, "m_c_info");
        this.from = from;
        this.body = body;
    }

    @Override
    public JSONObjectProxy toJsonNew() {
        // body must be set before this runs, because the no-arg constructor leaves it null. A
        // JSONException stops the remaining puts and is logged, and the fields already added are
        // still returned.
        JSONObjectProxy data = new JSONObjectProxy();
        try {
            data.put("deviceToken", body.deviceToken);
            data.put("clientVersion", body.clientVersion);
            data.put("clientType", body.clientType);
            data.put("msgConfirm", body.msgConfirm);
            data.put("system", body.system);
            data.put("screen", body.screen);
            data.put("model", body.model);
            data.put("network", body.network);
            data.put("mac", body.mac);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        JSONObjectProxy ret = super.toJsonNew();
        try {
            ret.put("data", data);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return ret;
    }

    public Body body;

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;

        public String deviceToken;
        public String clientVersion;
        public String clientType;

        /**
         * The no-arg constructor keeps these initial values, while Body(String) replaces all six
         * of them.
         */
        public String msgConfirm = "1";
        public String system = "**";
        public String screen = "***";
        public String model = "华为";
        public String network = "3G";
        public String mac = "jhjkhhjhjh";

        public Body() {
        }

        public Body(String dt) {
            this.deviceToken = dt;
            clientVersion = AppInfo.getAppVersion(JdImSdkWrapper.getContext());
            clientType = "android";
            msgConfirm = "1";
            system = AppInfo.getOsVersion();
            // Width and height are joined by an x; for example, 1080 and 2340 give "1080x2340".
            screen = AppInfo.getScreenWidth(JdImSdkWrapper.getContext()) + "x" + AppInfo.getScreenHeight(JdImSdkWrapper.getContext());
            model = AppInfo.getDeviceModel();
            network = NetworkHelper.getNetworkType(JdImSdkWrapper.getContext());
            mac = AppInfo.getMacAddress(JdImSdkWrapper.getContext());
        }

        /**
         * Version, screen, model and mac are read fresh from AppInfo rather than from the fields,
         * so only deviceToken and network come from this object.
         */
        @Override
        public String toString() {
            return "Body [ deviceToken=" + deviceToken +"+, clientVersion=" + AppInfo.getAppVersion(JdImSdkWrapper.getContext()) + " , clientType=" + "android" + " ,"  + 
            		"system=" +AppInfo.getDeviceModel() + ", "+
            		"screen=" + AppInfo.getScreenWidth(JdImSdkWrapper.getContext())+ "x"+AppInfo.getScreenHeight(JdImSdkWrapper.getContext()) + ", "  +
            		"model=" + AppInfo.getDeviceModel() + ", "  +
            		 "network=" + network + ", "+ "mac=" + AppInfo.getMacAddress(JdImSdkWrapper.getContext()) + "]" ;
        }
    }

    @Override
    public String toString() {
        return "TcpUpGetUserInfo [body=" + body + ", from=" + from + ", "+ "type=" + "m_auth" + "]";
    }

}
