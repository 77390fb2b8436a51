/*
 * Gson target for a list of merchants, each with a uid and a mobile number; field names match the
 * JSON keys.
 */
package com.zennoria.yzjapplication.bean;

import java.util.List;

/** card/users: the merchants of this agent. */
public class UsersBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String uid;
        private String mobile;

        public String getUid() {
            return uid;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
