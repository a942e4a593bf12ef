/*
 * Turns an android-async-http text response handler into one that drives UI feedback for a
 * request. onStart can show a loading dialog and logs the encoded params. onSuccess and onFailure
 * close that dialog, and onFailure also shows a toast; then each hands off to its listener.
 * Settings come from the chained constructors or from the fluent setters, which return this so
 * they can be chained before the handler is passed to a request. Callbacks stop early when the
 * context is an Activity that is finishing, so a closing screen gets no dialog or toast.
 */
package com.peldaro.tuan.utils;

import android.app.Activity;
import android.content.Context;

import com.peldaro.tuan.callback.ErrorListener;
import com.peldaro.tuan.callback.SuccessListener;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.util.EntityUtils;

/**
 * Used as-is or subclassed; behaviour is chosen entirely by the fields below, which are read only
 * inside the three callbacks.
 */
public class AbstractNetCallBack extends TextHttpResponseHandler {
    private Context context;
    private SuccessListener successListener;
    private RequestParams params;
    /**
     * Loading is off by default, so constructors without isShowLoading never show a dialog in
     * onStart.
     */
    private boolean isShowLoading = false;
    private String loadingMessage = "";
    /**
     * Defaults to "" rather than null, so successListener receives "" when no url was set.
     */
    private String url = "";
    /**
     * Optional; when null, a failure only produces the toast.
     */
    private ErrorListener errorListener;

    public AbstractNetCallBack(Context context) {
        this.context = context;
    }

    public AbstractNetCallBack(Context context, SuccessListener successListener) {
        this.context = context;
        this.successListener = successListener;
    }

    public AbstractNetCallBack(Context context, SuccessListener successListener, ErrorListener errorListener) {
        this(context, successListener);
        this.errorListener = errorListener;
    }

    /**
     * The loading-dialog constructors leave params and url unset, so params stays null unless
     * setParams is called.
     */
    public AbstractNetCallBack(Context context, boolean isShowLoading, String message, SuccessListener successListener) {
        this(context, successListener);
        this.isShowLoading = isShowLoading;
        this.loadingMessage = message;
    }

    public AbstractNetCallBack(Context context, boolean isShowLoading, String message, SuccessListener successListener, ErrorListener errorListener) {
        this(context, isShowLoading, message, successListener);
        this.errorListener = errorListener;
        this.loadingMessage = message;
    }

    /**
     * The params/url constructors are the ones that give onSuccess a url to pass back and onStart
     * a body to log.
     */
    public AbstractNetCallBack(Context context, RequestParams params, String url, SuccessListener successListener) {
        this(context, successListener);
        this.params = params;
        this.url = url;
    }

    public AbstractNetCallBack(Context context, RequestParams params, String url, SuccessListener successListener, ErrorListener errorListener) {
        this(context, params, url, successListener);
        this.errorListener = errorListener;
    }

    public AbstractNetCallBack(Context context, RequestParams params, String url, boolean isShowLoading, SuccessListener successListener) {
        this(context, params, url, successListener);
        this.isShowLoading = isShowLoading;
    }

    public AbstractNetCallBack(Context context, RequestParams params, String url, boolean isShowLoading, SuccessListener successListener, ErrorListener errorListener) {
        this(context, params, url, isShowLoading, successListener);
        this.errorListener = errorListener;
    }

    public AbstractNetCallBack(Context context, RequestParams params, String url, boolean isShowLoading, String loadingMessage, SuccessListener successListener) {
        this(context, params, url, isShowLoading, successListener);
        this.loadingMessage = loadingMessage;
    }

    public AbstractNetCallBack(Context context, RequestParams params, String url, boolean isShowLoading, String loadingMessage, SuccessListener successListener, ErrorListener errorListener) {
        this(context, params, url, isShowLoading, loadingMessage, successListener);
        this.errorListener = errorListener;
    }

    public Context getContext() {
        return context;
    }

    public AbstractNetCallBack setContext(Context context) {
        this.context = context;
        return this;
    }

    public AbstractNetCallBack setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public RequestParams getParams() {
        return params;
    }

    public AbstractNetCallBack setParams(RequestParams params) {
        this.params = params;
        return this;
    }

    public String getLoadingMessage() {
        return loadingMessage;
    }

    public AbstractNetCallBack setLoadingMessage(String loadingMessage) {
        this.loadingMessage = loadingMessage;
        return this;
    }

    public boolean isShowLoading() {
        return isShowLoading;
    }

    public AbstractNetCallBack setShowLoading(boolean isShowLoading) {
        this.isShowLoading = isShowLoading;
        return this;
    }

    public SuccessListener getSuccessListener() {
        return successListener;
    }

    public AbstractNetCallBack setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
        return this;
    }

    @Override
    public void onStart() {
        // Returning here also skips super.onStart(), not just the dialog.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (isShowLoading) {
            // The dialog lives in the DialogUtil singleton and is closed through the same instance
            // in onSuccess and onFailure.
            DialogUtil.getInstance().showLoadingDialog(context, loadingMessage);
        }

        super.onStart();

        try {
            // getEntity(this) builds the request body only to log it; any exception, including one
            // from a null params, is caught and printed so it does not escape onStart.
            Logger.i("params：" + EntityUtils.toString(params.getEntity(this), "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        // Unlike onStart, completion also checks for a null context, because the toasts below need
        // one.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        Logger.i("fail：" + statusCode);
        // Dismissed whether or not isShowLoading was set, and before the toast appears.
        DialogUtil.getInstance().dismissLoadingDialog();
        // Status 0 is treated as a network failure; 500 and 502 get a generic server message.
        if (statusCode == 0) {
            DialogUtil.getInstance().makeToast(context, "网络异常，请检查网络！");
        } else if (statusCode == 500 || statusCode == 502) {
            DialogUtil.getInstance().makeToast(context, "服务器异常！");
        } else {
            // Any other status, for example 404, shows the response body itself as the toast text.
            DialogUtil.getInstance().makeToast(context, responseBody);
        }

        // errorListener runs after the toast, so it cannot stop the message from appearing.
        if (errorListener != null)
            errorListener.onErrorBack();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        Logger.i("success：" + response);
        DialogUtil.getInstance().dismissLoadingDialog();
        // The stored url is passed along with the body, so one listener can serve several
        // requests.
        if (successListener != null)
            successListener.onSuccessDataBack(url, response);
    }
}
