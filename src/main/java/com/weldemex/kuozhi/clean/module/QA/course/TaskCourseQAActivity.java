/*
 * Screen opened through launch with the task and course ids plus the task and project beans as
 * extras; onCreate shows the task title.
 */
package com.weldemex.kuozhi.clean.module.QA.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weldemex.kuozhi.clean.bean.CourseProject;
import com.weldemex.kuozhi.clean.bean.CourseTaskBean;
import com.weldemex.kuozhi.ui.base.standard.BaseActivity;

public class TaskCourseQAActivity extends BaseActivity {

    /**
     * task and project go in as Serializable extras under course_task and course_project, which
     * works because both bean types implement Serializable.
     */
    public static void launch(Context context, int taskId, int courseId, CourseTaskBean task, CourseProject project) {
        context.startActivity(new Intent(context, TaskCourseQAActivity.class)
                .putExtra("taskId", taskId)
                .putExtra("courseId", courseId)
                .putExtra("course_task", task)
                .putExtra("course_project", project));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTaskTitle();
    }
}
