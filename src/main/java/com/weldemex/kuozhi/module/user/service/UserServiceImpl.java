/*
 * Routes user-related requests (login, registration, profile, following, notifications, passwords,
 * SMS and drag captchas, account removal, face sessions and local settings) to a user DAO, with
 * school-site lookups going to a school DAO and avatar uploads going to a common DAO. Several
 * methods call CompatibleUtils.isSupportVersion(6) to choose a _v3 DAO endpoint, then adapt its
 * reply into the same return type the older endpoint gives, so callers see one shape. Most methods
 * return an Observable built by the DAO and leave subscribing to the caller. getMyAndSchoolInfo
 * and the version-6 branch of loginWithToken zip a school request with a user request and merge
 * them into one UserResult. Token and host are read from the shared WeldemexApp.app state each
 * time a method is called.
 */
package com.weldemex.kuozhi.module.user.service;

import android.content.Context;
import android.util.Base64;

import com.weldemex.kuozhi.bean.app.DiscoverItemRes;
import com.weldemex.kuozhi.bean.app.http.DataPageResult;
import com.weldemex.kuozhi.bean.site.School;
import com.weldemex.kuozhi.bean.site.SchoolBean;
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
import com.weldemex.kuozhi.clean.bean.FollowerNotificationBean_v3;
import com.weldemex.kuozhi.clean.bean.SearchFriendResultBean;
import com.weldemex.kuozhi.clean.bean.innerbean.Study;
import com.weldemex.kuozhi.clean.biz.dao.common.CommonDaoImpl;
import com.weldemex.kuozhi.clean.biz.dao.common.ICommonDao;
import com.weldemex.kuozhi.module.school.dao.ISchoolDao;
import com.weldemex.kuozhi.module.school.dao.SchoolDaoImpl;
import com.weldemex.kuozhi.module.user.dao.IUserDao;
import com.weldemex.kuozhi.module.user.dao.UserDaoImpl;
import com.weldemex.kuozhi.module.user.dao.api.UserAPI;
import com.weldemex.kuozhi.ui.app.WeldemexApp;
import com.weldemex.kuozhi.util.CompatibleUtils;
import com.weldemex.kuozhi.util.RxUtils;
import com.weldemex.kuozhi.util.encrypt.XXTEA;
import com.weldemex.kuozhi.util.http.HttpUtils;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.schedulers.Schedulers;

public class UserServiceImpl implements IUserService {
    /**
     * The three DAOs are created once in the constructor and never reassigned here, so each
     * service instance owns its own DAO objects.
     */
    private IUserDao mUserDao;
    private ISchoolDao mSchoolDao;
    private ICommonDao mCommonDao;

    public UserServiceImpl() {
        mUserDao = new UserDaoImpl();
        mSchoolDao = new SchoolDaoImpl();
        mCommonDao = new CommonDaoImpl();
    }

    @Override
    public Observable<MsgCode> sendSms(String mobile) {
        return mUserDao.sendSms(mobile);
    }

    @Override
    public Observable<UserResult> register(Map<String, String> data) {
        return mUserDao.register(data);
    }

    @Override
    public Observable<User> getUserInfo(int id) {
        // With version 6 support the same id goes to getOtherUserInfo; otherwise it goes to the
        // older getUserInfo endpoint.
        if (CompatibleUtils.isSupportVersion(6)) {
            return mUserDao.getOtherUserInfo(id);
        }
        return mUserDao.getUserInfo(id);
    }

