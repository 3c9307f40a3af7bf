/*
 * Static helpers for the current user. Login checks treat a non-empty app token as logged in, and
 * the user id comes from ApiTokenUtils.getUserInfo. upStudyHistory reports a learning footprint
 * for a task to the user service, then posts a sticky event so screens can react.
 */
package com.weldemex.kuozhi.module.user.dao.helper;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.weldemex.kuozhi.bean.app.http.ErrorResult;
import com.weldemex.kuozhi.bean.user.FootPrintRes;
import com.weldemex.kuozhi.bean.user.User;
import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.module.user.service.UserServiceImpl;
import com.weldemex.kuozhi.ui.app.WeldemexApp;
import com.weldemex.kuozhi.ui.user.login.LoginActivity;
import com.weldemex.kuozhi.util.http.SimpleSubscriber;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户 Helper 类
 */
public class UserHelper {

    /**
     * 使用[WeldemexApp.app.token]来判断登录。
     *
     * @see WeldemexApp#token
     */
    public static boolean isLogin() {
        // TextUtils.isEmpty treats both null and "" as empty, so either counts as logged out.
        return !TextUtils.isEmpty(WeldemexApp.app.token);
    }

    /**
     * 使用[WeldemexApp.app.token]来判断登录，未登录时跳转登录页。
     *
     * @see WeldemexApp#token
     */
    public static boolean isLoginOrTarget(Activity activity) {
        if (!TextUtils.isEmpty(WeldemexApp.app.token)) {
            return true;
        }
        // Side effect before returning false: the login screen is opened from the given activity,
        // and the caller should stop its own action.
        LoginActivity.startLogin(activity);
        return false;
    }


    /**
     * 获取当前用户 id，无用户信息时返回 0
     */
    public static int getUserId() {
        User user = ApiTokenUtils.getUserInfo();
        if (user != null) {
            return user.id;
        }
        // Zero is the reserved "no user" id, so callers cannot tell it apart from a real id of 0.
        return 0;
    }

    public static void upStudyHistory(int taskId) {
        // Zero or negative ids return early, and no request is made.
        if (taskId <= 0) {
            return;
        }

        new UserServiceImpl().upStudyHistory("task", taskId, "learn")
                .subscribe(new SimpleSubscriber<FootPrintRes>() {
                    @Override
                    public void onNext(FootPrintRes resultRes) {
                        Log.d("upStudyHistory", "resultRes: " + resultRes.targetId);
                        // Sticky posting keeps this event for subscribers that register after the
                        // upload finishes.
                        EventBus.getDefault().postSticky(new MessageEvent<>(49));
                    }

                    @Override
                    public void onError(ErrorResult.Error error) {
                        // Errors get only the base subscriber's handling, and no event is posted.
                        super.onError(error);
                    }
                });
    }

}
