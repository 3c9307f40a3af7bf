/*
 * Exercises the app's user service end to end against a local school server restarted per family:
 * logins, registration with drag captchas and SMS codes, passwords and pay passwords, account
 * destruction, follows and notifications, course membership, uploads, and the token and user kept
 * on the device. Most tests log in first, and later steps rely on server state left by earlier
 * ones, such as consumed codes, changed passwords or removed tokens, so the steps within a test
 * cannot be reordered freely.
 */
package com.weldemex.kuozhi;

import static org.junit.Assert.*;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;
import com.weldemex.kuozhi.bean.site.SystemInfo;
import com.weldemex.kuozhi.bean.user.DragCaptcha;
import com.weldemex.kuozhi.bean.user.Session;
import com.weldemex.kuozhi.bean.user.User;
import com.weldemex.kuozhi.bean.user.UserResult;
import com.weldemex.kuozhi.clean.bean.innerbean.Study;
import com.weldemex.kuozhi.bean.app.http.DataPageResult;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import school.SchoolServer;

public class UserServiceTest extends AppTestCase {
    private static final String STUDENT_MOBILE = "13800000001";

    private static boolean success(Object json) {
        return ((JsonObject) json).get("success").getAsBoolean();
    }

    @Test
    public void logsInEveryWay() {
        String token = login().token;
        assertEquals(2, take(userService.login(Map.of("username", "teacher", "password", "teach456"))).user.id);
        assertEquals(1, take(userService.login(server.url + "/mapi_v2/User/qrcode_login?token=" + token)).user.id);
        assertEquals("小明", take(userService.loginWithThirdParty(Map.of("type", "weixin", "id", "wx1", "name", "小明"))).user.nickname);
        take(userService.sendSms("13900000009"));
        // The server formats each code as six digits, so "0" never matches; the failed check also
        // removes the stored code, which is why a fresh SMS is sent before the successful login.
        assertEquals(400, code(userService.quickLogin("13900000009", "0", null, null, "sms_login")));
        take(userService.sendSms("13900000009"));
        assertEquals("13900000009", take(userService.quickLogin("13900000009", server.codes.get("13900000009"), null, null, "sms_login")).user.mobile);

        assertEquals(server.url + "/mapi_v2", take(userService.loginWithToken(token)).site.url);
        assertEquals(1, take(userService.loginWithToken_v3(server.url, token)).user.id);
        assertEquals(1, take(userService.checkSchoolAndUserInfo(new SystemInfo())).user.id);
        // With a token the server never issued, the call still returns the site settings but
        // leaves the user null.
        app.token = "expired";
        UserResult siteOnly = take(userService.getMyAndSchoolInfo(server.url));
        assertNull(siteOnly.user);
        assertEquals("course", siteOnly.site.studyCenter);
    }

    @Test
    public void registersWithCaptchaAndSmsCodes() {
        DragCaptcha captcha = take(userService.getDragCaptcha("register"));
        int x = server.captchas.get(captcha.token);
        // The server accepts an answer within 5 of the stored offset, so x + 3 passes and x + 50
        // below fails; each captcha token is removed on its first check, pass or fail.
        assertEquals("ok", take(userService.validateDragCaptcha(captcha.token + ":" + (x + 3))).get("status").getAsString());
        assertNotNull(take(userService.requestRegisterSms("13900000001", captcha.token, "register")).get("smsToken"));
        // The captcha pass is consumed by the first SMS request that presents it, so repeating the
        // same ticket gives 400.
        assertEquals(400, code(userService.requestRegisterSms("13900000001", captcha.token, "register")));
        // Registration checks and removes the code the server recorded for this mobile, so it must
        // come after the SMS request.
        User user = take(userService.register("小红", "13900000001", server.codes.get("13900000001"), "pw1"));
        assertEquals(user.id, take(userService.login("13900000001", "pw1")).user.id);
        DragCaptcha wrong = take(userService.getDragCaptcha("register"));
        assertEquals(400, code(userService.validateDragCaptcha(wrong.token + ":" + (server.captchas.get(wrong.token) + 50))));

        assertNotNull(take(userService.register(Map.of("email", "new@school.test", "nickname", "新同学", "password", "pw2"))).token);
        assertNotNull(take(userService.sendSms(Map.of("mobile", STUDENT_MOBILE), "forget_password")).smsToken);
        assertNotNull(take(userService.requestSms("sms_login", "13900000002", null, "r1")).get("smsToken"));
    }

    @Test
    public void changesAndResetsPasswords() {
        String token = login().token;
        // The server answers true because a previous password existed; the password is now "n3w"
        // until the SMS reset below sets "again1".
        assertTrue(take(userService.changePassword(Map.of("oldPassword", "secret123", "newPassword", "n3w"), token)));
        take(userService.requestResetPasswordSms(STUDENT_MOBILE, null));
        take(userService.resetPasswordBySMS(STUDENT_MOBILE, "again1", server.codes.get(STUDENT_MOBILE), null));
        // "student" is matched as a nickname, and only the password set by the SMS reset is
        // accepted here.
        assertEquals(1, take(userService.login("student", "again1")).user.id);
        assertEquals("student", take(userService.resetPasswordByMail("student@school.test", "x")).nickname);

        assertTrue(success(take(userService.settingPayPassword("again1", "123456", "123456", token))));
        // The pay password stored just before is "123456", so an old password of "000000" is
        // refused with 403.
        assertEquals(403, code(userService.updatePayPassword("000000", "654321", "654321", token)));
        assertTrue(success(take(userService.updatePayPassword("123456", "654321", "654321", token))));
        take(userService.bindEmails(Map.of("email", "me@school.test")));
        // The server edits the user record in place, so the bound email appears on the next read
        // of the logged-in user.
        assertEquals("me@school.test", take(userService.getLoginUser(token)).email);
    }

