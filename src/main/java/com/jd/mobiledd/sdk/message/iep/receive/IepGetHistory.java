package com.jd.mobiledd.sdk.message.iep.receive;

import com.jd.mobiledd.sdk.message.IepBaseMessage;

/**
 * A page of a chat's history from the chat server ("chatlogs").
 */
public class IepGetHistory extends IepBaseMessage {

    private static final long serialVersionUID = 1L;
}
