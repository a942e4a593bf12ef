package com.peldaro.tuan.callback;

/**
 * Receives a message plus a type string that tells callers which result came back.
 */
public interface SuccessListener {
    public void onSuccessDataBack(String message, String type);
}
