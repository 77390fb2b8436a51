/*
 * Gson target for a page of exported card batches, with the response code and message beside the
 * data list. Each entry carries batch number, download URL, card count and creation time.
 */
package com.zennoria.yzjapplication.bean;

import java.util.List;

/** A page of card/exportlist: the exported card batches. */
public class Card_PutBean {
    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String batch_num;
        /**
         * Empty or absent until the batch file is ready; FileListAdapter shows 制作中 in either case.
         */
        private String download_url;
        private int num;
        private String create_time;

        public String getBatch_num() {
            return batch_num;
        }

        public String getDownload_url() {
            return download_url;
        }

        public int getNum() {
            return num;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
