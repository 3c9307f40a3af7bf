/*
 * Room row recording a media type string for each task id.
 */
package com.weldemex.kuozhi.clean.bean.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class MediaDownloadDB {
    @PrimaryKey
    public int taskId;
    public String mediaType;
}