    @Override
    public Observable<UserResult> getMyAndSchoolInfo(String host) {
        // Both sources subscribe on the io scheduler, so they run concurrently, and zip emits once
        // both have emitted. Because each has onErrorReturn, a failing request does not fail the
        // zip. A school failure gives a fresh SchoolBean and a user failure gives a null user, so
        // userResult.user can be null.
        return Observable.zip(mSchoolDao.getSchoolSite_v3(host)
                        .subscribeOn(Schedulers.io())
                        .onErrorReturn(throwable -> new SchoolBean()),
                mUserDao.getMyInfo(WeldemexApp.app.token)
                        .subscribeOn(Schedulers.io())
                        .onErrorReturn(throwable -> null),
                (schoolBean, user) -> {
                    UserResult userResult = new UserResult();
                    // The token is copied from the app state when the pair is combined, not taken
                    // from either response.
                    userResult.token = WeldemexApp.app.token;
                    userResult.user = user;
                    // The school is only attached when a site is present; getMobile() is then read
                    // without a null check.
                    if (schoolBean.getSite() != null) {
                        School school = new School();
                        school.name = schoolBean.getSite().getName();
                        // url is the site URL with "/mapi_v2" appended, while host below keeps the
                        // bare site URL.
                        school.url = schoolBean.getSite().getUrl() + "/mapi_v2";
                        school.host = schoolBean.getSite().getUrl();
                        school.logo = schoolBean.getMobile().getLogo();
                        school.splashs = schoolBean.getMobile().getSplashs();
                        school.appDiscoveryVersion = schoolBean.getMobile().getAppDiscoveryVersion();
                        // studyCenter is copied here, but the similar builder in loginWithToken
                        // does not copy it.
                        school.studyCenter = schoolBean.getMobile().studyCenter;
                        userResult.site = school;
                    }
                    return userResult;
                });
    }

    @Override
    public Observable<UserResult> login(String address) {
        return mUserDao.login(address);
    }

    @Override
    public Observable<UserResult> login(Map<String, String> data) {
        return mUserDao.login(data);
    }

    @Override
    public Observable<UserResult> login(String username, String password) {
        if (CompatibleUtils.isSupportVersion(6)) {
            // Builds an HTTP Basic credential from "username:password". For example "a" and "b"
            // give the bytes of "a:b", which encode to "YTpi", so the header value is "Basic
            // YTpi". NO_WRAP keeps a line break out of the header value.
            byte[] encodeSrc = String.format("%s:%s", username, password).getBytes();
            String basicAuthStr = String.format("Basic %s", Base64.encodeToString(encodeSrc, 0, encodeSrc.length, Base64.NO_WRAP));
            return mUserDao.login_v3(basicAuthStr, "app");
        }
        // On the older path the username goes as given and the password is XXTEA-encrypted with
        // the app domain as key, then Base64-encoded.
        return mUserDao.login(username, XXTEA.encryptToBase64String(password, WeldemexApp.app.domain));
    }

    @Override
    public Observable<UserResult> loginWithThirdParty(Map<String, String> data) {
        return mUserDao.loginWithThirdParty(data);
    }

    @Override
    public Observable<Boolean> follow(int id, Map<String, String> data, String token) {
        if (CompatibleUtils.isSupportVersion(6)) {
            // Each reply's "success" member is read as a boolean. If that member is absent, the
            // failure surfaces as onError on the returned Observable. The data map is only used by
            // the older endpoint.
            return mUserDao.follow_v3(token, id).flatMap(jsonObject -> Observable.just(jsonObject.get("success").getAsBoolean()));
        }
        return mUserDao.follow(id, data, token)
                .flatMap(jsonObject -> Observable.just(jsonObject.get("success").getAsBoolean()));
    }

    @Override
    public Observable<SearchFriendResultBean> searchUsers(String keywords, String token) {
        if (CompatibleUtils.isSupportVersion(6)) {
            // The v3 reply is wrapped as the mobile field of a new SearchFriendResultBean, so both
            // branches emit the same type.
            return mUserDao.searchUsers_v3(token, keywords)
                    .flatMap(mobileBean -> {
                        SearchFriendResultBean friendResultBean = new SearchFriendResultBean();
                        friendResultBean.mobile = mobileBean;
                        return Observable.just(friendResultBean);
                    })
                    ;
        }
        return mUserDao.searchUsers(keywords, token);
    }

    @Override
    public Observable<String[]> getFriendships(int id, List<String> userIds, String token) {
        if (CompatibleUtils.isSupportVersion(6)) {
            // The v3 endpoint takes the id list directly; the older endpoint needs one
            // comma-separated string, built below.
            return mUserDao.getFriendships_v3(token, userIds);
        }
        // Joins ids with commas, then drops the trailing comma. For example ["3","7","9"] becomes
        // "3,7,9". An empty list skips the delete and sends "".
        StringBuilder ids = new StringBuilder();
        for (String userId : userIds) {
            ids.append(userId).append(",");
        }
        if (ids.length() > 0) {
            ids.deleteCharAt(ids.length() - 1);
        }
        return mUserDao.getFriendships(id, ids.toString(), token);

    }

