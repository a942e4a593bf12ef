package com.peldaro.tuan.callback;

/**
 * Told when a request fails, after the failure toast.
 */
public interface ErrorListener {
	public void onErrorBack();
}
