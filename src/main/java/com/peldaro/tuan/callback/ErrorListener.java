package com.peldaro.tuan.callback;

/**
 * Called with no arguments, so the failure cause is not passed on.
 */
public interface ErrorListener {
	public void onErrorBack();
}
