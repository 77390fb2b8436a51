/*
 * Gson target for a page of cards; each entry holds id, number, password, amount and a numeric
 * status.
 */
package com.zennoria.yzjapplication.bean;

import java.util.List;

/** A page of card/list. status: 1 unused, 2 used, 3 frozen, 4 expired. */
public class SJCardBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String card_num;
        private String card_pwd;
        private String money;
        /**
         * A primitive int, so a status missing from the JSON parses as 0, which CardAdapter shows
         * as an empty label.
         */
        private int status;

        public String getId() {
            return id;
        }

        public String getCard_num() {
            return card_num;
        }

        public String getCard_pwd() {
            return card_pwd;
        }

        public String getMoney() {
            return money;
        }

        public int getStatus() {
            return status;
        }
    }
}
