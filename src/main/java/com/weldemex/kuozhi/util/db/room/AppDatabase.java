/*
 * Builds and holds one shared Room database over eight entity tables and hands out a DAO for each
 * table. Callers must run init before getInstance, which throws until then; releaseDataBase closes
 * the database and clears it so a later init can open it again. The database file name comes from
 * the app's current domain, so each domain gets its own file. A migration moves version 1 files to
 * version 2.
 */
package com.weldemex.kuozhi.util.db.room;

import android.content.Context;
import android.util.Log;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.weldemex.kuozhi.clean.bean.db.ClassRoomCoursesDB;
import com.weldemex.kuozhi.clean.bean.db.ClassRoomDB;
import com.weldemex.kuozhi.clean.bean.db.CourseDB;
import com.weldemex.kuozhi.clean.bean.db.CourseEmptyDB;
import com.weldemex.kuozhi.clean.bean.db.DownloadInfoDB;
import com.weldemex.kuozhi.clean.bean.db.LessonDownloadDB;
import com.weldemex.kuozhi.clean.bean.db.MediaDownloadDB;
import com.weldemex.kuozhi.clean.bean.db.MediaDownloadUrlDB;
import com.weldemex.kuozhi.clean.utils.room.ClassRoomCoursesDao;
import com.weldemex.kuozhi.clean.utils.room.ClassRoomDao;
import com.weldemex.kuozhi.clean.utils.room.CourseDao;
import com.weldemex.kuozhi.clean.utils.room.CourseEmptyDao;
import com.weldemex.kuozhi.clean.utils.room.DownloadInfoDao;
import com.weldemex.kuozhi.clean.utils.room.LessonDownloadDao;
import com.weldemex.kuozhi.clean.utils.room.MediaDownloadDao;
import com.weldemex.kuozhi.clean.utils.room.MediaDownloadUrlDao;
import com.weldemex.kuozhi.clean.utils.room.MediaTypeConverter;
import com.weldemex.kuozhi.ui.app.WeldemexApp;

@Database(entities = {
        CourseDB.class,
        ClassRoomDB.class,
        ClassRoomCoursesDB.class,
        LessonDownloadDB.class,
        MediaDownloadDB.class,
        MediaDownloadUrlDB.class,
        DownloadInfoDB.class,
        CourseEmptyDB.class
}, exportSchema = true, version = 2)
@TypeConverters({MediaTypeConverter.class})
public abstract class AppDatabase extends RoomDatabase {

    // Volatile so the double-checked read in init, and getInstance on other threads, see a fully
    // built instance.
    private static volatile AppDatabase instance;
    // The name used at init, kept so releaseDataBase can compare it with the current domain.
    private static String dataBaseName;

    public abstract CourseDao getCourseDao();
    public abstract ClassRoomDao getClassRoomDao();
    public abstract ClassRoomCoursesDao getClassRoomCoursesDao();
    public abstract LessonDownloadDao getLessonDownloadDao();
    public abstract MediaDownloadDao getMediaDownloadDao();
    public abstract MediaDownloadUrlDao getMediaDownloadUrlDao();
    public abstract DownloadInfoDao getDownloadInfoDao();

    public abstract CourseEmptyDao getCourseEmptyDao();

    // Throws IllegalStateException before init and again after releaseDataBase clears the
    // instance.
    public static AppDatabase getInstance() {
        if (instance == null) {
            throw new IllegalStateException("please init room!");
        }
        return instance;
    }

    // The inner null check stops two threads that both passed the outer check from building two
    // databases.
    public static void init(final Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // For example, domain "abc" gives the file name "weldemex_abc".
                    dataBaseName = "weldemex_" + WeldemexApp.app.domain;
                    Log.i("room",dataBaseName+" ==> init");
                    // The application context keeps the database from holding a shorter-lived
                    // context, and allowMainThreadQueries lets DAO calls run on the UI thread.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, dataBaseName)
                            .allowMainThreadQueries()
                            .addMigrations(Migration_1_2)
                            .build();
                }
            }
        }
    }

    public static void releaseDataBase() {
        Log.i("room","releaseDataBase: ");
        // Closes and clears only when the current domain still gives the name recorded at init.
        if (instance != null && dataBaseName.equals("weldemex_" + WeldemexApp.app.domain)) {
            instance.close();
            instance = null;
            Log.i("room",dataBaseName+" ==> closed");
        }
    }

    // The composite primary key allows one row per userId and courseId pair; Room checks the
    // migrated table against the CourseEmptyDB entity and throws on a mismatch.
    static final Migration Migration_1_2 = new Migration(1,2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `course_empty` (`userId` INTEGER NOT NULL, `courseId` INTEGER NOT NULL, PRIMARY KEY(`userId`, `courseId`))");
        }
    };
}
