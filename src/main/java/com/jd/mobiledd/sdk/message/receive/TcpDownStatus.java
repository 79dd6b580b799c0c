/*
 * Parses a downstream status notice into a list of Body entries, each with a pin, a kind and an
 * int status that matches the OFF_LINE to SUSPEND constants. parse copies the header from
 * BaseMessage.parse, then reads "data" as an array and turns each object element into a Body. Any
 * failure is logged, and the result is still returned, possibly without a list.
 */
package com.jd.mobiledd.sdk.message.receive;

import android.text.TextUtils;
import android.util.Log;

import com.jd.mobiledd.sdk.json.JSONArrayPoxy;
import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.message.BaseMessage;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 下行消息
 */
public class TcpDownStatus extends BaseMessage {

    /**
     * 下线
     */
    public static final int OFF_LINE = 0;
    /**
     * 在线
     */
    public static final int PLAIN = 1;
    /**
     * 忙碌
     */
    public static final int BUSY = 2;
    /**
     * 离开
     */
    public static final int SUSPEND = 3;

    private static final String TAG = TcpDownStatus.class.getSimpleName();

    private static final long serialVersionUID = 1L;

    /**
     * parse uses this constructor to create the result, which leaves data null until the array is
     * read.
     */
    public TcpDownStatus() {
    }

    public TcpDownStatus(String vesion, String msg_id, String from, String to, String type, String sid,
            ArrayList<Body> data) {
        super(vesion, msg_id, from, to, type, sid);
        this.data = data;
    }

    @Override
    public BaseMessage parse(String jsonString) {
        TcpDownStatus ret = null;
        ret = new TcpDownStatus();
        ret.copyBaseField(ret, super.parse(jsonString));
        try {
            JSONObjectProxy job = new JSONObjectProxy(jsonString);
            JSONArrayPoxy dataArr = null;
            try {
                // The returned object is discarded, so this call only tests the shape of data.
                // When data is an object the call succeeds, dataArr stays null and the result has
                // no list; the array branch below runs only when this call throws.
                job.getJSONObject("data");
            } catch (Exception e) {
                // 异常应该是日志返回是数组形式，此行为了结构信息，避免干扰，添加try
                String msg = job.getStringOrNull("data");

                if (!TextUtils.isEmpty(msg)) {
                    dataArr = new JSONArrayPoxy(msg);
                }
            }

            if (dataArr != null) {
                ret.data = new ArrayList<TcpDownStatus.Body>();
                // Elements that are not objects are skipped, so the list can be shorter than the
                // array. An empty array gives an empty, non-null list.
                for (int i = 0; i < dataArr.length(); i++) {
                    JSONObjectProxy jobItem = dataArr.getJSONObjectOrNull(i);
                    if (jobItem != null) {
                        Body item = new Body();
                        item.pin = jobItem.getStringOrNull("pin");
                        item.status = jobItem.getIntOrNull("status");
                        item.kind = jobItem.getIntOrNull("kind");
                        ret.data.add(item);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return ret;
    }

    public ArrayList<Body> data;

    public static class Body implements Serializable {

        private static final long serialVersionUID = 1L;
        public String pin;
        public int kind;
        /**
         * 0:下线 1:在线 2:忙碌 3:离开
         */
        public int status;

        @Override
        public String toString() {
            return "Body [pin=" + pin + ", status=" + status + ", kind=" + kind + "]";
        }

    }

    @Override
    public String toString() {
        return "TcpDownStatus [data=" + data + ", version=" + version + ", msg_id=" + msg_id + ", type=" + type + ", from="
                + from + ", to=" + to + ", sid=" + sid + ", aid=" + aid + ", timestamp=" + timestamp + ", data=" + data + "]";
    }

}
