package com.weldemex.kuozhi;

import org.junit.Test;

/**
 * The start: the app from its launcher against the stand-in school server, printing what each
 * screen shows. Options: -DcourseId, -Duser, -Dpassword. Not a test; the test run leaves it out.
 */
public class AppStart extends AppTestCase {
    @Test
    public void start() {
        startApp(Integer.getInteger("courseId", 1), System.getProperty("user", "student"), System.getProperty("password", "secret123"), System.out::println);
    }
}
