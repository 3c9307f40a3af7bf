/*
 * Nests a coupon item record, holding code, rate and status strings, two classes deep.
 */
package com.weldemex.kuozhi.bean.app;

public class DiscoverItemRes {
    public static class Coupon {
        public static class ItemsBean {
            public String code;
            public String rate;
            public String status;
        }
    }
}
