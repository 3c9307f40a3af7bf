/*
 * Implements the user contract with two kinds of work. Network calls build a UserAPI client from
 * the HttpUtils singleton with a token header, using either the caller's token or the app's
 * current token read at call time, and compose each Observable with RxUtils.switch2Main. Local
 * calls read and write the login token, user JSON and settings in the preferences from
 * ApiTokenUtils, and hand user records to a UserDataBaseImpl. saveToken and removeToken keep the
 * preference copy and WeldemexApp.app.token in step.
 */
package com.weldemex.kuozhi.module.user.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.weldemex.kuozhi.bean.app.DiscoverItemRes;
import com.weldemex.kuozhi.bean.user.AccountDestroyInfo;
import com.weldemex.kuozhi.bean.user.DragCaptcha;
import com.weldemex.kuozhi.bean.user.FindPasswordSmsCodeBean;
import com.weldemex.kuozhi.bean.user.FootPrintRes;
import com.weldemex.kuozhi.bean.user.MsgCode;
import com.weldemex.kuozhi.bean.user.Session;
import com.weldemex.kuozhi.bean.user.User;
import com.weldemex.kuozhi.bean.user.UserResult;
import com.weldemex.kuozhi.clean.bean.CourseLearningProgress;
import com.weldemex.kuozhi.clean.bean.CourseMember;
import com.weldemex.kuozhi.clean.bean.FollowerNotificationBean;
import com.weldemex.kuozhi.clean.bean.FollowerNotificationBean_v3;
import com.weldemex.kuozhi.clean.bean.SearchFriendResultBean;
import com.weldemex.kuozhi.clean.biz.dao.common.CommonDaoImpl;
import com.weldemex.kuozhi.module.user.dao.api.UserAPI;
import com.weldemex.kuozhi.module.user.dao.database.IUserDataBase;
import com.weldemex.kuozhi.module.user.dao.database.UserDataBaseImpl;
import com.weldemex.kuozhi.module.user.dao.helper.ApiTokenUtils;
import com.weldemex.kuozhi.ui.app.WeldemexApp;
import com.weldemex.kuozhi.util.RxUtils;
import com.weldemex.kuozhi.util.http.HttpUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import rx.Observable;

public class UserDaoImpl implements IUserDao {
    /**
     * Created with each instance and used only by saveUser and clearUser.
     */
    private final IUserDataBase mUserDataBase = new UserDataBaseImpl();

    /**
     * A new client is requested on each call, so each call carries the token given at that moment.
     */
    private static UserAPI api(String token) {
        return HttpUtils.getInstance().addTokenHeader(token).createApi(UserAPI.class);
    }

    /** Calls that take no token send the app's own. */
    private static UserAPI api() {
        // The field is read on every call, so after saveToken the new token is sent, and after
        // removeToken null is passed.
        return api(WeldemexApp.app.token);
    }

    /**
     * Every network method wraps its Observable here, so all results go through the same
     * RxUtils.switch2Main transformer.
     */
    private static <T> Observable<T> main(Observable<T> observable) {
        return observable.compose(RxUtils.switch2Main());
    }

    /**
     * Settings and user info use the application context, while the token methods use the context
     * they are given; both go through ApiTokenUtils.getSharedPreferences.
     */
    private static SharedPreferences prefs() {
        return ApiTokenUtils.getSharedPreferences(WeldemexApp.app);
    }

    @Override
    public Observable<MsgCode> sendSms(String mobile) {
        return main(api().sendSms(mobile));
    }

    @Override
    public Observable<FindPasswordSmsCodeBean> sendSms(Map<String, String> data, String smsType) {
        return main(api().sendSms(data, smsType));
    }

    @Override
    public Observable<JsonObject> requestSms(String smsType, String to, String captchaTicket, String randoStr) {
        return main(api().requestSms(smsType, to, captchaTicket));
    }

    @Override
    public Observable<JsonObject> requestRegisterSms(String mobile, String ticket, String smsType) {
        // Uses the same endpoint as requestSms, with the arguments reordered to type, mobile,
        // ticket.
        return main(api().requestSms(smsType, mobile, ticket));
    }

    @Override
    public Observable<JsonObject> requestResetPasswordSms(String mobile, String ticket) {
        // The fixed SMS type "forget_password" marks this request as one for a password-reset
        // code.
        return main(api().requestSms("forget_password", mobile, ticket));
    }

    @Override
    public Observable<DragCaptcha> getDragCaptcha(String scene) {
        return main(api().getDragCaptcha(scene));
    }

    @Override
    public Observable<JsonObject> validateDragCaptcha(String ticket) {
        return main(api().validateDragCaptcha(ticket));
    }

    @Override
    public Observable<UserResult> register(Map<String, String> data) {
        return main(api().register(data));
    }

    @Override
    public Observable<User> register(String nickname, String to, String sms, String password) {
        return main(api().register(nickname, to, sms, password));
    }

    @Override
    public Observable<UserResult> login(String address) {
        return main(api().login(address));
    }

    @Override
    public Observable<UserResult> login(Map<String, String> data) {
        return main(api().login(data));
    }

