/*
 * Gson target for a page of recharge records, a data list whose entries hold phone, amount, card
 * number and time. Field names match the JSON keys, so renaming one breaks parsing.
 */
package com.zennoria.yzjapplication.bean;

import java.util.List;

/** A page of card/rechangelist: the recharges this user made. */
public class Call_LogBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String phone;
        private String money;
        private String card_num;
        private String create_time;

        public String getPhone() {
            return phone;
        }

        public String getMoney() {
            return money;
        }

        public String getCard_num() {
            return card_num;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
