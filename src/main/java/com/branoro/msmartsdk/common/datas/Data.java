package com.branoro.msmartsdk.common.datas;

import java.io.Serializable;

/** Base of the protocol's data objects. */
public abstract class Data implements Serializable {
}
