package com.jd.smart.stub;

import org.json.JSONObject;

/**
 * Stand-in: the backend's firmware query. Each device's firmware is kept in memory (store object
 * "firmware", by feed id): the lamp 1001 starts with a new version 1.2.0 available (status "1"),
 * the others are up to date ("0"). The update itself runs over the device-status socket
 * ({@link DeviceSocketServer}, "ota_update"); when it ends the device reports the new version.
 */
public class FirmwareRoutes implements Routes {
    static Store store;

    public void register(BackendServer server) {
        store = server.store();
        server.on("/f/service/queryFirmware", new Handler() {
            public Reply handle(Request request) throws Exception {
                synchronized (store) {
                    return Reply.ok(new JSONObject(firmware(request.param("feed_id", "")).toString()));
                }
            }
        });
    }

    static JSONObject firmware(String feed) throws Exception {
        JSONObject all = store.object("firmware");
        if (!all.has(feed)) {
            JSONObject f = new JSONObject();
            if ("1001".equals(feed)) {
                f.put("firm_name", "1.2.0").put("status", "1").put("update_info", "修复偶发掉线；提升响应速度");
            } else {
                f.put("firm_name", "1.0.0").put("status", "0").put("update_info", "");
            }
            all.put(feed, f);
        }
        return all.getJSONObject(feed);
    }

    static void finishUpdate(String feed) throws Exception {
        if (store == null) {
            return;
        }
        synchronized (store) {
            JSONObject f = firmware(feed);
            f.put("status", "0").put("update_info", "");
        }
    }
}
