/*
 * Callback that receives the TaskEvent emitted by a task finish request.
 */
package com.weldemex.kuozhi.clean.utils.biz;

import com.weldemex.kuozhi.clean.bean.TaskEvent;

public interface TaskFinishActionHelper {
    void onShowFinishDialog(TaskEvent event);
}
