/*
 * Stand-in for BroadLink's LAN library (cn.com.broadlink.bljdlib.BLJDLib), which no registry
 * serves. The app calls it by its obfuscated names: a(Context) is the instance, a(String) runs one
 * JSON command and returns the JSON answer. This stand-in knows no BroadLink device: network_init
 * succeeds, probe_list finds none, easyconfig sends nothing, and commands for a device fail.
 */
package cn.com.broadlink.bljdlib;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public class BLJDLib {
    private static BLJDLib instance;

    public static synchronized BLJDLib a(Context context) {
        if (instance == null) {
            instance = new BLJDLib();
        }
        return instance;
    }

    public String a(String json) {
        try {
            JSONObject cmd = new JSONObject(json);
            String command = cmd.optString("command");
            JSONObject answer = new JSONObject();
            if ("network_init".equals(command) || "easyconfig".equals(command)) {
                answer.put("code", "0").put("msg", "ok");
            } else if ("probe_list".equals(command)) {
                answer.put("code", "0").put("list", new JSONArray());
            } else {
                answer.put("code", "-7").put("msg", "device not found");
            }
            return answer.toString();
        } catch (Exception e) {
            return "{\"code\":\"-1\",\"msg\":\"bad command\"}";
        }
    }
}