    @Override
    public Observable<Boolean> changePassword(Map<String, String> data, String token) {
        return mUserDao.changePassword(data, token);
    }

    @Override
    public Observable<FindPasswordSmsCodeBean> sendSms(Map<String, String> data,String smsType) {
        return mUserDao.sendSms(data,smsType);
    }

    @Override
    public Observable<JsonObject> bindEmails(Map<String, String> data) {
        return mUserDao.bindEmails(data);
    }

    @Override
    public Observable<FollowerNotificationBean> getNotifications(int start, int limit, String token) {
        if (CompatibleUtils.isSupportVersion(6)) {
            // The v3 branch asks for the "friend" notification type, while the older branch asks
            // for "user-follow".
            return mUserDao.getNotifications_v3(token, "friend", start, limit)
                    .flatMap(notification -> {
                        FollowerNotificationBean followerNotificationBean = new FollowerNotificationBean();
                        List<FollowerNotificationBean.DataBean> dataBeanList = new ArrayList<>();
                        // Each v3 item becomes an older DataBean in the same order, with its
                        // createdTime copied and its data moved into content.
                        for (FollowerNotificationBean_v3.DataBean dataBean:notification.getData()) {
                            FollowerNotificationBean.DataBean dataBean_v6 = new FollowerNotificationBean.DataBean();
                            dataBean_v6.setCreatedTime(dataBean.getCreatedTime());
                            dataBean_v6.setContent(dataBean.getData());
                            dataBeanList.add(dataBean_v6);
                        }
                        followerNotificationBean.setData(dataBeanList);
                        return Observable.just(followerNotificationBean);
                    });
        }
        return mUserDao.getNotifications("user-follow", start, limit, token);
    }

    @Override
    public Observable<ResponseBody> uploadAvatar(String host, File file, String token) {
        // Avatar upload goes through the common DAO's generic upload, not the user DAO.
        return mCommonDao.upload(host, file, token);
    }

    @Override
    public Observable<CourseLearningProgress> getMyCourseLearningProgress(int courseId, String token) {
        return mUserDao.getMyCourseLearningProgress(courseId, token);
    }

    @Override
    public Observable<JsonObject> exitCourse(int courseId, String token) {
        return mUserDao.exitCourse(courseId, token);
    }

    @Override
    public Observable<User> getLoginUser(String token) {
        return mUserDao.getLoginUser(token);
    }

    @Override
    public Observable<UserResult> loginWithToken(String token) {
        if (CompatibleUtils.isSupportVersion(6)) {
            // Same zip pattern as getMyAndSchoolInfo, but the user half comes from
            // loginWithToken_v3 against the app host. A user failure yields an empty UserResult,
            // so the site can still be attached to a result with no user or token. The token is
            // not copied into the result here.
            return Observable.zip(mSchoolDao.getSchoolSite_v3(WeldemexApp.app.host)
                            .subscribeOn(Schedulers.io())
                            .onErrorReturn(throwable -> new SchoolBean()),
                    mUserDao.loginWithToken_v3(WeldemexApp.app.host, token, "token", "app")
                            .subscribeOn(Schedulers.io())
                            .onErrorReturn(throwable -> new UserResult()),
                    (schoolBean, userResult) -> {
                        // Unlike getMyAndSchoolInfo, studyCenter is not copied into the school
                        // here.
                        if (schoolBean.getSite() != null) {
                            School school = new School();
                            school.name = schoolBean.getSite().getName();
                            school.url = schoolBean.getSite().getUrl() + "/mapi_v2";
                            school.host = schoolBean.getSite().getUrl();
                            school.logo = schoolBean.getMobile().getLogo();
                            school.splashs = schoolBean.getMobile().getSplashs();
                            school.appDiscoveryVersion = schoolBean.getMobile().getAppDiscoveryVersion();
                            userResult.site = school;
                        }
                        return userResult;
                    });
        }
        return mUserDao.loginWithToken(2, token);
    }

