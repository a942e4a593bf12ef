package com.peldaro.tuan.callback;

/**
 * Receives a raw JSON response body together with a status code.
 */
public interface Callback {
	public void onCallBack(String json, int status);
}
