/*
 * Keeps process-wide state in one static instance: the saved token and the current school's host
 * and domain, which static helpers read through app.
 */
package com.weldemex.kuozhi.ui.app;

import android.app.Application;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;
import com.weldemex.kuozhi.ESEventBusIndex;
import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.module.user.service.UserServiceImpl;
import com.weldemex.kuozhi.util.db.room.AppDatabase;

import org.greenrobot.eventbus.EventBus;

public class WeldemexApp extends Application {
    public static WeldemexApp app;
    /** The default bus outlives an Application created again in the same process. */
    private static boolean sEventBusInstalled;

    public String token;
    public String host;
    public String domain;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        loadSchool();
        token = new UserServiceImpl().getToken(this);
        Utils.init(this);
        AppDatabase.init(this);
        // installDefaultEventBus fails if a default bus already exists, so the flag keeps a second
        // onCreate from installing again.
        if (!sEventBusInstalled) {
            EventBus.builder().addIndex(new ESEventBusIndex()).installDefaultEventBus();
            sEventBusInstalled = true;
        }
    }

    public SharedPreferences getSchoolSetting() {
        return getSharedPreferences("school", MODE_PRIVATE);
    }

    /** Points the app at another school; the old domain's database closes before the new one opens. */
    public void setSchool(String schoolHost, int apiVersion) {
        // apply writes to disk in the background but updates the in-memory values at once, so
        // loadSchool below already sees the new host.
        getSchoolSetting().edit().putString("host", schoolHost).putInt("apiVersion", apiVersion).apply();
        AppDatabase.releaseDataBase();
        loadSchool();
        AppDatabase.init(this);
    }

    private void loadSchool() {
        host = getSchoolSetting().getString("host", getString(R.string.school_host));
        domain = host.replaceFirst("^\\w+://", "");
    }
}
