package com.weldemex.kuozhi.v3.ui;

import android.os.Bundle;

import com.weldemex.kuozhi.ui.base.standard.BaseActivity;

/** The text and doc lesson: the LessonActivity plugin that CoreEngine runs. */
public class LessonActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTaskTitle();
    }
}
