/*
 * Declares the HTTP endpoints for accounts, social ties, course membership, coupons, footprints
 * and face sessions; Retrofit turns each method into a request against the base URL HttpUtils
 * builds from the current school host. Every method returns an rx Observable, so no request is
 * sent until something subscribes, and with the RxJava call adapter a non-2xx reply arrives as
 * onError rather than onNext. Several endpoints exist in both families with different result
 * beans, such as follow_v3 and follow or searchUsers_v3 and searchUsers.
 */
package com.weldemex.kuozhi.module.user.dao.api;

import com.google.gson.JsonObject;
import com.weldemex.kuozhi.bean.app.DiscoverItemRes;
import com.weldemex.kuozhi.bean.app.http.DataPageResult;
import com.weldemex.kuozhi.bean.site.SchoolBean;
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

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;
import rx.Observable;

/** The account calls of the school's server: api/ is the v3 family, mapi_v2/ the older one. */
public interface UserAPI {
    /**
     * The start argument is sent as the offset query parameter next to limit, and the reply is one
     * page wrapped in DataPageResult.
     */
    @GET("api/me/favorite_course_sets")
    Observable<DataPageResult<Study>> getMyFavoriteCourseSet(@Query("offset") int start, @Query("limit") int limit);

    @GET
    Observable<SchoolBean> getSchoolSite_v3(@Url String url);

    /**
     * The credentials go in the Authorization header exactly as the caller formats them, while the
     * form body holds only the client field.
     */
    @FormUrlEncoded
    @POST("api/tokens")
    Observable<UserResult> login_v3(@Header("Authorization") String basicAuth, @Field("client") String client);

    @FormUrlEncoded
    @POST
    Observable<UserResult> loginWithToken_v3(@Url String url, @Field("type") String type, @Field("client") String client);

    /**
     * Three login overloads share a name: this one posts a username and password pair to the
     * encrypt=1 path, the next posts any map of fields, and the third issues a GET to an address
     * the caller supplies.
     */
    @FormUrlEncoded
    @POST("mapi_v2/User/login?encrypt=1")
    Observable<UserResult> login(@Field("username") String username, @Field("password") String encryptedPassword);

    /**
     * Retrofit rejects a null key or value in the map with IllegalArgumentException when the
     * request is built.
     */
    @FormUrlEncoded
    @POST("mapi_v2/User/login")
    Observable<UserResult> login(@FieldMap Map<String, String> data);

    @GET
    Observable<UserResult> login(@Url String address);

    @FormUrlEncoded
    @POST("mapi_v2/User/bind_login")
    Observable<UserResult> loginWithThirdParty(@FieldMap Map<String, String> data);

    /**
     * All five values are form fields; a null argument is left out of the body rather than sent
     * empty.
     */
    @FormUrlEncoded
    @POST("mapi_v2/User/smsLogin")
    Observable<UserResult> quickLogin(@Field("mobile") String to, @Field("smsCode") String sms, @Field("ticket") String ticket,
                                      @Field("eventIndex") String eventIndex, @Field("smsType") String smsType);

    @GET("mapi_v2/User/loginWithToken")
    Observable<UserResult> loginWithToken(@Query("version") int version);

    @GET("api/me")
    Observable<User> getMyInfo();

    @GET("mapi_v2/me")
    Observable<User> getLoginUser();

    @DELETE("api/tokens")
    Observable<JsonObject> logout_v3();

    @POST("mapi_v2/User/logout")
    Observable<Boolean> logout();

    /**
     * Three methods post to mapi_v2/sms/send with different fields and result types; each method
     * carries its own annotations, and Gson parses the same reply into whichever bean the chosen
     * method declares.
     */
    @FormUrlEncoded
    @POST("mapi_v2/sms/send")
    Observable<MsgCode> sendSms(@Field("mobile") String mobile);

    @FormUrlEncoded
    @POST("mapi_v2/sms/send")
    Observable<FindPasswordSmsCodeBean> sendSms(@FieldMap Map<String, String> data, @Field("type") String smsType);

    @FormUrlEncoded
    @POST("mapi_v2/sms/send")
    Observable<JsonObject> requestSms(@Field("type") String smsType, @Field("mobile") String mobile, @Field("ticket") String ticket);

    @GET("mapi_v2/drag_captcha")
    Observable<DragCaptcha> getDragCaptcha(@Query("scene") String scene);

    /**
     * Retrofit URL-encodes the ticket before placing it in the path.
     */
    @GET("mapi_v2/drag_captcha/{ticket}")
    Observable<JsonObject> validateDragCaptcha(@Path("ticket") String ticket);

    @FormUrlEncoded
    @POST("mapi_v2/User/register")
    Observable<UserResult> register(@FieldMap Map<String, String> data);

    /**
     * Unlike the map-based register above, this overload posts four named fields to mapi_v2/users
     * and parses the reply as a User, not a UserResult.
     */
    @FormUrlEncoded
    @POST("mapi_v2/users")
    Observable<User> register(@Field("nickname") String nickname, @Field("mobile") String mobile,
                              @Field("smsCode") String smsCode, @Field("password") String password);