    @Override
    public Observable<UserResult> quickLogin(String to,String sms,String ticket,String eventIndex,String smsType) {
        return mUserDao.quickLogin(to, sms, ticket, eventIndex, smsType);
    }

    @Override
    public Observable<JsonObject> settingPayPassword(String loginPassword, String password, String surePassword, String token) {
        return mUserDao.settingPayPassword(loginPassword, password, surePassword, token);
    }

    @Override
    public Observable<JsonObject> updatePayPassword(String oldPassword, String newPassword, String confirmPassword, String token) {
        return mUserDao.updatePayPassword(oldPassword, newPassword, confirmPassword, token);
    }

    @Override
    public Observable<Boolean> logout() {
        if (CompatibleUtils.isSupportVersion(6)) {
            // The v3 logout sends the current app token and maps the reply's "success" member to a
            // Boolean. The older DAO call already emits a Boolean.
            return mUserDao.logout_v3(WeldemexApp.app.token).flatMap(jsonObject -> Observable.just(jsonObject.get("success").getAsBoolean()));
        }else {
            return mUserDao.logout();
        }
    }

    @Override
    public Observable<AccountDestroyInfo> getUserAccountDestroyInfo() {
        return mUserDao.getUserAccountDestroyInfo();
    }

    /**
     * Uses the raw Observable type, so callers receive items without a declared element type. The
     * same applies to the next two methods.
     */
    @Override
    public Observable applyAccountDestroy(String password) {
        return mUserDao.applyAccountDestroy(password);
    }

    @Override
    public Observable cancelAccountDestroy() {
        return mUserDao.cancelAccountDestroy();
    }

    @Override
    public Observable accountPasswordValidate(String password) {
        return mUserDao.accountPasswordValidate(password);
    }

    @Override
    public Observable<FootPrintRes> upStudyHistory(String targetType, int targetId, String action) {
        return mUserDao.upStudyHistory(targetType,targetId,action);
    }

    @Override
    public Observable<DataPageResult<Study>> getMyFavoriteCourseSet(int start, int limit) {
        // Unlike the DAO-backed methods, builds the request here. It adds the app token captured
        // at call time as a header, creates UserAPI and composes RxUtils.switch2Main() onto the
        // stream.
        return HttpUtils.getInstance()
                .addTokenHeader(WeldemexApp.app.token)
                .createApi(UserAPI.class)
                .getMyFavoriteCourseSet(start, limit)
                .compose(RxUtils.switch2Main())
                ;
    }

    @Override
    public Observable<CourseMember> getCourseMember(int courseId) {
        return mUserDao.getCourseMember(courseId);
    }


    @Override
    public Observable<User> getUser(String field, String value, String token) {
        return mUserDao.getUser(field, value, token);
    }

    /**
     * From here through saveUserDB, calls are synchronous and pass straight to the DAO's local
     * storage rather than returning Observables.
     */
    @Override
    public void saveToken(Context context, UserResult userResult) {
        mUserDao.saveToken(context, userResult);
    }

    @Override
    public String getToken(Context context) {
        return mUserDao.getToken(context);
    }

    @Override
    public void removeToken(Context context) {
        mUserDao.removeToken(context);
    }

    /**
     * This no-argument overload returns a User directly from the DAO, unlike the
     * Observable-returning getUserInfo(int).
     */
    @Override
    public User getUserInfo() {
        return mUserDao.getUserInfo();
    }

    @Override
    public void clearUserDB(int userId) {
        // Delegates to the DAO's clearUser with the same id.
        mUserDao.clearUser(userId);
    }

    @Override
    public void saveUserDB(User user) {
        mUserDao.saveUser(user);
    }

    @Override
    public Observable<User> register(String nickname, String to, String sms, String password) {
        return mUserDao.register(nickname, to, sms, password);
    }

    /**
     * The captchaToken is passed to the DAO alongside the SMS code.
     */
    @Override
    public Observable<User> resetPasswordBySMS(String mobile, String password, String smsCode, String captchaToken) {
        return mUserDao.resetPasswordBySMS(mobile, password, smsCode, captchaToken);
    }

    @Override
    public Observable<User> resetPasswordByMail(String email, String account) {
        return mUserDao.resetPasswordByMail(email, account);
    }

