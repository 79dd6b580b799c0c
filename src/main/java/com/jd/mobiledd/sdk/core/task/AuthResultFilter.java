/*
 * Packet filter for the response waiter of AuthManager.AuthTask. It accepts a packet only when it
 * parses to a message whose type is auth_result. A null parse result or a thrown exception means
 * reject.
 */
package com.jd.mobiledd.sdk.core.task;

import com.jd.mobiledd.sdk.core.net.PacketFilter;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.MessageFactory;

final class AuthResultFilter implements PacketFilter {

    final AuthManager.AuthTask authTask;

    AuthResultFilter(AuthManager.AuthTask authTask) {
        this.authTask = authTask;
    }

    @Override
    public final boolean accept(final String packet) {
        try {
            final BaseMessage msg = MessageFactory.parse(packet);
            if (packet != null && msg != null && "auth_result".equals(msg.type)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
