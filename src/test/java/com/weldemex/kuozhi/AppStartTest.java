/*
 * Checks the app's start-up wiring against the per-test school server: the Room database and its
 * migration, the EventBus with its subscriber index, the guest-to-login redirect, sticky event
 * delivery, and the sign-out that follows a refused token. Each test uses AppTestCase for login,
 * launching and polling. The server's hit counts tell which requests were made.
 */
package com.weldemex.kuozhi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weldemex.kuozhi.clean.bean.CourseTaskBean;
import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.clean.module.course.CourseProjectActivity;
import com.weldemex.kuozhi.clean.module.course.tasks.testpaper.TestpaperIntroActivity;
import com.weldemex.kuozhi.clean.module.main.news.NewsFragment;
import com.weldemex.kuozhi.module.user.dao.helper.UserHelper;
import com.weldemex.kuozhi.ui.user.login.LoginActivity;
import com.weldemex.kuozhi.util.db.room.AppDatabase;
import com.weldemex.kuozhi.v3.ui.DefaultPageActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.FileReader;

public class AppStartTest extends AppTestCase {
    private static final String LOGIN = LoginActivity.class.getName();

    /**
     * True once any log line under the tag equals the message exactly; the tests look for an
     * event's type logged as text, such as "8".
     */
    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    /** An indexed handler of the main thread gets an event that another thread posts. */
    @Test
    public void appStartsWithItsDatabaseAndIndexedBusAndSendsAGuestToLogin() throws Exception {
        AppDatabase.getInstance();
        // EventBus's toString reports how many subscriber indexes the default bus was built with,
        // so one means an index is installed.
        assertTrue(EventBus.getDefault().toString().contains("indexCount=1"));
        NewsFragment news = new NewsFragment();
        EventBus.getDefault().register(news);
        // Posting from another thread queues a main-thread handler on the main looper, so nothing
        // is logged until the looper is idled below.
        Thread poster = new Thread(() -> EventBus.getDefault().post(new MessageEvent<>(8)));
        poster.start();
        poster.join();
        assertFalse(logged("NewsFragment", "8"));
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(news);
        assertTrue(logged("NewsFragment", "8"));
        // A guest launching the entry screen is sent on to LoginActivity.
        assertEquals(LOGIN, next(launch(DefaultPageActivity.class, new Intent())).getComponent().getClassName());
    }

    @Test
    public void stickyEventsReachOnlyTheStickyHandlers() {
        login();
        Intent guestOfCourse3 = new Intent().putExtra(CourseProjectActivity.COURSE_ID, 3);
        // This sticky event is pending when the course 3 screen opens, yet the single catalog hit
        // below shows it starts no second load.
        EventBus.getDefault().postSticky(new MessageEvent<>(4));
        // The two leading newlines come from the empty next-task and progress texts, with the back
        // bar hidden.
        assertEquals("\n\n第一节 防护 | 护目镜 | 手套\n第二节 急救 | 急救预习\n", describe(launch(CourseProjectActivity.class, guestOfCourse3)));
        assertEquals(1, (int) server.hits.get("api/courses/3/item_with_lessons"));
        EventBus.getDefault().postSticky(new MessageEvent<>(49));
        launch(CourseProjectActivity.class, new Intent().putExtra(CourseProjectActivity.COURSE_ID, 1));
        // Polls until course 1's progress has been requested twice while sticky event 49 is
        // pending; course 3 is never asked for progress.
        await(() -> server.hits.getOrDefault("mapi_v2/courses/1/progress", 0) == 2);
        describe(launch(CourseProjectActivity.class, guestOfCourse3));
        assertFalse(server.hits.containsKey("mapi_v2/courses/3/progress"));
    }

    @Test
    public void aTokenTheServerRefusesSendsTheUserToLoginAgain() {
        login();
        Activity screen = launch(TestpaperIntroActivity.class, new Intent().putExtra("course_task", new CourseTaskBean()));
        // Signing out leaves the app holding a token the server no longer accepts.
        take(userService.logout());
        // The study-history call is the request that meets the refused token; the app must then
        // drop its token and send the open screen to login.
        UserHelper.upStudyHistory(102);
        await(() -> app.token == null);
        assertNull(userService.getToken(app));
        assertEquals(LOGIN, next(screen).getComponent().getClassName());
    }

    @Test
    public void userHelperFollowsTheTokenAndRecordsStudy() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(UserHelper.isLoginOrTarget(host));
        assertEquals(LOGIN, next(host).getComponent().getClassName());
        assertEquals(0, UserHelper.getUserId());
        login();
        assertTrue(UserHelper.isLogin() && UserHelper.isLoginOrTarget(host));
        assertNull(next(host));
        assertEquals(1, UserHelper.getUserId());
        // Of these two calls only one reaches the footprints endpoint, as the count of 1 below
        // shows, and recording study leaves sticky event 49.
        UserHelper.upStudyHistory(0);
        UserHelper.upStudyHistory(102);
        await(() -> EventBus.getDefault().getStickyEvent(MessageEvent.class) != null);
        assertEquals(49, EventBus.getDefault().getStickyEvent(MessageEvent.class).getType());
        assertEquals(1, (int) server.hits.get("mapi_v2/me/footprints"));
    }

    @Test
    public void theDatabaseOpensOncePerDomainAndMigratesAVersion1File() throws Exception {
        AppDatabase opened = AppDatabase.getInstance();
        AppDatabase.init(app);
        assertSame(opened, AppDatabase.getInstance());
        String domain = app.domain;
        app.domain = "other.school";
        // Releasing while the domain setting names another school leaves the database open.
        // Releasing under its own domain closes it, after which getInstance throws until init runs
        // again.
        AppDatabase.releaseDataBase();
        assertSame(opened, AppDatabase.getInstance());
        app.domain = domain;
        AppDatabase.releaseDataBase();
        assertThrows(IllegalStateException.class, AppDatabase::getInstance);

        // Builds a version-1 file where the app looks for this domain's database. It holds each
        // table from Room's exported version-2 schema except course_empty, with the ${TABLE_NAME}
        // placeholder in each create statement filled in.
        SQLiteDatabase version1 = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("weldemex_" + domain), null);
        JsonObject schema = new Gson().fromJson(new FileReader("target/schemas/com.weldemex.kuozhi.util.db.room.AppDatabase/2.json"), JsonObject.class);
        for (JsonElement entity : schema.getAsJsonObject("database").getAsJsonArray("entities")) {
            String table = entity.getAsJsonObject().get("tableName").getAsString();
            if (!table.equals("course_empty")) {
                version1.execSQL(entity.getAsJsonObject().get("createSql").getAsString().replace("${TABLE_NAME}", table));
            }
        }
        version1.setVersion(1);
        version1.close();
        // Opening it again must migrate the file to version 2 and create course_empty with userId
        // and courseId columns.
        AppDatabase.init(app);
        assertEquals(2, AppDatabase.getInstance().getOpenHelper().getWritableDatabase().getVersion());
        AppDatabase.getInstance().query("SELECT userId, courseId FROM course_empty", null).close();
    }
}
