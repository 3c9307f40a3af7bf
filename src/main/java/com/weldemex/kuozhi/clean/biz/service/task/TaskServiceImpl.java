/*
 * Implements TaskService with thin pass-throughs. Each method creates a CourseAPI, calls the
 * endpoint of the same name and composes the result with RxUtils.switch2Main. Methods that take a
 * token pass the caller's token, and the three open methods pass null.
 */
package com.weldemex.kuozhi.clean.biz.service.task;

import com.google.gson.JsonObject;
import com.weldemex.kuozhi.clean.bean.LessonItemBean;
import com.weldemex.kuozhi.clean.bean.TaskEvent;
import com.weldemex.kuozhi.clean.biz.dao.CourseAPI;
import com.weldemex.kuozhi.util.RxUtils;

import rx.Observable;

public class TaskServiceImpl implements TaskService {

    @Override
    public Observable<LessonItemBean> getTask(int taskId, String token) {
        return CourseAPI.create(token).getTask(taskId).compose(RxUtils.switch2Main());
    }

    @Override
    public Observable<TaskEvent> finishTask(int courseId, int taskId, String token) {
        // POSTs to the finish path; the reply is a TaskEvent holding a status string.
        return CourseAPI.create(token).finishTask(courseId, taskId).compose(RxUtils.switch2Main());
    }

    @Override
    public Observable<JsonObject> getLiveTicket(int taskId, String token) {
        return CourseAPI.create(token).getLiveTicket(taskId).compose(RxUtils.switch2Main());
    }

    @Override
    public Observable<JsonObject> getLiveTicketInfo(int taskId, String ticketNo, String token) {
        // ticketNo fills the no segment of the path.
        return CourseAPI.create(token).getLiveTicketInfo(taskId, ticketNo).compose(RxUtils.switch2Main());
    }

    @Override
    public Observable<JsonObject> getLiveReplay(int taskId, String token) {
        return CourseAPI.create(token).getLiveReplay(taskId).compose(RxUtils.switch2Main());
    }

    @Override
    public Observable<JsonObject> getOpenLiveTicket(int taskId) {
        // Null token, as for the other open lesson calls.
        return CourseAPI.create(null).getOpenLiveTicket(taskId).compose(RxUtils.switch2Main());
    }

    @Override
    public Observable<JsonObject> getOpenLiveTicketInfo(int taskId, String ticketNo) {
        return CourseAPI.create(null).getOpenLiveTicketInfo(taskId, ticketNo).compose(RxUtils.switch2Main());
    }

    @Override
    public Observable<JsonObject> getOpenLiveReplay(int courseId, int taskId) {
        return CourseAPI.create(null).getOpenLiveReplay(courseId, taskId).compose(RxUtils.switch2Main());
    }
}
