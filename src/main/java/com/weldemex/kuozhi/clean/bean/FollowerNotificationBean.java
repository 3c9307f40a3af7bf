/*
 * Holds a list of notification entries, each with a created time and a content string, exposed
 * through public fields and setters.
 */
package com.weldemex.kuozhi.clean.bean;

import java.util.List;

public class FollowerNotificationBean {
    public List<DataBean> data;

    /**
     * Stores the given list reference as it is, without copying it.
     */
    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        public String createdTime;
        public String content;

        public void setCreatedTime(String createdTime) {
            this.createdTime = createdTime;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
