package com.jd.smart.model.dev;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 局域网内发现的设备（本地控制库返回的device项）。同一feedid即同一设备。
 * accesskey、scriptPath、parentLocalKey 由云端设备详情补全，allData 为原始数据。
 */
public class LanDevice {
    public String feedid;
    public String mac;
    public String ip;
    public int port;
    public String productuuid;
    /** 大于0表示支持局域网控制 */
    public int lancon;
    /** 大于0表示控制需要脚本 */
    public int trantype;
    public transient String accesskey;
    public transient String scriptPath;
    public transient String parentLocalKey;
    public transient JSONObject allData;
    /** 连续几次扫描没有发现它，降到-2以下时从缓存中移除 */
    public transient int flag_valid;

    /** 交给本地控制库的设备描述 */
    public JSONObject bean2Json() throws JSONException {
        if (allData != null) {
            return new JSONObject(allData.toString());
        }
        JSONObject json = new JSONObject();
        json.put("feedid", feedid);
        json.put("mac", mac);
        json.put("ip", ip);
        json.put("port", port);
        json.put("productuuid", productuuid);
        json.put("lancon", lancon);
        json.put("trantype", trantype);
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LanDevice)) {
            return false;
        }
        LanDevice other = (LanDevice) o;
        return feedid == null ? other.feedid == null : feedid.equals(other.feedid);
    }

    @Override
    public int hashCode() {
        return feedid == null ? 0 : feedid.hashCode();
    }
}
