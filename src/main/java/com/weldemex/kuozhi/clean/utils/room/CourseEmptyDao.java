/*
 * Room DAO interface declaring no methods, so it exposes no database operations.
 */
package com.weldemex.kuozhi.clean.utils.room;

import androidx.room.Dao;

@Dao
public interface CourseEmptyDao {
}
