package com.weldemex.kuozhi.module.user.dao;

import android.content.Context;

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

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import rx.Observable;

/**
 * Contract for account, social, course-membership and face-verification requests, plus locally
 * stored login state and settings. Each request method returns an rx Observable; in UserDaoImpl
 * each one attaches either the token passed in or, when it takes none, the app's current token.
 * The remaining methods return plain values or nothing, and UserDaoImpl serves them from
 * preferences or its user database.
 */
public interface IUserDao {
    Observable<MsgCode> sendSms(String mobile);

    Observable<FindPasswordSmsCodeBean> sendSms(Map<String, String> data, String smsType);

    Observable<JsonObject> requestSms(String smsType, String to, String captchaTicket, String randoStr);

    /**
     * Both go through the same SMS request endpoint as requestSms; the reset variant fixes the
     * type to "forget_password".
     */
    Observable<JsonObject> requestRegisterSms(String mobile, String ticket, String smsType);

    Observable<JsonObject> requestResetPasswordSms(String mobile, String ticket);

    Observable<DragCaptcha> getDragCaptcha(String scene);

    Observable<JsonObject> validateDragCaptcha(String ticket);

    Observable<UserResult> register(Map<String, String> data);

    Observable<User> register(String nickname, String to, String sms, String password);

    /**
     * Three overloads: an address only, a form map, or a username with a password. All three send
     * the app token in UserDaoImpl.
     */
    Observable<UserResult> login(String address);

    Observable<UserResult> login(Map<String, String> data);

    Observable<UserResult> login(String username, String encryptedPassword);

    /**
     * This is the only call that UserDaoImpl builds with a null token instead of the app's token.
     */
    Observable<UserResult> login_v3(String basicAuth, String client);

    Observable<UserResult> loginWithThirdParty(Map<String, String> data);

    Observable<UserResult> quickLogin(String to, String sms, String ticket, String eventIndex, String smsType);

    Observable<UserResult> loginWithToken(int version, String token);

    /**
     * host is a base address; UserDaoImpl appends "/api/tokens" to it and passes token to the
     * client's token header.
     */
    Observable<UserResult> loginWithToken_v3(String host, String token, String type, String client);

    Observable<User> getMyInfo(String token);

    Observable<User> getLoginUser(String token);

    Observable<JsonObject> logout_v3(String token);

    /**
     * Unlike logout_v3, this sends the app's stored token rather than a token supplied by the
     * caller.
     */
    Observable<Boolean> logout();

    Observable<Boolean> changePassword(Map<String, String> data, String token);

    Observable<User> resetPasswordBySMS(String mobile, String password, String smsCode, String captchaToken);

    Observable<User> resetPasswordByMail(String email, String password);

    Observable<JsonObject> settingPayPassword(String loginPassword, String password, String surePassword, String token);

    Observable<JsonObject> updatePayPassword(String oldPassword, String password, String surePassword, String token);

    Observable<JsonObject> bindEmails(Map<String, String> data);

    Observable<AccountDestroyInfo> getUserAccountDestroyInfo();

    Observable<JsonObject> accountPasswordValidate(String password);

    Observable<JsonObject> applyAccountDestroy(String password);

    Observable<JsonObject> cancelAccountDestroy();

    Observable<JsonObject> follow_v3(String token, int id);

    Observable<JsonObject> follow(int id, Map<String, String> data, String token);

    Observable<List<User>> searchUsers_v3(String token, String keywords);

    Observable<SearchFriendResultBean> searchUsers(String keywords, String token);

    Observable<String[]> getFriendships_v3(String token, List<String> userIds);

    Observable<String[]> getFriendships(int id, String userIds, String token);

    Observable<FollowerNotificationBean_v3> getNotifications_v3(String token, String type, int start, int limit);

    Observable<FollowerNotificationBean> getNotifications(String type, int start, int limit, String token);

    Observable<User> getUser(String field, String value, String token);

    Observable<User> getOtherUserInfo(int id);

    Observable<User> getUserInfo(int id);

    Observable<CourseMember> getCourseMember(int courseId);

    Observable<CourseLearningProgress> getMyCourseLearningProgress(int courseId, String token);

    Observable<JsonObject> exitCourse(int courseId, String token);

    Observable<DiscoverItemRes.Coupon.ItemsBean> collectCoupon(String code);

    Observable<FootPrintRes> upStudyHistory(String targetType, int targetId, String action);

    Observable<Session> getFaceSession(String token, String sessionType, String idType);

    Observable<Session> createFaceSession(String token, Map<String, String> params);

    Observable<ResponseBody> uploadFaceImage(String token, Session.Upload.Form form, File file);

    Observable<LinkedHashMap<String, String>> uploadFaceFinishResults(String token, String sessionId, String faceId, int count);

    /**
     * saveToken writes result.token to preferences and to the in-memory app token, so later
     * requests that take no token argument use it at once. removeToken clears both, while getToken
     * reads preferences only and returns null if no token was saved.
     */
    void saveToken(Context context, UserResult result);

    String getToken(Context context);

    void removeToken(Context context);

    /**
     * The no-argument getUserInfo returns locally kept info, unlike the network overload
     * getUserInfo(int). saveUserInfo stores the user as JSON in preferences, while saveUser and
     * clearUser go to the user database.
     */
    User getUserInfo();

    void saveUserInfo(User user);

    void saveUser(User user);

    void clearUser(int userId);

    /**
     * These settings read 0, or false for the chat flag, until they are first stored.
     */
    int getOfflineType();

    void setOfflineType(int type);

    int getMediaSupportType();

    void saveMediaSupportType(int type);

    boolean isEnableImchat();

    void setEnableImchat(boolean enable);

    int getMsgVibrate();

    void setMsgVibrate(int vibrate);

    int getMsgSound();

    void setMsgSound(int sound);
}
