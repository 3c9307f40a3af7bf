/*
 * Room row holding a list of URL strings for each task id.
 */
package com.weldemex.kuozhi.clean.bean.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.List;

@Entity
public class MediaDownloadUrlDB {
    @PrimaryKey
    public int taskId;
    public List<String> urls;
}