    @Override
    public Observable<DragCaptcha> getDragCaptcha(String type) {
        return mUserDao.getDragCaptcha(type);
    }

    /**
     * Sends the token obtained after the drag captcha to the DAO for validation; the JsonObject
     * reply is returned unchanged.
     */
    @Override
    public Observable<JsonObject> validateDragCaptcha(String captchaToken) {
        return mUserDao.validateDragCaptcha(captchaToken);
    }

    @Override
    public Observable<JsonObject> requestRegisterSms(String mobile, String ticket, String smsType) {
        return mUserDao.requestRegisterSms(mobile, ticket, smsType);
    }


    @Override
    public Observable<JsonObject> requestResetPasswordSms(String mobile, String ticket) {
        return mUserDao.requestResetPasswordSms(mobile, ticket);
    }

    @Override
    public Observable<JsonObject> requestSms(String smsType, String to, String captchaTicket, String randoStr) {
        return mUserDao.requestSms(smsType, to, captchaTicket, randoStr);
    }

    @Override
    public Observable<UserResult> checkSchoolAndUserInfo(SystemInfo systemInfo) {
        // systemInfo is not read. With version 6 support this loads school and user together for
        // the app host; otherwise it calls loginWithToken with the app token. Because the same
        // version check fails inside loginWithToken, that call takes its older DAO branch.
        if (CompatibleUtils.isSupportVersion(6)) {
            return getMyAndSchoolInfo(WeldemexApp.app.host);
        }
        return loginWithToken(WeldemexApp.app.token);
    }

    @Override
    public Observable<UserResult> loginWithToken_v3(String host, String token) {
        // Calls the v3 token login with no version check, always passing "token" and "app" as the
        // fixed extra arguments.
        return mUserDao.loginWithToken_v3(host, token, "token", "app");
    }

    @Override
    public Observable<DiscoverItemRes.Coupon.ItemsBean> collectCoupon(String couponId) {
        return mUserDao.collectCoupon(couponId);
    }

    @Override
    public Observable<Session> getFaceSession(String token, String userName, String certificationId) {
        return mUserDao.getFaceSession(token, userName, certificationId);
    }

    @Override
    public Observable<LinkedHashMap<String, String>> uploadFaceFinishResults(String url, String token, String appId, int count) {
        return mUserDao.uploadFaceFinishResults(url, token, appId, count);
    }

    @Override
    public Observable<ResponseBody> uploadFaceImage(String url, Session.Upload.Form data, File file) {
        return mUserDao.uploadFaceImage(url, data, file);
    }

    /**
     * payloadAuth and the header map are handed to the DAO unchanged to open the face session.
     */
    @Override
    public Observable<Session> createFaceSession(String payloadAuth, Map<String, String> headers) {
        return mUserDao.createFaceSession(payloadAuth, headers);
    }

    @Override
    public void saveUserInfo(User user) {
        mUserDao.saveUserInfo(user);
    }

    /**
     * The offline type and media support type stored below are plain ints kept by the DAO; this
     * class does not check their range.
     */
    @Override
    public void setOfflineType(int type) {
        mUserDao.setOfflineType(type);
    }

    @Override
    public int getOfflineType() {
        return mUserDao.getOfflineType();
    }

    @Override
    public void saveMediaSupportType(int type) {
        mUserDao.saveMediaSupportType(type);
    }

    @Override
    public int getMediaSupportType() {
        return mUserDao.getMediaSupportType();
    }

    /**
     * The IM chat flag is stored and read back through the DAO as a boolean.
     */
    @Override
    public void setEnableImchat(boolean enable) {
        mUserDao.setEnableImchat(enable);
    }

    @Override
    public boolean isEnableImchat() {
        return mUserDao.isEnableImchat();
    }

    /**
     * The vibrate and sound settings are passed as int values named checked and read back the same
     * way through the DAO.
     */
    @Override
    public void setMsgVibrate(int checked) {
        mUserDao.setMsgVibrate(checked);
    }

    @Override
    public int getMsgVibrate() {
        return mUserDao.getMsgVibrate();
    }

    @Override
    public void setMsgSound(int checked) {
        mUserDao.setMsgSound(checked);
    }

    @Override
    public int getMsgSound() {
        return mUserDao.getMsgSound();
    }

}
