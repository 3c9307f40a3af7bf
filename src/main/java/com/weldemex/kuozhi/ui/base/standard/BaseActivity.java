package com.weldemex.kuozhi.ui.base.standard;

import android.util.Log;
import android.widget.TextView;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.bean.CourseTaskBean;
import com.weldemex.kuozhi.clean.bean.MessageEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends com.weldemex.kuozhi.ui.base.v3.BaseActivity {

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onReceiveMessage(MessageEvent event) {
        Log.d("BaseActivity", "standard onReceiveMessage: " + event.getType());
    }

    @Subscribe
    @Override
    public void onCredentialExpired(MessageEvent event) {
        super.onCredentialExpired(event);
    }

    /** Shows the title of the task that the screen was opened for. */
    protected void showTaskTitle() {
        setContentView(R.layout.activity_task);
        CourseTaskBean task = (CourseTaskBean) getIntent().getSerializableExtra("course_task");
        ((TextView) findViewById(R.id.tv_title)).setText(task.title);
    }
}
