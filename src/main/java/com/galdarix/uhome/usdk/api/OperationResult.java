/*
 * Pairs an operation's error constant with an extended numeric code.
 */
package com.galdarix.uhome.usdk.api;

public class OperationResult {

	/**操作结果错误码*/
	public uSDKErrorConst error;
	/**扩展错误码*/
	public int code;
}
