package com.weldemex.kuozhi.clean.module.course.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.bean.CourseProject;
import com.weldemex.kuozhi.clean.bean.CourseTaskBean;
import com.weldemex.kuozhi.clean.bean.TaskEvent;
import com.weldemex.kuozhi.ui.base.standard.BaseDialogFragment;

/** Tells the user that a task is finished. */
public class TaskFinishDialog extends BaseDialogFragment {

    public static TaskFinishDialog newInstance(TaskEvent event, CourseTaskBean task, CourseProject project) {
        Bundle args = new Bundle();
        args.putSerializable("course_task", task);
        TaskFinishDialog dialog = new TaskFinishDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CourseTaskBean task = (CourseTaskBean) requireArguments().getSerializable("course_task");
        return new AlertDialog.Builder(requireContext())
                .setTitle(task.title)
                .setMessage(R.string.task_finished)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
