/*
 * Opens the audio document screen with a lesson, task and project as Serializable extras,
 * optionally with a remaining time; onCreate shows the task title.
 */
package com.weldemex.kuozhi.clean.module.course.task.audio.document;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weldemex.kuozhi.clean.bean.CourseProject;
import com.weldemex.kuozhi.clean.bean.CourseTaskBean;
import com.weldemex.kuozhi.clean.bean.LessonItemBean;
import com.weldemex.kuozhi.ui.base.standard.BaseActivity;

public class AudioDocumentActivity2 extends BaseActivity {

    public static void launch(Context context, LessonItemBean lesson, CourseTaskBean task, CourseProject project) {
        context.startActivity(intent(context, lesson, task, project));
    }

    /**
     * Same as the other launch but adds remainTime as an int extra; the first launch leaves that
     * extra absent.
     */
    public static void launch(Context context, LessonItemBean lesson, CourseTaskBean task, CourseProject project, int remainTime) {
        context.startActivity(intent(context, lesson, task, project).putExtra("remainTime", remainTime));
    }

    /**
     * Shared by both launch methods so the three extras always use the same keys: lesson_item,
     * course_task and course_project.
     */
    private static Intent intent(Context context, LessonItemBean lesson, CourseTaskBean task, CourseProject project) {
        return new Intent(context, AudioDocumentActivity2.class)
                .putExtra("lesson_item", lesson)
                .putExtra("course_task", task)
                .putExtra("course_project", project);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTaskTitle();
    }
}
