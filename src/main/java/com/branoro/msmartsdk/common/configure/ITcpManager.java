package com.branoro.msmartsdk.common.configure;

import android.os.Bundle;

import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.interfaces.IRelease;
import com.branoro.msmartsdk.common.interfaces.IReset;
import com.branoro.msmartsdk.common.net.RequestCallback;

/** Sends one 0x5A5A message to a device over TCP and hands back its answer. */
public interface ITcpManager extends IRelease, IReset {
    void send(String ip, int port, int timeout, DataMessageAppliances sendData, RequestCallback<Bundle> callBack);
}
