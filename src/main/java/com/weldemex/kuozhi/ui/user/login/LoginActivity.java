/*
 * Login screen: on a button press it sends the typed username and password through the user
 * service, stores the returned token and user, and finishes with RESULT_OK for the caller that
 * opened it with REQUEST_LOGIN.
 */
package com.weldemex.kuozhi.ui.user.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.bean.user.UserResult;
import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.module.user.service.IUserService;
import com.weldemex.kuozhi.module.user.service.UserServiceImpl;
import com.weldemex.kuozhi.ui.base.v3.BaseActivity;
import com.weldemex.kuozhi.util.http.SimpleSubscriber;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity {
    public static final int REQUEST_LOGIN = 1;

    private final IUserService mUserService = new UserServiceImpl();

    public static void startLogin(Activity activity) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), REQUEST_LOGIN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The lambda reads both fields at click time, so each press sends what is typed at that
        // moment.
        findViewById(R.id.btn_login).setOnClickListener(v -> login(
                ((EditText) findViewById(R.id.et_username)).getText().toString(),
                ((EditText) findViewById(R.id.et_password)).getText().toString()));
    }

    private void login(String username, String password) {
        // Passing mSubscriptions ties the request to the list BaseActivity.onDestroy unsubscribes.
        mUserService.login(username, password).subscribe(new SimpleSubscriber<UserResult>(mSubscriptions, true) {
            @Override
            public void onNext(UserResult userResult) {
                // On an error onNext does not run, so nothing is saved and the screen does not
                // finish.
                mUserService.saveToken(LoginActivity.this, userResult);
                mUserService.saveUserInfo(userResult.user);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * sticky = true means registering in onCreate also delivers the most recent sticky
     * MessageEvent, if one was posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReceiveStickyMessage(MessageEvent event) {
        Log.d("LoginActivity", "" + event.getType());
    }
}
