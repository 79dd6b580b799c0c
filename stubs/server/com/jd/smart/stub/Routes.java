package com.jd.smart.stub;

/**
 * Stand-in: one part's endpoints of the app's backend. See {@link BackendServer} for how a part
 * adds its own: implement this interface in a public class with a public no-argument
 * constructor anywhere under package com.jd.smart.stub; the server finds it at start.
 */
public interface Routes {

    /** Adds this part's endpoints with {@link BackendServer#on}. */
    void register(BackendServer server);
}
