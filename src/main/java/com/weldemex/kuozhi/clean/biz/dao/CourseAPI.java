/*
 * Declares the Retrofit endpoints for courses, tasks and live lessons, each returning an RxJava
 * Observable. create builds an instance through HttpUtils with a token, and the service
 * implementations call it once per request. The open_ variants are reached with a null token. Each
 * placeholder in a path is filled from the matching @Path argument.
 */
package com.weldemex.kuozhi.clean.biz.dao;

import com.google.gson.JsonObject;
import com.weldemex.kuozhi.clean.bean.CourseItemBean;
import com.weldemex.kuozhi.clean.bean.CourseMember;
import com.weldemex.kuozhi.clean.bean.CourseProject;
import com.weldemex.kuozhi.clean.bean.CourseTaskBean;
import com.weldemex.kuozhi.clean.bean.LessonItemBean;
import com.weldemex.kuozhi.clean.bean.TaskEvent;
import com.weldemex.kuozhi.util.http.HttpUtils;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

public interface CourseAPI {
    /**
     * Nothing is cached in this interface; every call goes through HttpUtils again.
     */
    static CourseAPI create(String token) {
        return HttpUtils.getInstance().addTokenHeader(token).createApi(CourseAPI.class);
    }

    /**
     * Example: courseId 7 and format f request api/courses/7/item_with_lessons?format=f.
     */
    @GET("api/courses/{courseId}/item_with_lessons")
    Observable<List<CourseItemBean>> getCourseItemWithLessons(@Path("courseId") int courseId, @Query("format") String format);

    @GET("api/open_courses/{courseId}")
    Observable<CourseProject> getOpenCourse(@Path("courseId") int courseId);

    @GET("api/courses/{courseId}")
    Observable<CourseProject> getCourseProject(@Path("courseId") int courseId);

    @GET("api/courses/{courseId}/tasks/{taskId}")
    Observable<CourseTaskBean> getCourseTask(@Path("courseId") int courseId, @Path("taskId") int taskId);

    @GET("api/me/course_members/{courseId}")
    Observable<CourseMember> getMyCourseMember(@Path("courseId") int courseId);

    @GET("api/tasks/{taskId}")
    Observable<LessonItemBean> getTask(@Path("taskId") int taskId);

    /**
     * POST with no request body; only the two path ids identify the task.
     */
    @POST("api/courses/{courseId}/tasks/{taskId}/finish")
    Observable<TaskEvent> finishTask(@Path("courseId") int courseId, @Path("taskId") int taskId);

    /**
     * Returns a raw JsonObject, so callers pick out fields themselves.
     */
    @POST("api/lessons/{taskId}/live_tickets")
    Observable<JsonObject> getLiveTicket(@Path("taskId") int taskId);

    @GET("api/lessons/{taskId}/live_tickets/{no}")
    Observable<JsonObject> getLiveTicketInfo(@Path("taskId") int taskId, @Path("no") String no);

    @GET("api/lessons/{taskId}/replay")
    Observable<JsonObject> getLiveReplay(@Path("taskId") int taskId);

    @POST("api/open_lessons/{taskId}/live_tickets")
    Observable<JsonObject> getOpenLiveTicket(@Path("taskId") int taskId);

    @GET("api/open_lessons/{taskId}/live_tickets/{no}")
    Observable<JsonObject> getOpenLiveTicketInfo(@Path("taskId") int taskId, @Path("no") String no);

    /**
     * Unlike the other open lesson calls, this replay path also needs the course id.
     */
    @GET("api/open_courses/{courseId}/lessons/{taskId}/replay")
    Observable<JsonObject> getOpenLiveReplay(@Path("courseId") int courseId, @Path("taskId") int taskId);
}
