/*
 * Activity base for v3 screens: each instance subscribes three methods to MessageEvent and owns a
 * list of Rx subscriptions. loginAgainIfExpired is static so the clean and standard base
 * activities reuse the same expiry handling.
 */
package com.weldemex.kuozhi.ui.base.v3;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.module.user.service.UserServiceImpl;
import com.weldemex.kuozhi.ui.app.WeldemexApp;
import com.weldemex.kuozhi.ui.user.login.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/** Registered on the default EventBus while it exists; its requests end with it. */
public class BaseActivity extends AppCompatActivity {
    /**
     * Subclasses add subscriptions here, e.g. LoginActivity passes it to its SimpleSubscriber;
     * every entry is unsubscribed in onDestroy.
     */
    protected final List<Subscription> mSubscriptions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        for (Subscription subscription : mSubscriptions) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Not sticky here; LoginActivity overrides it with sticky = true, so that subclass also
     * receives the last sticky MessageEvent when it registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveStickyMessage(MessageEvent event) {
        Log.d("BaseActivity", "" + event.getType());
    }

    @Subscribe
    public void onCredentialExpired(MessageEvent event) {
        loginAgainIfExpired(this, event);
    }

    @Subscribe
    public void onReceiveMessage(MessageEvent event) {
        Log.d("BaseActivity", "" + event.getType());
    }

    /** The server refused the token: it is dropped and the user logs in again. */
    public static void loginAgainIfExpired(Activity activity, MessageEvent event) {
        // Acts only when the type is CREDENTIAL_EXPIRED and a token is held in memory; any other
        // event, or no token, does nothing.
        if (event.getType() == MessageEvent.CREDENTIAL_EXPIRED && WeldemexApp.app.token != null) {
            new UserServiceImpl().removeToken(activity);
            LoginActivity.startLogin(activity);
        }
    }
}
