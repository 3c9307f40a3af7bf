/*
 * Tests the course screen's catalog in three ways: a member arriving through the login flow, a
 * finished task refreshing progress, and the catalog presenter fed preloaded items. In the last, a
 * proxy view records each call's arguments.
 */
package com.weldemex.kuozhi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weldemex.kuozhi.clean.bean.CourseItemBean;
import com.weldemex.kuozhi.clean.bean.CourseTaskBean;
import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.clean.biz.service.task.TaskServiceImpl;
import com.weldemex.kuozhi.clean.module.course.CourseProjectActivity;
import com.weldemex.kuozhi.clean.module.course.task.catalog.CourseTasksGammaContract;
import com.weldemex.kuozhi.clean.module.course.task.catalog.CourseTasksGammaPresenter;
import com.weldemex.kuozhi.clean.module.main.study.LessonVideoPlayerActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CatalogTest extends AppTestCase {
    /**
     * Catalog endpoint of course 1, whose hit count tells whether the catalog was fetched.
     */
    private static final String CATALOG = "api/courses/1/item_with_lessons";

    @Test
    public void aMemberLogsInGoesBackToStudyAndOpensATaskFromTheCatalog() {
        CourseProjectActivity course = startApp(1, "student", "secret123", line -> { });
        assertTrue(describe(course).startsWith("继续学习：课前预习\n下一任务：课前预习\n学习进度：0%\n第一章 视频 | 第1节 点播 | 焊枪的握法 | 课前预习 | 外链视频"));
        assertTrue(describe(course).contains(" | 课程问卷\n第二章 直播 | 第3节 直播课 | 直播实操 | "));
        ExpandableListView catalog = course.findViewById(R.id.elv_catalog);
        // Collapsing the first section and tapping the back-to-study bar must expand it again.
        catalog.collapseGroup(0);
        course.findViewById(R.id.tv_back_study).performClick();
        assertTrue(catalog.isGroupExpanded(0));
        // Flat position 2 counts the section header as 0 and its first row as 1, so this taps the
        // second row, video task 102.
        catalog.performItemClick(null, 2, 0);
        await(() -> shadowOf(course).peekNextStartedActivity() != null);
        Intent player = next(course);
        assertEquals(LessonVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(102, ((CourseTaskBean) player.getSerializableExtra("course_task")).id);
    }

    @Test
    public void aFinishedTaskRefreshesTheCatalogAndTheProgress() {
        String token = login().token;
        CourseProjectActivity course = launch(CourseProjectActivity.class, new Intent().putExtra(CourseProjectActivity.COURSE_ID, 1));
        await(() -> describe(course).contains("学习进度：0%"));
        take(new TaskServiceImpl().finishTask(1, 101, token));
        // After the server marks task 101 finished, this non-sticky event makes the open screen
        // fetch the catalog a second time and show the new progress.
        EventBus.getDefault().post(new MessageEvent<>(4));
        await(() -> describe(course).contains("学习进度：4%"));
        assertEquals(2, (int) server.hits.get(CATALOG));
    }

    /** Preloaded items, units, a leading preparation task, the cache, and a next task outside the catalog. */
    @Test
    @SuppressWarnings("unchecked")
    public void presenterShowsPreloadedItemsAtOnceAndFindsNoNextTaskOutsideThem() {
        login();
        List<Object[]> calls = new ArrayList<>();
        // Each call on the view appends its argument array to calls, so calls.get(n)[i] is
        // argument i of call n.
        CourseTasksGammaContract.View view = (CourseTasksGammaContract.View) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CourseTasksGammaContract.View.class}, (proxy, method, args) -> calls.add(args));
        // Gson reads this unquoted JSON leniently. The first item holds a titled unit whose
        // preparation task P comes before task A; the second item, untitled, holds task B.
        List<CourseItemBean> items = new Gson().fromJson("[{isExist:1,children:[{title:unit,isExist:1,children:[{number:1,"
                + "tasks:[{id:900,mode:preparation,title:P},{id:901,title:A}]}]},{children:[{tasks:[{id:902,title:B}]}]}]}]",
                new TypeToken<List<CourseItemBean>>() { }.getType());
        new CourseTasksGammaPresenter(view, 1, true, items).subscribe();
        List<String> rows = new ArrayList<>();
        ((Map<CourseItemBean, List<CourseItemBean>>) calls.get(0)[0]).values().iterator().next().forEach(row -> rows.add(row.title));
        // Rows come out as the unit, then A ahead of P although P comes first, then B.
        assertEquals(List.of("unit", "A", "P", "B"), rows);
        await(() -> calls.size() == 4);
        // The next-task call names task 101, which none of the preloaded tasks is, together with
        // false.
        assertEquals(101, ((CourseTaskBean) calls.get(1)[0]).id);
        assertEquals(false, calls.get(1)[1]);
        assertEquals(1, calls.get(3)[0]);
        // Preloaded items are cached under the course id, and the catalog endpoint is never
        // called.
        assertTrue(app.getSharedPreferences("course_cache", 0).getString("1", "").contains("\"id\":902"));
        assertFalse(server.hits.containsKey(CATALOG));
    }
}
