/*
 * Gson target for the line page: one data object with the line balance, the account and a list of
 * packages, each an id, name and price. Field names match the JSON keys.
 */
package com.zennoria.yzjapplication.bean;

import java.util.List;

/** call/suite: the line balance, the account and the line packages on sale. */
public class Line_page {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String call_money;
        private String account;
        private List<ListBean> list;

        public String getCall_money() {
            return call_money;
        }

        public String getAccount() {
            return account;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String id;
            private String name;
            /**
             * Kept as a string; LineAdapter appends 元 and shows it as sent.
             */
            private String price;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getPrice() {
                return price;
            }
        }
    }
}
