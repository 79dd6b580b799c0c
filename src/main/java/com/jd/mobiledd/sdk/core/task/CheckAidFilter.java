/*
 * Packet filter for the response waiter of AuthManager.AuthCheckTask. It accepts a packet only
 * when it parses to a message of type check_aid. A null parse result, or any exception such as one
 * from a null type, means reject.
 */
package com.jd.mobiledd.sdk.core.task;

import com.jd.mobiledd.sdk.core.net.PacketFilter;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.MessageFactory;

final class CheckAidFilter implements PacketFilter {

    final AuthManager.AuthCheckTask checkTask;

    CheckAidFilter(AuthManager.AuthCheckTask checkAidTask) {
        this.checkTask = checkAidTask;
    }

    @Override
    public final boolean accept(final String packet) {
        try {
            final BaseMessage msg = MessageFactory.parse(packet);
            if (msg != null && msg.type.equals("check_aid")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