    @Test
    public void appliesForAndCancelsAccountDestroy() {
        login();
        assertFalse(success(take(userService.accountPasswordValidate("wrong"))));
        assertTrue(success(take(userService.accountPasswordValidate("secret123"))));
        // A wrong password is rejected before anything is stored, so the status still reads "none"
        // until the correct apply.
        assertEquals(403, code(userService.applyAccountDestroy("wrong")));
        take(userService.applyAccountDestroy("secret123"));
        assertEquals("applied", take(userService.getUserAccountDestroyInfo()).status);
        take(userService.cancelAccountDestroy());
        assertEquals("none", take(userService.getUserAccountDestroyInfo()).status);
    }

    /** login, follow, search, friendships, notifications, user info, token login and logout, in each family. */
    @Test
    public void twoFamilyCallsWorkInBothFamilies() throws Exception {
        // Each pass starts a new server, so follows, tokens and notifications from the version-6
        // pass do not carry into version 5; without the restart the first follow below would
        // already return false.
        for (int version : new int[]{6, 5}) {
            server.stop();
            server = new SchoolServer();
            app.setSchool(server.url, version);
            assertEquals(403, code(userService.login("student", "wrong")));
            String token = login().token;
            assertTrue(take(userService.follow(2, Map.of(), token)));
            // The second follow of the same user is a duplicate, so the server reports false.
            assertFalse(take(userService.follow(2, Map.of(), token)));
            // The student follows user 2 but not 3 and neither follows back, giving "following"
            // and "none"; an empty id list gives an empty array.
            assertArrayEquals(new String[]{"following", "none"}, take(userService.getFriendships(0, Arrays.asList("2", "3"), token)));
            assertArrayEquals(new String[0], take(userService.getFriendships(0, Collections.emptyList(), token)));
            assertEquals("teacher", take(userService.searchUsers("teach", token)).mobile.get(0).nickname);
            assertEquals("teacher", take(userService.getUserInfo(2)).nickname);
            assertEquals("teacher", take(userService.getUser("mobile", "13800000002", token)).nickname);
            String teacher = take(userService.login("teacher", "teach456")).token;
            assertEquals("student 关注了你", take(userService.getNotifications(0, 10, teacher)).data.get(0).content);
            assertEquals(1, take(userService.loginWithToken(token)).user.id);
            assertTrue(take(userService.logout()));
            // Logout removed the token, so the same token now gets 401.
            assertEquals(401, code(userService.getLoginUser(token)));
            // Confirms the user lookup went to the path of the family under test.
            assertTrue(server.hits.containsKey(version >= 6 ? "api/users/2" : "mapi_v2/users/2"));
        }
    }

    @Test
    public void readsAndLeavesTheUsersCourses() {
        String token = login().token;
        assertEquals(1, take(userService.getCourseMember(1)).user.id);
        // Course 3 has no membership for this user, so the server returns an empty object and the
        // user is null.
        assertNull(take(userService.getCourseMember(3)).user);
        // The next task is the first of the course's tasks that this user has not finished.
        assertEquals(101, take(userService.getMyCourseLearningProgress(1, token)).nextTask.id);
        assertTrue(success(take(userService.exitCourse(1, token))));
        // Leaving the course removed the membership, so the member lookup is now empty.
        assertNull(take(userService.getCourseMember(1)).user);
        DataPageResult<Study> favorites = take(userService.getMyFavoriteCourseSet(1, 1));
        assertEquals(1, favorites.data.size());
        assertEquals(2, favorites.data.get(0).id);
        assertEquals("received", take(userService.collectCoupon("WELCOME10")).status);
        // A coupon can be received once per user, so the second claim fails with 400.
        assertEquals(400, code(userService.collectCoupon("WELCOME10")));
    }

    @Test
    public void uploadsAvatarAndFaceImages() throws Exception {
        String token = login().token;
        File image = File.createTempFile("face", ".jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3, 4, 5});
        // For a file part the server reports its length, here the five bytes written above.
        assertTrue(take(userService.uploadAvatar(server.url, image, token)).string().contains("\"size\":5"));
        Session session = take(userService.createFaceSession(token, Map.of("type", "login")));
        assertEquals(session.id, take(userService.getFaceSession(token, "login", "idcard")).id);
        take(userService.uploadFaceImage(token, session.upload.form, image));
        // One image was uploaded, so a count of 1 matches and the session finishes; any other
        // count marks it failed.
        assertEquals("finished", take(userService.uploadFaceFinishResults(token, session.id, "f1", 1)).get("status"));
    }

    @Test
    public void keepsTokenAndUserOnTheDevice() {
        UserResult result = login();
        assertEquals(result.token, userService.getToken(app));
        userService.removeToken(app);
        assertNull(app.token);
        assertNull(userService.getToken(app));
        assertEquals(1, userService.getUserInfo().id);
        userService.saveUserDB(result.user);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("weldemex.db").getPath(), null, 0);
        // Saving the logged-in user leaves exactly one row, and clearing by id 1 removes it again.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "users"));
        userService.clearUserDB(1);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "users"));
    }
}
