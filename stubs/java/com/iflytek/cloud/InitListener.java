// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: only the members the app calls.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
