/*
 * Base activity that listens on the default EventBus for MessageEvent while alive and cancels the
 * Rx subscriptions its subclasses collect when destroyed.
 */
package com.weldemex.kuozhi.ui.base.clean;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.weldemex.kuozhi.clean.bean.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class BaseActivity extends AppCompatActivity {
    protected final List<Subscription> mSubscriptions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Runs after unregistering, so no new event reaches the activity while its requests are
        // being cancelled.
        for (Subscription subscription : mSubscriptions) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Subscribe
    public void onReceiveMessage(MessageEvent event) {
        Log.d("BaseActivity", "" + event.getType());
    }

    /**
     * Both subscriber methods receive every MessageEvent on the posting thread; this one acts only
     * on expired credentials, through the v3 helper.
     */
    @Subscribe
    public void onCredentialExpired(MessageEvent event) {
        com.weldemex.kuozhi.ui.base.v3.BaseActivity.loginAgainIfExpired(this, event);
    }
}