    @FormUrlEncoded
    @POST("mapi_v2/User/changePassword")
    Observable<Boolean> changePassword(@FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("mapi_v2/User/resetPassword")
    Observable<User> resetPasswordBySMS(@Field("mobile") String mobile, @Field("password") String password, @Field("smsCode") String smsCode);

    @GET("mapi_v2/User/resetPasswordByMail")
    Observable<User> resetPasswordByMail(@Query("email") String email);

    /**
     * POST sets a first pay password and PUT on the same path changes it; both send the new
     * password twice, as password and surePassword.
     */
    @FormUrlEncoded
    @POST("mapi_v2/me/pay_password")
    Observable<JsonObject> settingPayPassword(@Field("loginPassword") String loginPassword, @Field("password") String password, @Field("surePassword") String surePassword);

    @FormUrlEncoded
    @PUT("mapi_v2/me/pay_password")
    Observable<JsonObject> updatePayPassword(@Field("oldPassword") String oldPassword, @Field("password") String password, @Field("surePassword") String surePassword);

    @FormUrlEncoded
    @POST("mapi_v2/me/emails")
    Observable<JsonObject> bindEmails(@FieldMap Map<String, String> data);

    /**
     * GET, POST and DELETE on mapi_v2/me/destroy_account read the destroy status, apply with the
     * login password, and cancel, all three sharing one resource path.
     */
    @GET("mapi_v2/me/destroy_account")
    Observable<AccountDestroyInfo> getUserAccountDestroyInfo();

    @FormUrlEncoded
    @POST("mapi_v2/me/password_validate")
    Observable<JsonObject> accountPasswordValidate(@Field("password") String password);

    @FormUrlEncoded
    @POST("mapi_v2/me/destroy_account")
    Observable<JsonObject> applyAccountDestroy(@Field("password") String password);

    @DELETE("mapi_v2/me/destroy_account")
    Observable<JsonObject> cancelAccountDestroy();

    @POST("api/me/friendships/{id}")
    Observable<JsonObject> follow_v3(@Path("id") int id);

    @FormUrlEncoded
    @POST("mapi_v2/User/follow/{id}")
    Observable<JsonObject> follow(@Path("id") int id, @FieldMap Map<String, String> data);

    @GET("api/users")
    Observable<List<User>> searchUsers_v3(@Query("q") String keywords);

    @GET("mapi_v2/User/searchUsers")
    Observable<SearchFriendResultBean> searchUsers(@Query("q") String keywords);

    /**
     * Retrofit repeats the query key for each list element, e.g. ids 3 and 7 give toIds=3&toIds=7,
     * whereas getFriendships below sends whatever single string the caller passes.
     */
    @GET("api/me/friendships")
    Observable<String[]> getFriendships_v3(@Query("toIds") List<String> userIds);

    @GET("mapi_v2/User/friendships")
    Observable<String[]> getFriendships(@Query("toIds") String userIds);

    @GET("api/me/notifications")
    Observable<FollowerNotificationBean_v3> getNotifications_v3(@Query("type") String type, @Query("offset") int start, @Query("limit") int limit);

    @GET("mapi_v2/User/notifications")
    Observable<FollowerNotificationBean> getNotifications(@Query("type") String type, @Query("offset") int start, @Query("limit") int limit);

    @GET("mapi_v2/User/getUser")
    Observable<User> getUser(@Query("field") String field, @Query("value") String value);

    @GET("api/users/{id}")
    Observable<User> getOtherUserInfo(@Path("id") int id);

    @GET("mapi_v2/users/{id}")
    Observable<User> getUserInfo(@Path("id") int id);

    @GET("mapi_v2/courses/{courseId}/member")
    Observable<CourseMember> getCourseMember(@Path("courseId") int courseId);

    @GET("mapi_v2/courses/{courseId}/progress")
    Observable<CourseLearningProgress> getMyCourseLearningProgress(@Path("courseId") int courseId);

    @POST("mapi_v2/courses/{courseId}/exit")
    Observable<JsonObject> exitCourse(@Path("courseId") int courseId);

    @POST("mapi_v2/coupons/{code}/receive")
    Observable<DiscoverItemRes.Coupon.ItemsBean> collectCoupon(@Path("code") String code);

    @FormUrlEncoded
    @POST("mapi_v2/me/footprints")
    Observable<FootPrintRes> upStudyHistory(@Field("targetType") String targetType, @Field("targetId") int targetId, @Field("action") String action);

    @Multipart
    @POST
    Observable<ResponseBody> upload(@Url String url, @Part MultipartBody.Part file);

    @GET("mapi_v2/face_sessions")
    Observable<Session> getFaceSession(@Query("type") String sessionType, @Query("idType") String idType);

    @FormUrlEncoded
    @POST("mapi_v2/face_sessions")
    Observable<Session> createFaceSession(@FieldMap Map<String, String> params);

    /**
     * The key part is written before the file part, in parameter order.
     */
    @Multipart
    @POST("mapi_v2/face_sessions/upload")
    Observable<ResponseBody> uploadFaceImage(@Part MultipartBody.Part key, @Part MultipartBody.Part file);

    /**
     * Gson fills a LinkedHashMap, so the result keeps the keys in the order the JSON reply lists
     * them.
     */
    @FormUrlEncoded
    @POST("mapi_v2/face_sessions/{id}/finish")
    Observable<LinkedHashMap<String, String>> uploadFaceFinishResults(@Path("id") String sessionId, @Field("faceId") String faceId, @Field("count") int count);
}
