/*
 * Activity opened through launch with a course task and course project in its intent; on creation
 * it only runs the base setup and shows the task title.
 */
package com.weldemex.kuozhi.clean.module.course.tasks.testpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weldemex.kuozhi.clean.bean.CourseProject;
import com.weldemex.kuozhi.clean.bean.CourseTaskBean;
import com.weldemex.kuozhi.ui.base.standard.BaseActivity;

public class TestpaperIntroActivity extends BaseActivity {

    /**
     * Both beans travel as intent extras under "course_task" and "course_project", so any code
     * reading them must use exactly these keys.
     */
    public static void launch(Context context, CourseTaskBean task, CourseProject project) {
        context.startActivity(new Intent(context, TestpaperIntroActivity.class)
                .putExtra("course_task", task)
                .putExtra("course_project", project));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTaskTitle();
    }
}
