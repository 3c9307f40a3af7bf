/*
 * Activity that plays one lesson's media. toActivity puts the lesson, task, project and membership
 * flag into the intent, and onCreate reads the lesson back to set the screen title and start a
 * VideoView on its media URI. It also logs MessageEvent types as a sticky main-thread subscriber.
 */
package com.weldemex.kuozhi.clean.module.main.study;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.VideoView;

import com.weldemex.kuozhi.clean.bean.CourseProject;
import com.weldemex.kuozhi.clean.bean.CourseTaskBean;
import com.weldemex.kuozhi.clean.bean.LessonItemBean;
import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.ui.base.clean.BaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LessonVideoPlayerActivity extends BaseActivity {

    /**
     * These keys must match the reads in onCreate, which reads only "lesson_item" of the four
     * extras put here.
     */
    public static void toActivity(Context context, LessonItemBean lesson, CourseTaskBean task, CourseProject project, boolean isMember) {
        context.startActivity(new Intent(context, LessonVideoPlayerActivity.class)
                .putExtra("lesson_item", lesson)
                .putExtra("course_task", task)
                .putExtra("course_project", project)
                .putExtra("is_member", isMember));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "lesson_item" extra leaves lesson null and the title line then throws, so
        // every launch must supply one.
        LessonItemBean lesson = (LessonItemBean) getIntent().getSerializableExtra("lesson_item");
        setTitle(lesson.title);
        VideoView player = new VideoView(this);
        // The player, created in code, is the whole content view, so no layout resource is
        // involved.
        setContentView(player);
        player.setVideoURI(Uri.parse(lesson.mediaUri));
        player.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReceiveStickyMessage(MessageEvent event) {
        Log.d("LessonVideoPlayerActivity", "" + event.getType());
    }
}
