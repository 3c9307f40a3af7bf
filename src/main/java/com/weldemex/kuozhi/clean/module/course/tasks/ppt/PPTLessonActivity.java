/*
 * Activity whose creation runs BaseActivity's setup through super.onCreate and then calls the
 * inherited showTaskTitle, adding no other behavior.
 */
package com.weldemex.kuozhi.clean.module.course.tasks.ppt;

import android.os.Bundle;

import com.weldemex.kuozhi.ui.base.standard.BaseActivity;

public class PPTLessonActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTaskTitle();
    }
}
