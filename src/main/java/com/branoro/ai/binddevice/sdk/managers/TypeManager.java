/*
 * Builds a per-instance lookup table of device type codes from an embedded JSON string and turns a
 * type byte into a display name in Chinese or English. The constructor parses the string once,
 * fills the types list in table order, and fixes the language choice from the locale at that
 * moment. getTypeName then scans that list on each call. Both fields are written only in the
 * constructor, so an existing instance does not follow later locale changes.
 */
package com.branoro.ai.binddevice.sdk.managers;

import android.content.Context;

import com.branoro.ai.binddevice.sdk.datas.TypeInfo;
import com.branoro.ai.binddevice.sdk.utility.ByteUtils;
import com.branoro.ai.binddevice.sdk.utility.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TypeManager {
    /**
     * Shaped as a response body: result.list holds one object per entry, with a type code string,
     * Chinese and English type names, and a group code with its Chinese and English names. A code
     * can appear more than once with different groups, and some fields are blank.
     */
    private static String deviceTypeJson = "{\"errorCode\":\"0\",\"result\":{\"list\":[{\"type\":\"0xAC\",\"typeNameZh\":\"空调\",\"typeNameEn\":\"AC\",\"mngCode\":\"0x01\",\"mngNameZh\":\"空气管家\",\"mngNameEn\":\"Air Assistant\"},{\"type\":\"0xFA\",\"typeNameZh\":\"风扇\",\"typeNameEn\":\"Fan\",\"mngCode\":\"0x01\",\"mngNameZh\":\"空气管家\",\"mngNameEn\":\"Air Assistant\"},{\"type\":\"0xFC\",\"typeNameZh\":\"净化器\",\"typeNameEn\":\"Purifier\",\"mngCode\":\"0x01\",\"mngNameZh\":\"空气管家\",\"mngNameEn\":\"Air Assistant\"},{\"type\":\"0xA1\",\"typeNameZh\":\"除湿机\",\"typeNameEn\":\"dehumidifier\",\"mngCode\":\"0x01\",\"mngNameZh\":\"空气管家\",\"mngNameEn\":\"Air Assistant\"},{\"type\":\"0xFD\",\"typeNameZh\":\"加湿器\",\"typeNameEn\":\"Humidifier\",\"mngCode\":\"0x01\",\"mngNameZh\":\"空气管家\",\"mngNameEn\":\"Air Assistant\"},{\"type\":\"0xFB\",\"typeNameZh\":\"取暖器\",\"typeNameEn\":\"Heater\",\"mngCode\":\"0x01\",\"mngNameZh\":\"空气管家\",\"mngNameEn\":\"Air Assistant\"},{\"type\":\"0xFE\",\"typeNameZh\":\"空调扇\",\"typeNameEn\":\"Air Conditioner Fan\",\"mngCode\":\"0x01\",\"mngNameZh\":\"空气管家\",\"mngNameEn\":\"Air Assistant\"},{\"type\":\"0xCC\",\"typeNameZh\":\"中央空调\",\"typeNameEn\":\"CAC\",\"mngCode\":\"0x01\",\"mngNameZh\":\"空气管家\",\"mngNameEn\":\"Air Assistant\"},{\"type\":\"0xB0\",\"typeNameZh\":\"微波炉\",\"typeNameEn\":\"Microwave Oven\",\"mngCode\":\"0x02\",\"mngNameZh\":\"营养管家\",\"mngNameEn\":\"Nutrition Assistant\"},{\"type\":\"0xB1\",\"typeNameZh\":\"大烤箱\",\"typeNameEn\":\"Oven\",\"mngCode\":\"0x02\",\"mngNameZh\":\"营养管家\",\"mngNameEn\":\"Nutrition Assistant\"},{\"type\":\"0xB3\",\"typeNameZh\":\"消毒柜\",\"typeNameEn\":\"Disinfection Cabinet\",\"mngCode\":\"0x02\",\"mngNameZh\":\"营养管家\",\"mngNameEn\":\"Nutrition Assistant\"},{\"type\":\"0xB4\",\"typeNameZh\":\"小烤箱\",\"typeNameEn\":\"Small Toaster\",\"mngCode\":\"0x02\",\"mngNameZh\":\"营养管家\",\"mngNameEn\":\"Nutrition Assistant\"},{\"type\":\"0xB6\",\"typeNameZh\":\"抽油烟机\",\"typeNameEn\":\"Hood\",\"mngCode\":\"0x02\",\"mngNameZh\":\"营养管家\",\"mngNameEn\":\"Nutrition Assistant\"},{\"type\":\"0xB9\",\"typeNameZh\":\"多头炉\",\"typeNameEn\":\"Induction\",\"mngCode\":\"0x02\",\"mngNameZh\":\"营养管家\",\"mngNameEn\":\"Nutrition Assistant\"},{\"type\":\"0xCA\",\"typeNameZh\":\"冰箱\",\"typeNameEn\":\"Refrigerator\",\"mngCode\":\"0x02\",\"mngNameZh\":\"营养管家\",\"mngNameEn\":\"Nutrition Assistant\"},{\"type\":\"0xE1\",\"typeNameZh\":\"洗碗机\",\"typeNameEn\":\"Dishwasher\",\"mngCode\":\"0x02\",\"mngNameZh\":\"营养管家\",\"mngNameEn\":\"Nutrition Assistant\"},{\"type\":\"0xEA\",\"typeNameZh\":\"电饭煲\",\"typeNameEn\":\"Rice Cooker\",\"mngCode\":\"0x02\",\"mngNameZh\":\"营养管家\",\"mngNameEn\":\"Nutrition Assistant\"},{\"type\":\"0xEB\",\"typeNameZh\":\"电磁炉\",\"typeNameEn\":\"Electromagnetic Oven\",\"mngCode\":\"0x02\",\"mngNameZh\":\"营养管家\",\"mngNameEn\":\"Nutrition Assistant\"},{\"type\":\"0xEC\",\"typeNameZh\":\"压力锅\",\"typeNameEn\":\"Electric Pressure Cooker\",\"mngCode\":\"0x02\",\"mngNameZh\":\"营养管家\",\"mngNameEn\":\"Nutrition Assistant\"},{\"type\":\"0xEF\",\"typeNameZh\":\"豆浆机\",\"typeNameEn\":\"Soymilk Maker\",\"mngCode\":\"0x02\",\"mngNameZh\":\"营养管家\",\"mngNameEn\":\"Nutrition Assistant\"},{\"type\":\"0xB2\",\"typeNameZh\":\"蒸汽炉\",\"typeNameEn\":\"Steamer Oven\",\"mngCode\":\"0x02\",\"mngNameZh\":\"营养管家\",\"mngNameEn\":\"Nutrition Assistant\"},{\"type\":\"0xB7\",\"typeNameZh\":\"燃气炉\",\"typeNameEn\":\"Hob\",\"mngCode\":\"0x02\",\"mngNameZh\":\"营养管家\",\"mngNameEn\":\"Nutrition Assistant\"},{\"type\":\"0xB8\",\"typeNameZh\":\"吸尘器\",\"typeNameEn\":\"Vacuum Cleaner\",\"mngCode\":\"0x02\",\"mngNameZh\":\"营养管家\",\"mngNameEn\":\"Nutrition Assistant\"},{\"type\":\"0xBA\",\"typeNameZh\":\"智能橱柜\",\"typeNameEn\":\"Intelligent Cupboard\",\"mngCode\":\"0x02\",\"mngNameZh\":\"营养管家\",\"mngNameEn\":\"Nutrition Assistant\"},{\"type\":\"0xB5\",\"typeNameZh\":\"微波蒸汽烤箱\",\"typeNameEn\":\"\",\"mngCode\":\"0x02\",\"mngNameZh\":\"营养管家\",\"mngNameEn\":\"Nutrition Assistant\"},{\"type\":\"0xDB\",\"typeNameZh\":\"滚筒洗衣机\",\"typeNameEn\":\"Front-loading washing machine\",\"mngCode\":\"0x03\",\"mngNameZh\":\"水管家\",\"mngNameEn\":\"Water Assistant\"},{\"type\":\"0xE2\",\"typeNameZh\":\"电热水器\",\"typeNameEn\":\"Electrical water heater\",\"mngCode\":\"0x03\",\"mngNameZh\":\"水管家\",\"mngNameEn\":\"Water Assistant\"},{\"type\":\"0xE3\",\"typeNameZh\":\"燃热水器\",\"typeNameEn\":\"Gas water heater\",\"mngCode\":\"0x03\",\"mngNameZh\":\"水管家\",\"mngNameEn\":\"Water Assistant\"},{\"type\":\"0xED\",\"typeNameZh\":\"净水机\",\"typeNameEn\":\"Purifying Machine\",\"mngCode\":\"0x03\",\"mngNameZh\":\"水管家\",\"mngNameEn\":\"Water Assistant\"},{\"type\":\"0xCD\",\"typeNameZh\":\"空气能热水器\",\"typeNameEn\":\"Heating water pump heater system\",\"mngCode\":\"0x03\",\"mngNameZh\":\"水管家\",\"mngNameEn\":\"Water Assistant\"},{\"type\":\"0x10\",\"typeNameZh\":\"智能插座\",\"typeNameEn\":\"Smart Plug\",\"mngCode\":\"0x03\",\"mngNameZh\":\"水管家\",\"mngNameEn\":\"Water Assistant\"},{\"type\":\"0xDA\",\"typeNameZh\":\"波轮洗衣机\",\"typeNameEn\":\"Top-loading washing machine\",\"mngCode\":\"0x03\",\"mngNameZh\":\"水管家\",\"mngNameEn\":\"Water Assistant\"},{\"type\":\"0x11\",\"typeNameZh\":\"智能遥控\",\"typeNameEn\":\"Smart Remote\",\"mngCode\":\"0x04\",\"mngNameZh\":\"安全管家\",\"mngNameEn\":\"Energy&Security Assistant\"},{\"type\":\"0x13\",\"typeNameZh\":\"智能灯具\",\"typeNameEn\":\"Smart Lighting\",\"mngCode\":\"0x04\",\"mngNameZh\":\"安全管家\",\"mngNameEn\":\"Energy&Security Assistant\"},{\"type\":\"0x14\",\"typeNameZh\":\"智能窗帘\",\"typeNameEn\":\"Smart Curtain\",\"mngCode\":\"0x04\",\"mngNameZh\":\"安全管家\",\"mngNameEn\":\"Energy&Security Assistant\"},{\"type\":\"0x10\",\"typeNameZh\":\"智能插座\",\"typeNameEn\":\"Smart Plug\",\"mngCode\":\"0x04\",\"mngNameZh\":\"安全管家\",\"mngNameEn\":\"Energy&Security Assistant\"},{\"type\":\"\",\"typeNameZh\":\"\",\"typeNameEn\":\"\",\"mngCode\":\"0x05\",\"mngNameZh\":\"能源管家\",\"mngNameEn\":\"Energy Assistant\"}]}}";

    /**
     * True for every language whose code does not start with en, so any non-English locale, not
     * only Chinese, gets the Chinese names.
     */
    private boolean useChineseNames;
    /**
     * Entries in the same order as the JSON list; getTypeName depends on that order because it
     * returns the first match.
     */
    private ArrayList<TypeInfo> types;

    public TypeManager(Context context) {
        this.useChineseNames = !context.getResources().getConfiguration().locale.getLanguage().startsWith("en");
        this.types = new ArrayList<>();

        try {
            // nextValue yields the top-level value, and the cast relies on it being an object,
            // which the embedded string starting with a brace satisfies.
            JSONObject result = (JSONObject) new JSONTokener(TypeManager.deviceTypeJson).nextValue();
            // getJSONObject and getJSONArray throw JSONException when the key is missing or holds
            // another kind of value, which the catch below absorbs.
            JSONArray list = result.getJSONObject("result").getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject info = list.getJSONObject(i);
                // getString throws if a key is absent, so each entry must carry all six fields;
                // blank values are kept as empty strings.
                String type = info.getString("type");
                String typeNameZh = info.getString("typeNameZh");
                String typeNameEn = info.getString("typeNameEn");
                String mngCode = info.getString("mngCode");
                String mngNameZh = info.getString("mngNameZh");
                String mngNameEn = info.getString("mngNameEn");
                // Argument order must match the TypeInfo constructor: type, the two type names,
                // group code, the two group names.
                this.types.add(new TypeInfo(type, typeNameZh, typeNameEn, mngCode, mngNameZh, mngNameEn));
            }
        } catch (JSONException e) {
            // Parsing stops at the first bad entry. Entries added before it stay in the list and
            // the constructor still returns normally, so a partial table shows up only as more
            // unmatched lookups.
            e.printStackTrace();
        }
    }

    /**
     * Holds no state to clear: it logs and, when a callback is given, answers it at once on the
     * calling thread with a null result.
     */
    public static void reset(ResultCallback<Void> callback) {
        Logger.debug("TypeManager", "start reset");
        if (null != callback) {
            callback.onResult(null);
        }
    }

    /**
     * Converts the byte with ByteUtils.toHexString and compares the result with each entry's type
     * code ignoring case, so the table's codes must be spelled like that helper's output apart
     * from letter case.
     */
    public final String getTypeName(byte type) {
        String typeText = ByteUtils.toHexString(type);
        for (TypeInfo info : types) {
            // Duplicate codes resolve to the first entry in list order, and later entries with the
            // same code are never reached.
            if (info.type.equalsIgnoreCase(typeText)) {
                // A blank name stored in the table comes back as an empty string, so here a hit
                // can look the same as a miss.
                return useChineseNames ? info.typeNameZh : info.typeNameEn;
            }
        }
        // No entry matched, which includes the case where parsing failed before any entry was
        // added and the list is empty.
        return "";
    }

}
