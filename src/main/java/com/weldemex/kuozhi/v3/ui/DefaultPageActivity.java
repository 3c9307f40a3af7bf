/*
 * Entry screen that forwards to a course. A logged-in user goes straight to CourseProjectActivity
 * for the intent's course id. A guest, whom UserHelper sends to LoginActivity, waits here for that
 * screen's result: a successful login opens the course, and any other login result closes this
 * screen.
 */
package com.weldemex.kuozhi.v3.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.clean.module.course.CourseProjectActivity;
import com.weldemex.kuozhi.module.user.dao.helper.UserHelper;
import com.weldemex.kuozhi.ui.base.v3.BaseActivity;
import com.weldemex.kuozhi.ui.user.login.LoginActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DefaultPageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserHelper.isLoginOrTarget(this)) {
            openCourse();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LoginActivity.REQUEST_LOGIN && resultCode == RESULT_OK) {
            openCourse();
        } else if (requestCode == LoginActivity.REQUEST_LOGIN) {
            finish();
        }
    }

    private void openCourse() {
        // A missing course id becomes 0; finishing afterwards keeps this screen out of the back
        // stack.
        CourseProjectActivity.launch(this, getIntent().getIntExtra(CourseProjectActivity.COURSE_ID, 0));
        finish();
    }

    /**
     * Sticky, so an event posted before registration is still delivered, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReceiveStickyMessage(MessageEvent event) {
        Log.d("DefaultPageActivity", "" + event.getType());
    }
}
