/*
 * Declares the user-center service contract: login and logout, registration, SMS and captcha
 * requests, password and pay-password changes, face verification sessions, social and course
 * queries, and account destruction. Methods returning rx Observables produce their result only
 * when subscribed, as UserHelper does with upStudyHistory. The remaining plain methods read or
 * write stored user info, token and preference values synchronously.
 */
package com.weldemex.kuozhi.module.user.service;

import android.content.Context;

import com.weldemex.kuozhi.bean.app.DiscoverItemRes;
import com.weldemex.kuozhi.bean.app.http.DataPageResult;
import com.weldemex.kuozhi.bean.site.SystemInfo;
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
import com.weldemex.kuozhi.clean.bean.SearchFriendResultBean;
import com.weldemex.kuozhi.clean.bean.innerbean.Study;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observable;

/**
 * 用户中心 Service
 */
public interface IUserService {
    /**
     * Synchronous. The overload taking an int user id instead returns an Observable.
     */
    User getUserInfo();

    void saveUserInfo(User user);

    /**
     * Same shape as IUserDataBase.saveUser and clearUser, which take a User and an int id.
     */
    void saveUserDB(User user);

    void clearUserDB(int userId);

    boolean isEnableImchat();

    void setEnableImchat(boolean isEnableImchat);

    /**
     * Face verification types link up: the Session returned here or by createFaceSession carries
     * the Session.Upload.Form that uploadFaceImage takes.
     */
    Observable<Session> getFaceSession(String token, String sessionType, String idType);

    /**
     * Takes the session id plus the face id and the count of face images uploaded for it.
     */
    Observable<LinkedHashMap<String, String>> uploadFaceFinishResults(String token, String sessionId, String faceId, int faceImageCount);

    Observable<Session> createFaceSession(String token, Map<String, String> params);

    Observable<UserResult> register(Map<String, String> params);

    /**
     * The captcha ticket parameters taken by the SMS request methods sit alongside this drag
     * captcha call and validateDragCaptcha.
     */
    Observable<DragCaptcha> getDragCaptcha(String scene);

    Observable<User> getLoginUser(String token);

    Observable<JsonObject> requestRegisterSms(String mobile, String ticket, String smsType);

    Observable<JsonObject> validateDragCaptcha(String ticket);

    Observable<Boolean> changePassword(Map<String, String> args, String token);

    Observable<JsonObject> exitCourse(int courseId, String token);

    Observable<User> resetPasswordByMail(String email, String password);

    Observable<User> resetPasswordBySMS(String mobile, String password, String smsCode, String captchaToken);

    /**
     * UserHelper.upStudyHistory calls this with target type "task" and action "learn".
     */
    Observable<FootPrintRes> upStudyHistory(String targetType, int targetId, String action);

    Observable<UserResult> checkSchoolAndUserInfo(SystemInfo systemInfo);

    /**
     * One of three login overloads, told apart only by parameter types: an auth-data map, mobile
     * plus password, or a single address string.
     */
    Observable<UserResult> login(Map<String, String> authData);

    Observable<UserResult> loginWithThirdParty(Map<String, String> authData);

    /**
     * loginWithToken_v3 below takes the same token plus a host.
     */
    Observable<UserResult> loginWithToken(String token);

    /**
     * Variant of loginWithToken that also takes the host.
     */
    Observable<UserResult> loginWithToken_v3(String host, String token);

    Observable<Boolean> logout();

    Observable<JsonObject> requestResetPasswordSms(String mobile, String ticket);

    Observable<JsonObject> requestSms(String smsType, String to, String captchaTicket, String randoStr);

    /**
     * Two sendSms overloads return different bean types, so the parameter list also decides the
     * result type.
     */
    Observable<FindPasswordSmsCodeBean> sendSms(Map<String, String> map, String smsType);

    Observable<MsgCode> sendSms(String mobile);

    /**
     * Emits an OkHttp ResponseBody, which the subscriber must read and close itself.
     */
    Observable<ResponseBody> uploadAvatar(String host, File file, String token);

    Observable<UserResult> login(String mobile, String password);

    Observable<UserResult> login(String address);

    Observable<UserResult> quickLogin(String to, String sms, String ticket, String eventIndex, String smsType);

    /**
     * Media support type is stored as a plain int code, written back through saveMediaSupportType.
     */
    int getMediaSupportType();

    void saveMediaSupportType(int mediaType);

    Observable<User> register(String nickname, String to, String sms, String password);

    Observable<FollowerNotificationBean> getNotifications(int start, int limit, String token);

    Observable<UserResult> getMyAndSchoolInfo(String host);

    Observable<String[]> getFriendships(int schoolId, List<String> ids, String token);

    /**
     * Token storage is keyed through a Context, while UserHelper checks login state from
     * WeldemexApp.app.token instead.
     */
    void removeToken(Context context);

    Observable<Boolean> follow(int id, Map<String, String> params, String token);

    Observable<CourseMember> getCourseMember(int courseId);

    Observable<DataPageResult<Study>> getMyFavoriteCourseSet(int start, int limit);

    Observable<CourseLearningProgress> getMyCourseLearningProgress(int courseId, String token);

    Observable<ResponseBody> uploadFaceImage(String token, Session.Upload.Form inputs, File file);

    Observable<SearchFriendResultBean> searchUsers(String key, String token);

    Observable<DiscoverItemRes.Coupon.ItemsBean> collectCoupon(String couponCode);


    Observable<User> getUser(String field, String value, String token);

    Observable<JsonObject> bindEmails(Map<String, String> emailBody);

    // 通过用户id获取用户信息
    Observable<User>getUserInfo(int userId);

    void saveToken(Context context, UserResult info);

    String getToken(Context context);

    /**
     * Offline type, message vibrate and message sound are stored as int getter and setter pairs.
     */
    int getOfflineType();

    void setOfflineType(int type);

    int getMsgVibrate();

    void setMsgVibrate(int vibrate);

    int getMsgSound();

    void setMsgSound(int sound);

    /**
     * Changing the pay password needs the old pay password, while settingPayPassword below needs
     * the login password instead. Both take the new value twice.
     */
    Observable<JsonObject> updatePayPassword(String oldPassword, String password, String surePassword, String token);

    Observable<JsonObject> settingPayPassword(String loginPassword, String password, String surePassword, String token);

    // 获取账号注销信息
    Observable<AccountDestroyInfo> getUserAccountDestroyInfo();

    /**
     * The three account destruction calls use raw Observable, so subscribers receive items typed
     * only as Object.
     */
    Observable applyAccountDestroy(String securityParam);

    Observable accountPasswordValidate(String password);

    Observable cancelAccountDestroy();
}
