/*
 * Lists task and live lesson calls. The three open variants take no token, and the other five
 * require one.
 */
package com.weldemex.kuozhi.clean.biz.service.task;

import com.google.gson.JsonObject;
import com.weldemex.kuozhi.clean.bean.LessonItemBean;
import com.weldemex.kuozhi.clean.bean.TaskEvent;

import rx.Observable;

public interface TaskService {
    Observable<LessonItemBean> getTask(int taskId, String token);

    Observable<TaskEvent> finishTask(int courseId, int taskId, String token);

    Observable<JsonObject> getLiveTicket(int taskId, String token);

    Observable<JsonObject> getLiveTicketInfo(int taskId, String ticketNo, String token);

    Observable<JsonObject> getLiveReplay(int taskId, String token);

    Observable<JsonObject> getOpenLiveTicket(int taskId);

    Observable<JsonObject> getOpenLiveTicketInfo(int taskId, String ticketNo);

    /**
     * Needs the course id as well, matching the open replay path.
     */
    Observable<JsonObject> getOpenLiveReplay(int courseId, int taskId);
}
