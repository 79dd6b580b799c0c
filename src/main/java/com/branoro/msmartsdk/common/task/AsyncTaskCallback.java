package com.branoro.msmartsdk.common.task;

import android.os.Bundle;

/**
 * 异步任务回调
 * 
 * @param <Progress> 进度数据类型
 * @param <Result> 结果数据类型
 */
public abstract class AsyncTaskCallback<Progress, Result>
{
    /**
     * 异步任务完成时的回调
     * 
     * @param result 任务执行结果
     */
	public abstract void onComplete(Result result);

    /**
     * 异步任务出错时的回调
     * 
     * @param code err code
     * @param msg err msg
     * @param errBundle 错误相关的数据包
     */
    public void onError(final int code, final String msg, final Bundle errBundle)
    {}
	
	 /**
     * 异步任务有进度刷新时的回调
     * 
     * @param progress 进度数据
     */
    protected void onProgressUpdate(Progress progress)
    {}

    /**
     * 异步任务被取消时的回调
     */
	public void onTaskCancelled()
    {}
}
