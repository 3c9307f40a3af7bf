package com.weldemex.kuozhi.ui.base.clean;

import android.util.Log;

import com.weldemex.kuozhi.clean.bean.MessageEvent;

import org.greenrobot.eventbus.Subscribe;

public class BaseActivity extends com.weldemex.kuozhi.ui.base.v3.BaseActivity {

    @Subscribe
    @Override
    public void onReceiveMessage(MessageEvent event) {
        Log.d("BaseActivity", "clean onReceiveMessage: " + event.getType());
    }

    @Subscribe
    @Override
    public void onCredentialExpired(MessageEvent event) {
        super.onCredentialExpired(event);
    }
}
