package com.peldaro.tuan.callback;

/**
 * Receives the request url (as set on the AbstractNetCallBack) and the response body.
 */
public interface SuccessListener {
    public void onSuccessDataBack(String url, String response);
}
