/*
 * Reads a task's stored media URL row from the Room database and returns a new list copy of its
 * URLs, or null when no row exists for that task id.
 */
package com.weldemex.kuozhi.clean.utils;

import com.weldemex.kuozhi.clean.bean.db.MediaDownloadUrlDB;
import com.weldemex.kuozhi.util.db.room.AppDatabase;

import java.util.ArrayList;

public class LessonDownloadSupport {
    public static ArrayList<String> getPPTUrls(int taskId) {
        MediaDownloadUrlDB media = AppDatabase.getInstance().getMediaDownloadUrlDao().get(taskId);
        return media == null ? null : new ArrayList<>(media.urls);
    }
}
