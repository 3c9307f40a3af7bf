/*
 * Room table of classrooms, keyed by id, each with a title.
 */
package com.weldemex.kuozhi.clean.bean.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class ClassRoomDB {
    @PrimaryKey
    public int id;
    public String title;
}
