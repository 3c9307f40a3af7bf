/*
 * Wraps a single error message inside an error field.
 */
package com.weldemex.kuozhi.bean.app.http;

import java.io.Serializable;

public class ErrorResult {
    public Error error;

    /**
     * Serializable so that Serializable holders such as LessonItemBean can include it.
     */
    public static class Error implements Serializable {
        public String message;

        public Error(String message) {
            this.message = message;
        }
    }
}
