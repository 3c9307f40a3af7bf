/*
 * Turns an Rx call's outcome into hooks for subclasses: onNext for data,
 * onError(ErrorResult.Error) for a failure already reduced to a message, and onFinish, called from
 * both onCompleted and onError. A failure first goes through SubscriberProcessor's handling. Its
 * message then comes from the server's JSON error body where one parses.
 */
package com.weldemex.kuozhi.util.http;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.weldemex.kuozhi.bean.app.http.ErrorResult;

import java.util.List;

import retrofit2.HttpException;
import rx.Subscription;

/** Hands a failure on as the server's error message, then ends with onFinish either way. */
public class SimpleSubscriber<T> extends SubscriberProcessor<T> {
    /**
     * False unless the three-argument constructor sets it, so by default errors are not toasted.
     */
    private boolean mShowError;

    public SimpleSubscriber() {
    }

    public SimpleSubscriber(List<Subscription> subscriptions) {
        super(subscriptions);
    }

    /** showError: toast the error's message. */
    public SimpleSubscriber(List<Subscription> subscriptions, boolean showError) {
        super(subscriptions);
        mShowError = showError;
    }

    @Override
    public void onCompleted() {
        onFinish();
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        onError(new ErrorResult.Error(messageOf(e)));
        onFinish();
    }

    public void onError(ErrorResult.Error error) {
        if (mShowError) {
            ToastUtils.showShort(error.message);
        }
    }

    public void onFinish() {
    }

    private static String messageOf(Throwable e) {
        try {
            // A non-HTTP throwable fails this cast, and a body that doesn't parse or has no error
            // field fails on the next step; both fall back to the throwable's own message.
            ErrorResult result = new Gson().fromJson(((HttpException) e).response().errorBody().string(), ErrorResult.class);
            return result.error.message;
        } catch (Exception notServerError) {
            return e.getMessage();
        }
    }
}
