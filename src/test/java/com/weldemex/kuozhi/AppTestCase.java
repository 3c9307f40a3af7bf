/*
 * Robolectric base for the app's tests. Before each test it starts a fresh school server and
 * points the app at its URL. After each test it destroys every screen it launched, releases the
 * database, clears sticky events and stops the server. The helpers launch screens, read the
 * intents those screens start, and poll with await, which idles the main looper so that posted
 * work and Rx results arrive.
 */
package com.weldemex.kuozhi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.weldemex.kuozhi.bean.user.UserResult;
import com.weldemex.kuozhi.clean.module.course.CourseProjectActivity;
import com.weldemex.kuozhi.module.user.service.UserServiceImpl;
import com.weldemex.kuozhi.ui.app.WeldemexApp;
import com.weldemex.kuozhi.ui.user.login.LoginActivity;
import com.weldemex.kuozhi.util.db.room.AppDatabase;
import com.weldemex.kuozhi.v3.ui.DefaultPageActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import retrofit2.HttpException;
import rx.Observable;
import school.SchoolServer;

/** Each test gets its own stand-in school server, which the school setting points at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected SchoolServer server;
    protected WeldemexApp app;
    protected final UserServiceImpl userService = new UserServiceImpl();
    /**
     * Controllers from launch, kept so stopSchool can destroy each screen.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();

    @Before
    public void startSchool() throws Exception {
        server = new SchoolServer();
        app = WeldemexApp.app;
        app.setSchool(server.url, 6);
    }

    @After
    public void stopSchool() {
        activities.forEach(ActivityController::destroy);
        AppDatabase.releaseDataBase();
        // EventBus.getDefault() is shared by every test in the process, so a leftover sticky event
        // would reach the next test's sticky handlers.
        EventBus.getDefault().removeAllStickyEvents();
        server.stop();
    }

    /**
     * The condition is checked before the deadline, so a condition already true never fails.
     * Otherwise each round idles the main looper and parks 5 ms, and the wait fails with "timed
     * out" after 10 s.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(5_000_000);
        }
    }

    /** The first item of a call, as the app's main thread gets it. */
    @SuppressWarnings("unchecked")
    public static <T> T take(Observable<T> observable) {
        return (T) result(observable);
    }

    public static int code(Observable<?> observable) {
        return ((HttpException) result(observable)).code();
    }

    /**
     * Takes only the first item and fills a one-slot box from the callback. A null item is stored
     * as the string "null" and an error as the Throwable itself, so the await can tell that
     * something arrived; take casts that value, and code reads the HTTP status from an error.
     */
    private static Object result(Observable<?> observable) {
        Object[] box = new Object[1];
        observable.first().subscribe(value -> box[0] = value == null ? "null" : value, error -> box[0] = error);
        await(() -> box[0] != null);
        return box[0];
    }

    protected UserResult login() {
        // Stores the token, then the user info, so the rest of the test runs as a logged-in user.
        UserResult result = take(userService.login("student", "secret123"));
        userService.saveToken(app, result);
        userService.saveUserInfo(result.user);
        return result;
    }

    /** The app from its launcher as a user starts it: the login screen, then the course's catalog. */
    protected CourseProjectActivity startApp(int courseId, String user, String password, Consumer<String> show) {
        DefaultPageActivity page = launch(DefaultPageActivity.class, new Intent().putExtra(CourseProjectActivity.COURSE_ID, courseId));
        // Robolectric only records started intents, so the guest's redirect to LoginActivity is
        // popped here and launched by hand.
        Intent toLogin = next(page);
        LoginActivity login = launch(LoginActivity.class, toLogin);
        show.accept("DefaultPageActivity opens " + toLogin.getComponent().getShortClassName() + ": "
                + ((EditText) login.findViewById(R.id.et_username)).getHint() + ", " + ((EditText) login.findViewById(R.id.et_password)).getHint());
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        await(login::isFinishing);
        // Robolectric hands no result between screens, so the login screen's result code is passed
        // back to the page, which then starts the course screen.
        shadowOf(page).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        CourseProjectActivity course = launch(CourseProjectActivity.class, next(page));
        // Ready once the catalog fragment exists and, for a joined course, the progress text with
        // its percent sign is shown.
        await(() -> {
            Fragment catalog = course.getSupportFragmentManager().findFragmentById(R.id.fl_container);
            return catalog != null && (!catalog.requireArguments().getBoolean("isJoin") || describe(course).contains("%"));
        });
        show.accept("CourseProjectActivity for course " + courseId + ":\n" + describe(course));
        return course;
    }

    /** What a course's screen shows: the back-to-study bar, the next task, the progress, the catalog. */
    @SuppressWarnings("rawtypes")
    protected static String describe(Activity course) {
        ExpandableListView catalog = course.findViewById(R.id.elv_catalog);
        await(() -> catalog != null && catalog.getExpandableListAdapter() != null);
        TextView back = course.findViewById(R.id.tv_back_study);
        // The back bar's text and a newline appear only when the bar is shown; next task and
        // progress follow, each ending in a newline, then one line per section. With a hidden bar
        // and empty texts the result starts with "\n\n", and a section S with rows a and b reads
        // "S | a | b".
        StringBuilder out = new StringBuilder(back.isShown() ? back.getText() + "\n" : "")
                .append(((TextView) course.findViewById(R.id.tv_next_task)).getText()).append('\n')
                .append(((TextView) course.findViewById(R.id.tv_progress)).getText()).append('\n');
        ExpandableListAdapter adapter = catalog.getExpandableListAdapter();
        for (int section = 0; section < adapter.getGroupCount(); section++) {
            out.append(((Map) adapter.getGroup(section)).get("title"));
            for (int row = 0; row < adapter.getChildrenCount(section); row++) {
                out.append(" | ").append(((Map) adapter.getChild(section, row)).get("title"));
            }
            out.append('\n');
        }
        return out.toString();
    }

    protected <A extends Activity> A launch(Class<A> type, Intent intent) {
        // setup takes the screen through create, start and resume before it is returned.
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    protected static Intent next(Activity activity) {
        // Pops the earliest intent the screen started, or null; peekNextStartedActivity reads it
        // without removing it.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** utilcodex shows its toasts with a view of its own. */
    protected static String toast() {
        // Waits for any toast, so callers reset ShadowToast first to wait for a new one.
        await(() -> ShadowToast.getLatestToast() != null);
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }
}
