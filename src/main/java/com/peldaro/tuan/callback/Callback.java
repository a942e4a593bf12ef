package com.peldaro.tuan.callback;

/**
 * Passes an action ("1" preview, "2" submit, "" refresh) and an event type to a fragment or screen.
 */
public interface Callback {
	public void onCallBack(String msg, int type);
}
