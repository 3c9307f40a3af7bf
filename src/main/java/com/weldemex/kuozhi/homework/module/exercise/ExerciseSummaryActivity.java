/*
 * Activity that runs the base class setup and then only shows the task title, adding no content of
 * its own.
 */
package com.weldemex.kuozhi.homework.module.exercise;

import android.os.Bundle;

import com.weldemex.kuozhi.ui.base.standard.BaseActivity;

public class ExerciseSummaryActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTaskTitle();
    }
}