    @Override
    public Observable<UserResult> login(String username, String encryptedPassword) {
        return main(api().login(username, encryptedPassword));
    }

    @Override
    public Observable<UserResult> login_v3(String basicAuth, String client) {
        // Built with null in place of the app token; the credentials travel in basicAuth.
        return main(api(null).login_v3(basicAuth, client));
    }

    @Override
    public Observable<UserResult> loginWithThirdParty(Map<String, String> data) {
        return main(api().loginWithThirdParty(data));
    }

    @Override
    public Observable<UserResult> quickLogin(String to, String sms, String ticket, String eventIndex, String smsType) {
        return main(api().quickLogin(to, sms, ticket, eventIndex, smsType));
    }

    @Override
    public Observable<UserResult> loginWithToken(int version, String token) {
        // The given token is sent in place of the app token, and version passes through unchanged.
        return main(api(token).loginWithToken(version));
    }

    @Override
    public Observable<UserResult> loginWithToken_v3(String host, String token, String type, String client) {
        // Builds an absolute URL: host H becomes H/api/tokens.
        return main(api(token).loginWithToken_v3(host + "/api/tokens", type, client));
    }

    @Override
    public Observable<User> getMyInfo(String token) {
        // getMyInfo and getLoginUser both use the given token, so callers can query with a token
        // before saveToken stores it.
        return main(api(token).getMyInfo());
    }

    @Override
    public Observable<User> getLoginUser(String token) {
        return main(api(token).getLoginUser());
    }

    @Override
    public Observable<JsonObject> logout_v3(String token) {
        // Uses the caller's token, while logout below uses the app token; neither clears the
        // stored token, which is removeToken's job.
        return main(api(token).logout_v3());
    }

    @Override
    public Observable<Boolean> logout() {
        return main(api().logout());
    }

    @Override
    public Observable<Boolean> changePassword(Map<String, String> data, String token) {
        // The caller's token, not the app token, authorizes the change.
        return main(api(token).changePassword(data));
    }

    @Override
    public Observable<User> resetPasswordBySMS(String mobile, String password, String smsCode, String captchaToken) {
        return main(api().resetPasswordBySMS(mobile, password, smsCode));
    }

    @Override
    public Observable<User> resetPasswordByMail(String email, String password) {
        return main(api().resetPasswordByMail(email));
    }

    @Override
    public Observable<JsonObject> settingPayPassword(String loginPassword, String password, String surePassword, String token) {
        // All three password strings go to the server as given; no comparison of password and
        // surePassword happens here.
        return main(api(token).settingPayPassword(loginPassword, password, surePassword));
    }

    @Override
    public Observable<JsonObject> updatePayPassword(String oldPassword, String password, String surePassword, String token) {
        return main(api(token).updatePayPassword(oldPassword, password, surePassword));
    }

    @Override
    public Observable<JsonObject> bindEmails(Map<String, String> data) {
        // bindEmails, the account-destroy calls, user lookups by id, course member, coupons and
        // study history all send the app token.
        return main(api().bindEmails(data));
    }

    @Override
    public Observable<AccountDestroyInfo> getUserAccountDestroyInfo() {
        return main(api().getUserAccountDestroyInfo());
    }

    @Override
    public Observable<JsonObject> accountPasswordValidate(String password) {
        return main(api().accountPasswordValidate(password));
    }

    @Override
    public Observable<JsonObject> applyAccountDestroy(String password) {
        return main(api().applyAccountDestroy(password));
    }

    @Override
    public Observable<JsonObject> cancelAccountDestroy() {
        return main(api().cancelAccountDestroy());
    }

    @Override
    public Observable<JsonObject> follow_v3(String token, int id) {
        // follow_v3 and follow both use the caller's token; follow also forwards the data map.
        return main(api(token).follow_v3(id));
    }

    @Override
    public Observable<JsonObject> follow(int id, Map<String, String> data, String token) {
        return main(api(token).follow(id, data));
    }

    @Override
    public Observable<List<User>> searchUsers_v3(String token, String keywords) {
        // Search and friendship calls take an explicit token, so they work with whichever session
        // the caller holds.
        return main(api(token).searchUsers_v3(keywords));
    }

    @Override
    public Observable<SearchFriendResultBean> searchUsers(String keywords, String token) {
        return main(api(token).searchUsers(keywords));
    }

    @Override
    public Observable<String[]> getFriendships_v3(String token, List<String> userIds) {
        return main(api(token).getFriendships_v3(userIds));
    }

    @Override
    public Observable<String[]> getFriendships(int id, String userIds, String token) {
        return main(api(token).getFriendships(userIds));
    }

    @Override
    public Observable<FollowerNotificationBean_v3> getNotifications_v3(String token, String type, int start, int limit) {
        // type, start and limit pass through unchanged to the server query.
        return main(api(token).getNotifications_v3(type, start, limit));
    }

    @Override
    public Observable<FollowerNotificationBean> getNotifications(String type, int start, int limit, String token) {
        return main(api(token).getNotifications(type, start, limit));
    }

