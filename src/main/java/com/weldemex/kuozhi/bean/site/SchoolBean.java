/*
 * Groups site details (name, url) and mobile details (logo, splash list, discovery version, study
 * center) into two nested classes read through getters. Nothing in this class assigns the private
 * fields, so they keep their defaults unless set from outside.
 */
package com.weldemex.kuozhi.bean.site;

import java.util.List;

public class SchoolBean {
    private Site site;
    private Mobile mobile;

    public Site getSite() {
        return site;
    }

    public Mobile getMobile() {
        return mobile;
    }

    public static class Site {
        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Mobile {
        public String studyCenter;
        private String logo;
        private List<String> splashs;
        /**
         * Stays 0 when never set.
         */
        private int appDiscoveryVersion;

        public String getLogo() {
            return logo;
        }

        /**
         * Returns the stored list itself, so a caller that changes it also changes this bean.
         */
        public List<String> getSplashs() {
            return splashs;
        }

        public int getAppDiscoveryVersion() {
            return appDiscoveryVersion;
        }
    }
}
