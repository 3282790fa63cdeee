/*
 * Callback pair for NBHTTP.post: each request ends in exactly one of these two calls, made on the
 * main thread.
 */
package com.belsano.helper;

import org.json.JSONObject;

/**
 * 请求结果：成功交给onSuccess，被拒或无应答交给onFailed（无应答时code为999）
 */
public abstract class NBHTTPResult {
	public abstract void onSuccess(JSONObject result);

	/**
	 * Also gets the synthetic {"code":999} result when no usable reply came back, so a failure
	 * handler must not expect a msg field.
	 */
	public abstract void onFailed(JSONObject result);
}
