/*
 * Base Rx subscriber that ignores data and completion, logs every error, and turns an HTTP 401
 * into an EventBus CREDENTIAL_EXPIRED event; SimpleSubscriber builds on it. The list constructor
 * adds the new subscriber to the caller's list.
 */
package com.weldemex.kuozhi.util.http;

import android.util.Log;

import com.weldemex.kuozhi.clean.bean.MessageEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import retrofit2.HttpException;
import rx.Subscriber;
import rx.Subscription;

/** Subscriber of a server call; a 401 answer posts the credential-expired event. */
public class SubscriberProcessor<T> extends Subscriber<T> {

    public SubscriberProcessor() {
    }

    public SubscriberProcessor(List<Subscription> subscriptions) {
        subscriptions.add(this);
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.e("SubscriberProcessor", "onError: " + e);
        // Only a 401 posts; other codes and non-HTTP errors are just logged.
        if (e instanceof HttpException && ((HttpException) e).code() == 401) {
            EventBus.getDefault().post(new MessageEvent<>(MessageEvent.CREDENTIAL_EXPIRED));
        }
    }
}
