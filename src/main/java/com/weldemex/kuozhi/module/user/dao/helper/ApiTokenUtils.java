/*
 * Reads the logged-in user back from the private "token" preferences, where it is kept as JSON
 * under the userInfo key.
 */
package com.weldemex.kuozhi.module.user.dao.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.weldemex.kuozhi.bean.user.User;
import com.weldemex.kuozhi.ui.app.WeldemexApp;

public class ApiTokenUtils {
    public static final String USER_INFO = "userInfo";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("token", Context.MODE_PRIVATE);
    }

    public static User getUserInfo() {
        // With no saved entry getString yields null and Gson returns null, so callers must handle
        // a missing user.
        return new Gson().fromJson(getSharedPreferences(WeldemexApp.app).getString(USER_INFO, null), User.class);
    }
}
