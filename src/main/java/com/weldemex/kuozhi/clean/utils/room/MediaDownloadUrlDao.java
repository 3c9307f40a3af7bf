/*
 * Room lookup of one stored download URL row by task id; Room returns null when no row matches.
 */
package com.weldemex.kuozhi.clean.utils.room;

import androidx.room.Dao;
import androidx.room.Query;

import com.weldemex.kuozhi.clean.bean.db.MediaDownloadUrlDB;

@Dao
public interface MediaDownloadUrlDao {
    @Query("SELECT * FROM MediaDownloadUrlDB WHERE taskId = :taskId")
    MediaDownloadUrlDB get(int taskId);
}
