package com.branoro.msmartsdk.common.task;

import android.os.Bundle;

/**
 * 异步任务结果包
 * 
 * @param <Result> 结果数据类型
 */
public final class AsyncTaskResult<Result>
{
    /**
     * Result codes: zero means success, negative values mean failure or timeout.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAILURE = -1;
    public static final int CODE_TIMEOUT = -2;

    /**
     * Defaults to 0, so a result whose code is never set reads as CODE_SUCCESS.
     */
    private int code;
    private String message;
	private Bundle extraData;
    private Result result;
	
    /**
     * 获取结果码
     * 
     * @return 结果码
     */
	public final int getCode()
    {
		return code;
	}
	
    /**
     * 获取结果码相关的数据包
     * 
     * @return 结果码相关的数据包
     */
	public final Bundle getExtraData()
    {
		return extraData;
	}
	
    /**
     * 获取结果信息
     * 
     * @return 结果信息
     */
	public final String getMessage()
    {
		return message;
	}

    /**
     * 获取结果数据
     * 
     * @return 结果数据
     */
	public final Result getResult()
    {
		return result;
	}

    /**
     * 设置结果码
     * 
     * @param code 结果码
     */
	public final void setCode(int code)
    {
		this.code = code;
	}

    /**
     * 设置结果相关的数据包
     * 
     * @param extraData 结果相关的数据包
     */
	public final void setExtraData(Bundle extraData)
    {
		this.extraData = extraData;
	}

    /**
     * 设置结果信息
     * 
     * @param message 结果信息
     */
	public final void setMessage(String message)
    {
		this.message = message;
	}

    /**
     * 设置结果数据
     * 
     * @param result 结果数据
     */
	public final void setResult(Result result)
    {
		this.result = result;
	}
}
