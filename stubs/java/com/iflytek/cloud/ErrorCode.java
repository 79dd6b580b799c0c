// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: only the members the app calls.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** no valid speech was heard */
    public static final int MSP_ERROR_NO_DATA = 10118;
    public static final int ERROR_ENGINE_BUSY = 20019;
}
