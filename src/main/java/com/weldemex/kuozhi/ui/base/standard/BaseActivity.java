/*
 * Activity base that registers on the default EventBus for its lifetime, logs each MessageEvent on
 * the main thread and hands expired credentials to the v3 login helper; it keeps no subscription
 * list.
 */
package com.weldemex.kuozhi.ui.base.standard;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.weldemex.kuozhi.clean.bean.CourseTaskBean;
import com.weldemex.kuozhi.clean.bean.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(MessageEvent event) {
        Log.d("BaseActivity", "" + event.getType());
    }

    @Subscribe
    public void onCredentialExpired(MessageEvent event) {
        com.weldemex.kuozhi.ui.base.v3.BaseActivity.loginAgainIfExpired(this, event);
    }

    protected void showTaskTitle() {
        // Needs a CourseTaskBean extra under course_task: without it the cast yields null and
        // reading title throws NullPointerException.
        setTitle(((CourseTaskBean) getIntent().getSerializableExtra("course_task")).title);
    }
}
