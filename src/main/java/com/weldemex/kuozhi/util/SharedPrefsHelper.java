/*
 * Caches a course's item list as JSON in the private course_cache preferences, keyed by the course
 * id as text, so saving the same id again overwrites it.
 */
package com.weldemex.kuozhi.util;

import android.content.Context;

import com.google.gson.Gson;
import com.weldemex.kuozhi.clean.bean.CourseItemBean;
import com.weldemex.kuozhi.ui.app.WeldemexApp;

import java.util.List;

public class SharedPrefsHelper {
    public static void saveCourseCacheData(int courseId, List<CourseItemBean> items) {
        WeldemexApp.app.getSharedPreferences("course_cache", Context.MODE_PRIVATE).edit()
                .putString(String.valueOf(courseId), new Gson().toJson(items)).apply();
    }
}
