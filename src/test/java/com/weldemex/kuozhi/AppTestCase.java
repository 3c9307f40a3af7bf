package com.weldemex.kuozhi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.weldemex.kuozhi.bean.user.UserResult;
import com.weldemex.kuozhi.module.user.service.UserServiceImpl;
import com.weldemex.kuozhi.ui.app.WeldemexApp;
import com.weldemex.kuozhi.util.db.room.AppDatabase;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import retrofit2.HttpException;
import rx.Observable;
import school.SchoolServer;

/** Each test gets its own stand-in school server, which the school setting points at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected SchoolServer server;
    protected WeldemexApp app;
    protected final UserServiceImpl userService = new UserServiceImpl();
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
        EventBus.getDefault().removeAllStickyEvents();
        server.stop();
    }

    /** Runs the main looper until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first item of a call, as the app's main thread gets it. */
    @SuppressWarnings("unchecked")
    public static <T> T take(Observable<T> observable) {
        return (T) result(observable);
    }

    /** The HTTP status of a failed call. */
    public static int code(Observable<?> observable) {
        return ((HttpException) result(observable)).code();
    }

    private static Object result(Observable<?> observable) {
        Object[] box = new Object[1];
        observable.first().subscribe(value -> box[0] = value == null ? "null" : value, error -> box[0] = error);
        await(() -> box[0] != null);
        return box[0];
    }

    public static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    protected UserResult login() {
        UserResult result = take(userService.login("student", "secret123"));
        userService.saveToken(app, result);
        userService.saveUserInfo(result.user);
        return result;
    }

    protected <A extends Activity> A launch(Class<A> type, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    /** The next screen that an activity started. */
    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** utilcodex shows its toasts with a view of its own. */
    protected static String toast() {
        await(() -> ShadowToast.getLatestToast() != null);
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }
}
