package com.jd.smart.stub;

import com.jd.smart.stub.assist.AssistanceServer;

/**
 * Stand-in: starts the remote-assistance broker and service server ({@link AssistanceServer}) on
 * the broker address that the broker service (ChatRoutes' querybroker) hands out.
 */
public class AssistanceRoutes implements Routes {

    public void register(BackendServer server) {
        AssistanceServer.start();
    }
}
