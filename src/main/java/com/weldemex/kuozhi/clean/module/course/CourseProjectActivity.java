/*
 * Hosts a course's task catalog. It reads the course id, asks the course service whether the
 * current user is a member, then places a CourseTasksGammaFragment that is told whether the user
 * joined. It also runs a back-to-study bar over EventBus: the fragment posts SHOW_BACK_STUDY with
 * the next task, this activity shows the bar, and a tap hides the bar and posts BACK_STUDY so the
 * fragment can locate that task.
 */
package com.weldemex.kuozhi.clean.module.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.bean.CourseMember;
import com.weldemex.kuozhi.clean.bean.CourseTaskBean;
import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.clean.biz.service.course.CourseServiceImpl;
import com.weldemex.kuozhi.clean.module.course.task.catalog.CourseTasksGammaFragment;
import com.weldemex.kuozhi.ui.app.WeldemexApp;
import com.weldemex.kuozhi.ui.base.clean.BaseActivity;
import com.weldemex.kuozhi.util.http.SimpleSubscriber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseProjectActivity extends BaseActivity {
    public static final String COURSE_ID = "courseId";

    private TextView mBackStudy;

    public static void launch(Context context, int courseId) {
        context.startActivity(new Intent(context, CourseProjectActivity.class).putExtra(COURSE_ID, courseId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_project);
        mBackStudy = findViewById(R.id.tv_back_study);
        // The bar is hidden first and reappears only when a new SHOW_BACK_STUDY event arrives.
        mBackStudy.setOnClickListener(v -> {
            v.setVisibility(View.GONE);
            EventBus.getDefault().post(new MessageEvent<>(MessageEvent.BACK_STUDY));
        });
        // Defaults to 0 when the extra is missing.
        int courseId = getIntent().getIntExtra(COURSE_ID, 0);
        // Any error becomes an empty CourseMember whose user is null, so the fragment is still
        // added, with isJoin false, instead of never appearing.
        new CourseServiceImpl().getMyCourseMember(courseId, WeldemexApp.app.token)
                .onErrorReturn(throwable -> new CourseMember())
                .subscribe(new SimpleSubscriber<CourseMember>(mSubscriptions) {
                    @Override
                    public void onNext(CourseMember courseMember) {
                        // replace swaps out any fragment already in fl_container.
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fl_container, CourseTasksGammaFragment.newInstance(courseId, courseMember.user != null))
                                .commit();
                    }
                });
    }

    /**
     * Receives every MessageEvent, plus the latest sticky one on registration, only to log its
     * type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReceiveStickyMessage(MessageEvent event) {
        Log.d("CourseProjectActivity", "" + event.getType());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackStudyVisible(MessageEvent<CourseTaskBean> event) {
        if (event.getType() == MessageEvent.SHOW_BACK_STUDY) {
            mBackStudy.setText(getString(R.string.back_study, event.getMessageBody().title));
            mBackStudy.setVisibility(View.VISIBLE);
        }
    }
}
