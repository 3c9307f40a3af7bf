/*
 * Holds an id and a nested upload form whose only field is a key string.
 */
package com.weldemex.kuozhi.bean.user;

public class Session {
    public String id;
    public Upload upload;

    public static class Upload {
        public Form form;

        public static class Form {
            public String key;
        }
    }
}
