/*
 * Handles the reply to the message list request. On API success it parses the inner result into
 * msgModel objects, replaces fragment.messages, and copies message fields onto each device with a
 * matching feed id. It then redraws the list. Failure, start and finish add no behaviour of their
 * own.
 */
package com.jd.smart.fragment;

import com.google.gson.Gson;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONObject;

class MsgListResponseHandler extends TextResponseHandler {
    final TabDeviceFragment fragment;

    MsgListResponseHandler(TabDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {

    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logAndPersist("getMsgList", responseString);
        if (ApiResponseHandler.isApiSuccess(fragment.getActivity(), responseString)) {
            try {
                // result holds JSON text that is parsed a second time below.
                String msg = new JSONObject(responseString).getString("result");
                String userInfo = new JSONObject(msg).getString("");
                Type type = new MsgListTypeToken(this).getType();
                Gson gson = new Gson();
                // The previous message list is replaced as a whole, not merged.
                fragment.messages = gson.fromJson(userInfo, type);
                // Attach each message to the device with the same feed id
                if (fragment.messages != null && fragment.messages.size() > 0) {
                    if (!fragment.devices.isEmpty()) {
                        // Every device is compared with every message. When several messages share
                        // a feed id, the last one in the list wins; for example, messages A and B
                        // for feed 7 leave device 7 with B's content, id, type and priority.
                        for (int k = 0; k < fragment.devices.size(); k++) {
                            for (int i = 0; i < fragment.messages.size(); i++) {
                                if (fragment.messages.get(i).getFeed_id().equals(fragment.devices.get(k).getFeed_id())) {
                                    fragment.devices.get(k).setMsg(fragment.messages.get(i).getContent());
                                    fragment.devices.get(k).setMsg_id(fragment.messages.get(i).getMsg_id());
                                    fragment.devices.get(k).setMsg_type(fragment.messages.get(i).getMsg_type());
                                    fragment.devices.get(k).setSfeed_id(fragment.messages.get(i).getFeed_id());
                                    fragment.devices.get(k).setMsg_priority(fragment.messages.get(i).getMsg_priority());
                                }
                            }
                        }
                    }
                }
                // Runs after any successful parse, including an empty message list, so devices
                // keep earlier message fields in that case.
                fragment.homeAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                // After an exception the adapter is not notified, so devices updated before the
                // failure show only on the next redraw.
                e.printStackTrace();
                JdLog.logAndPersist("getMsgList", "");
            }
        }
    }
}
