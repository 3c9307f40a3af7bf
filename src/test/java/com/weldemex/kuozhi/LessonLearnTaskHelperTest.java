/*
 * Tests LessonLearnTaskHelper.toLearnTask, which loads a task from the server and opens the
 * screen, dialog or toast for its type. Each task id here selects one case on the server. A
 * logged-in user and a bare FragmentActivity host are set up first. The helpers then read what the
 * host started, which dialog fragment it added, or the latest toast.
 */
package com.weldemex.kuozhi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.weldemex.kuozhi.clean.module.course.tasks.testpaper.TestpaperIntroActivity;
import com.weldemex.kuozhi.clean.module.course.tasks.webview.WebVideoLessonFragment;
import com.weldemex.kuozhi.clean.module.main.news.NewsFragment;
import com.weldemex.kuozhi.clean.module.main.study.LessonVideoPlayerActivity;
import com.weldemex.kuozhi.clean.utils.LessonLearnTaskHelper;
import com.weldemex.kuozhi.clean.widget.FragmentPageActivity;
import com.weldemex.kuozhi.util.db.room.AppDatabase;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class LessonLearnTaskHelperTest extends AppTestCase {
    private FragmentActivity host;

    @Before
    public void openHost() {
        // Logging in first makes the user a member, as the is_member and member_state extras below
        // show.
        login();
        host = launch(FragmentActivity.class, new Intent());
    }

    /**
     * Course mode normal, for course tasks; the open-course test builds a helper with no mode.
     */
    private LessonLearnTaskHelper normal(FragmentActivity activity) {
        return new LessonLearnTaskHelper.Builder(activity).setCourseMode(LessonLearnTaskHelper.CourseMode.normal).build();
    }

    private Intent started() {
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        return next(host);
    }

    /**
     * Opens task taskId of course 1 and returns the intent the host then started.
     */
    private Intent open(int taskId) {
        normal(host).toLearnTask(1, taskId);
        return started();
    }

    private String toastOf(int taskId) {
        // Resetting first makes toast() wait for the toast this call produces instead of an older
        // one.
        ShadowToast.reset();
        normal(host).toLearnTask(1, taskId);
        return toast();
    }

    private AlertDialog dialog(String tag) {
        DialogFragment[] shown = new DialogFragment[1];
        // Polls until the fragment with the tag exists and has built its dialog; the array lets
        // the lambda hand the fragment out.
        await(() -> (shown[0] = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag)) != null && shown[0].getDialog() != null);
        return (AlertDialog) shown[0].getDialog();
    }

    @Test
    public void videoPlaysInThePlayerOrTheWebPageOrIsNotSupported() {
        // Task 102 opens the native player, 103 and 104 open web pages, 106 only toasts, and 105
        // shows its web link in a dialog.
        Intent player = open(102);
        assertTrue(player.getBooleanExtra("is_member", false));
        LessonVideoPlayerActivity playing = launch(LessonVideoPlayerActivity.class, player);
        // The player's first content child is the VideoView playing the server's media file.
        assertEquals(server.url + "/media/102.mp4", shadowOf((VideoView) ((ViewGroup) playing.findViewById(android.R.id.content)).getChildAt(0)).getVideoURIString());
        assertEquals("焊枪的握法", playing.getTitle());
        FragmentPageActivity web = launch(FragmentPageActivity.class, open(103));
        assertEquals(server.url + "/embed/103", shadowOf((WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
        assertEquals(WebVideoLessonFragment.class.getName(), open(104).getStringExtra(FragmentPageActivity.FRAGMENT));
        assertEquals("视频正在转码", toastOf(106));
        normal(host).toLearnTask(1, 105);
        assertTrue(shadowOf(dialog("ESAlertDialog")).getMessage().toString().endsWith("/course/1/task/105"));
    }

    @Test
    public void anUnsupportedTaskOffersItsLinkOrToasts() {
        normal(host).toLearnTask(1, 209);
        // Confirming copies the task's link to the clipboard and toasts.
        dialog("ESAlertDialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("复制成功", toast());
        assertEquals(server.url + "/course/1/task/209",
                ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertEquals(app.getString(R.string.task_not_support), toastOf(210));
    }

    @Test
    public void audioOpensWithTheTimeLeft() {
        assertEquals(120, open(201).getIntExtra("remainTime", 0));
    }

    @Test
    public void textRunsTheLessonPluginForResult() {
        normal(host).toLearnTask(1, 202);
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        // The lesson is started for a result with request code 9, naming LessonActivity by class
        // name.
        ShadowActivity.IntentForResult lesson = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(9, lesson.requestCode);
        assertEquals("com.weldemex.kuozhi.v3.ui.LessonActivity", lesson.intent.getComponent().getClassName());
        assertTrue(lesson.intent.getBooleanExtra("member_state", false));
    }

    @Test
    public void pptHandsOnTheSavedPagesOnly() {
        // Without a saved page list for task 204 no ppt_urls extra is sent. Once a
        // MediaDownloadUrlDB row holds the JSON list, its pages are passed on in order.
        assertNull(open(204).getStringArrayListExtra("ppt_urls"));
        AppDatabase.getInstance().getOpenHelper().getWritableDatabase().execSQL("INSERT INTO MediaDownloadUrlDB VALUES (204, '[\"p1\",\"p2\"]')");
        Intent ppt = open(204);
        assertEquals(Arrays.asList("p1", "p2"), ppt.getStringArrayListExtra("ppt_urls"));
        assertEquals("焊缝图解", ppt.getSerializableExtra("task_title"));
    }

    @Test
    public void testsDiscussionsHomeworkAndExercisesOpenTheirRegisteredScreens() {
        // Tasks 205 to 208 map in this order to the test paper, discussion, homework and exercise
        // screens; resolveActivity checks that each one is declared in the manifest.
        List<String> screens = List.of("tasks.testpaper.TestpaperIntroActivity", "QA.course.TaskCourseQAActivity",
                "module.homework.HomeworkSummaryActivity", "module.exercise.ExerciseSummaryActivity");
        for (int i = 0; i < screens.size(); i++) {
            Intent screen = open(205 + i);
            assertTrue(screen.getComponent().getClassName().endsWith(screens.get(i)));
            assertNotNull(app.getPackageManager().resolveActivity(screen, 0));
        }
        assertEquals("期中测验", launch(TestpaperIntroActivity.class, open(205)).getTitle());
    }

    @Test
    public void liveOpensItsRoomOnceTheTicketIsFilledUnlessEnded() {
        // Ended live task 302 only toasts, 301 opens a VIEW intent with a filled ticket and
        // records a footprint, and 303 is unsupported.
        assertEquals("直播已结束", toastOf(302));
        Intent room = open(301);
        assertEquals(Intent.ACTION_VIEW, room.getAction());
        assertTrue(room.getDataString().startsWith(server.url + "/live/301?ticket="));
        await(() -> server.hits.containsKey("mapi_v2/me/footprints"));
        assertEquals(app.getString(R.string.live_task_unsupport), toastOf(303));
    }

    @Test
    public void replaysLaunchDirectlyOrFromTheListOrToastTheError() {
        assertEquals(server.url + "/replay/304/0", open(304).getDataString());
        // Task 305 lists its replays in a dialog, and picking index 1 opens that replay.
        normal(host).toLearnTask(1, 305);
        AlertDialog list = dialog("ReplayListFragment");
        assertEquals(Arrays.asList("上半场", "回放录像2"), Arrays.asList(shadowOf(list).getItems()));
        shadowOf(list).clickOnItem(1);
        assertEquals(server.url + "/replay/305/1", next(host).getDataString());
        assertEquals("回放尚未生成", toastOf(306));
        assertEquals(LessonVideoPlayerActivity.class.getName(), open(307).getComponent().getClassName());
    }

    @Test
    public void anOpenCourseOpensItsLessonWithOneRequestOrToastsRetry() {
        // With no course mode, course 2 opens through the open-course request alone: only the
        // token and open-course endpoints are hit. Id 9 fails with the retry toast.
        new LessonLearnTaskHelper.Builder(host).build().toLearnTask(2, 0);
        Intent player = started();
        assertEquals(LessonVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertFalse(player.getBooleanExtra("is_member", true));
        assertEquals(Set.of("api/tokens", "api/open_courses/2"), server.hits.keySet());
        new LessonLearnTaskHelper.Builder(host).build().toLearnTask(9, 0);
        assertEquals("数据请求失败，请重试～", toast());
    }

    @Test
    public void confirmingANotSupportedTaskFinishesIt() {
        LessonLearnTaskHelper helper = normal(host);
        helper.toLearnTask(1, 210);
        toast();
        // This subscriber logs each event type, so its first log line shows which event confirming
        // posted.
        EventBus.getDefault().register(new NewsFragment());
        helper.showNotSupportTaskDialog(R.string.task_not_support);
        dialog("ESAlertDialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the finish dialog; the posted event is type 4, and the server's progress for
        // course 1 becomes 4.
        dialog("mTaskFinishDialog");
        assertEquals("4", ShadowLog.getLogsForTag("NewsFragment").get(0).msg);
        assertEquals(4, take(userService.getMyCourseLearningProgress(1, app.token)).progress);
    }

    @Test
    public void loadingShowsUntilTheTaskOpensAndEndsWithTheActivity() {
        normal(host).toLearnTask(1, 202);
        // Commits pending fragment transactions so the LoadingDialog added by toLearnTask can be
        // found, and later seen removed.
        host.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("LoadingDialog"));
        await(() -> next(host) != null);
        host.getSupportFragmentManager().executePendingTransactions();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("LoadingDialog"));
        assertEquals("数据请求失败，请重试～", toastOf(999));

        // A second host is destroyed once the live ticket request has gone out. Waiting 1.5 s with
        // the looper idling shows that nothing is started for the destroyed screen.
        ActivityController<FragmentActivity> closing = Robolectric.buildActivity(FragmentActivity.class).setup();
        normal(closing.get()).toLearnTask(1, 301);
        await(() -> server.hits.keySet().stream().anyMatch(path -> path.matches("api/lessons/301/live_tickets/.+")));
        closing.destroy();
        long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(closing.get()).peekNextStartedActivity());
    }
}
