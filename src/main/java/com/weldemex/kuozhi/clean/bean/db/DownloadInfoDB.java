/*
 * Room row storing an int status for each download task id.
 */
package com.weldemex.kuozhi.clean.bean.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class DownloadInfoDB {
    @PrimaryKey
    public int taskId;
    public int status;
}
