package com.branoro.ai.binddevice.sdk.datas.protocolV2;

import java.io.Serializable;

/**
 * V2协议的基类<br>
 */
public abstract class Data implements Serializable {
}
