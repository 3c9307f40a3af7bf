package com.weldemex.kuozhi.clean.bean.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.List;

/** The URLs a downloaded task's media was saved from, such as a PPT's pages. */
@Entity
public class MediaDownloadUrlDB {
    @PrimaryKey
    public int taskId;
    public List<String> urls;
}
