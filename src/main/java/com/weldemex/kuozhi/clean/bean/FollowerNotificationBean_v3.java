/*
 * Read-only variant of the notification list: private fields with getters, where each entry
 * carries a data string instead of content.
 */
package com.weldemex.kuozhi.clean.bean;

import java.util.List;

public class FollowerNotificationBean_v3 {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String createdTime;
        private String data;

        public String getCreatedTime() {
            return createdTime;
        }

        public String getData() {
            return data;
        }
    }
}
