/*
 * Dialog telling the user that a task is finished, with the task's title as its title.
 */
package com.weldemex.kuozhi.clean.module.course.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.bean.CourseProject;
import com.weldemex.kuozhi.clean.bean.CourseTaskBean;
import com.weldemex.kuozhi.clean.bean.TaskEvent;
import com.weldemex.kuozhi.ui.base.standard.BaseDialogFragment;

public class TaskFinishDialog extends BaseDialogFragment {

    private CourseTaskBean mCourseTask;

    /**
     * Only task is kept, and it must be set here before onCreateDialog reads its title.
     */
    public static TaskFinishDialog newInstance(TaskEvent event, CourseTaskBean task, CourseProject project) {
        TaskFinishDialog dialog = new TaskFinishDialog();
        dialog.mCourseTask = task;
        return dialog;
    }

    /**
     * The OK button has no listener; AlertDialog buttons dismiss the dialog on their own.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(mCourseTask.title)
                .setMessage(R.string.task_finished)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
