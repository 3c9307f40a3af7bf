package com.weldemex.kuozhi.bean.user;

/** A face-recognition session and where its images go. */
public class Session {
    public String id;
    public String status;
    public Upload upload;

    public static class Upload {
        public Form form;

        public static class Form {
            public String key;
        }
    }
}