    @Override
    public Observable<User> getUser(String field, String value, String token) {
        // field and value are forwarded unchanged.
        return main(api(token).getUser(field, value));
    }

    @Override
    public Observable<User> getOtherUserInfo(int id) {
        // getOtherUserInfo and getUserInfo(int) both send the app token and differ only in the API
        // method they call.
        return main(api().getOtherUserInfo(id));
    }

    @Override
    public Observable<User> getUserInfo(int id) {
        return main(api().getUserInfo(id));
    }

    @Override
    public Observable<CourseMember> getCourseMember(int courseId) {
        return main(api().getCourseMember(courseId));
    }

    @Override
    public Observable<CourseLearningProgress> getMyCourseLearningProgress(int courseId, String token) {
        // The progress and exit calls use the caller's token for the given course id.
        return main(api(token).getMyCourseLearningProgress(courseId));
    }

    @Override
    public Observable<JsonObject> exitCourse(int courseId, String token) {
        return main(api(token).exitCourse(courseId));
    }

    @Override
    public Observable<DiscoverItemRes.Coupon.ItemsBean> collectCoupon(String code) {
        return main(api().collectCoupon(code));
    }

    @Override
    public Observable<FootPrintRes> upStudyHistory(String targetType, int targetId, String action) {
        // Records study history with the app token; all three values are forwarded unchanged.
        return main(api().upStudyHistory(targetType, targetId, action));
    }

    @Override
    public Observable<Session> getFaceSession(String token, String sessionType, String idType) {
        // All four face-verification calls use the caller's token.
        return main(api(token).getFaceSession(sessionType, idType));
    }

    @Override
    public Observable<Session> createFaceSession(String token, Map<String, String> params) {
        return main(api(token).createFaceSession(params));
    }

    @Override
    public Observable<ResponseBody> uploadFaceImage(String token, Session.Upload.Form form, File file) {
        // The multipart body carries a form field "key" holding form.key, plus the file part built
        // by CommonDaoImpl.filePart.
        return main(api(token).uploadFaceImage(MultipartBody.Part.createFormData("key", form.key), CommonDaoImpl.filePart(file)));
    }

    @Override
    public Observable<LinkedHashMap<String, String>> uploadFaceFinishResults(String token, String sessionId, String faceId, int count) {
        return main(api(token).uploadFaceFinishResults(sessionId, faceId, count));
    }

    @Override
    public void saveToken(Context context, UserResult result) {
        // Preferences are written first and then the in-memory token, so api() sends the new token
        // from the next call on; apply writes to disk asynchronously.
        ApiTokenUtils.getSharedPreferences(context).edit().putString("token", result.token).apply();
        WeldemexApp.app.token = result.token;
    }

    @Override
    public String getToken(Context context) {
        // Reads only preferences and returns null when nothing was saved, whatever the in-memory
        // token holds.
        return ApiTokenUtils.getSharedPreferences(context).getString("token", null);
    }

    @Override
    public void removeToken(Context context) {
        ApiTokenUtils.getSharedPreferences(context).edit().remove("token").apply();
        // Clearing the in-memory token as well means later api() calls pass null as the token.
        WeldemexApp.app.token = null;
    }

    @Override
    public User getUserInfo() {
        // Read through ApiTokenUtils; saveUserInfo writes Gson JSON under its USER_INFO key.
        return ApiTokenUtils.getUserInfo();
    }

    @Override
    public void saveUserInfo(User user) {
        prefs().edit().putString(ApiTokenUtils.USER_INFO, new Gson().toJson(user)).apply();
    }

    @Override
    public void saveUser(User user) {
        mUserDataBase.saveUser(user);
    }

    @Override
    public void clearUser(int userId) {
        mUserDataBase.clearUser(userId);
    }

    @Override
    public int getOfflineType() {
        // Each setting has a default when absent: 0 for the int values and false for enableImchat,
        // so a fresh install reads getOfflineType() as 0.
        return prefs().getInt("offlineType", 0);
    }

    @Override
    public void setOfflineType(int type) {
        // apply stores to disk asynchronously, but the in-memory preference map updates at once,
        // so an immediate getter call sees the new value.
        prefs().edit().putInt("offlineType", type).apply();
    }

    @Override
    public int getMediaSupportType() {
        return prefs().getInt("mediaSupportType", 0);
    }

    @Override
    public void saveMediaSupportType(int type) {
        prefs().edit().putInt("mediaSupportType", type).apply();
    }

    @Override
    public boolean isEnableImchat() {
        return prefs().getBoolean("enableImchat", false);
    }

    @Override
    public void setEnableImchat(boolean enable) {
        prefs().edit().putBoolean("enableImchat", enable).apply();
    }

    @Override
    public int getMsgVibrate() {
        return prefs().getInt("msgVibrate", 0);
    }

    @Override
    public void setMsgVibrate(int vibrate) {
        prefs().edit().putInt("msgVibrate", vibrate).apply();
    }

    @Override
    public int getMsgSound() {
        return prefs().getInt("msgSound", 0);
    }

    @Override
    public void setMsgSound(int sound) {
        prefs().edit().putInt("msgSound", sound).apply();
    }
}
