package com.weldemex.kuozhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.clean.module.main.news.NewsFragment;
import com.weldemex.kuozhi.ui.user.login.LoginActivity;
import com.weldemex.kuozhi.util.db.room.AppDatabase;
import com.weldemex.kuozhi.v3.ui.DefaultPageActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AppStartTest extends AppTestCase {

    @Test
    public void appStartsWithItsDatabaseAndIndexedBusAndSendsAGuestToLogin() {
        assertNotNull(AppDatabase.getInstance());
        assertTrue(EventBus.getDefault().toString().contains("indexCount=1"));
        NewsFragment news = new NewsFragment();
        EventBus.getDefault().register(news);
        EventBus.getDefault().post(new MessageEvent<>(7));
        EventBus.getDefault().unregister(news);
        assertEquals("onRefreshMessage: 7", ShadowLog.getLogsForTag("NewsFragment").get(0).msg);

        DefaultPageActivity page = launch(DefaultPageActivity.class, new Intent());
        assertEquals(LoginActivity.class.getName(), next(page).getComponent().getClassName());
    }
}
