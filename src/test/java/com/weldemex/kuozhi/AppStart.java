package com.weldemex.kuozhi;

import org.junit.Test;

/** The start against the stand-in server, printing each screen (-DcourseId, -Duser, -Dpassword); not a test. */
public class AppStart extends AppTestCase {
    @Test
    public void start() {
        startApp(Integer.getInteger("courseId", 1), System.getProperty("user", "student"), System.getProperty("password", "secret123"), System.out::println);
    }
}
