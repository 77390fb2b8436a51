package com.zennoria.yzjapplication.bean;

public class Configure {
    /** Shared with the server; each request signs "controller,action," + sign_key. */
    public static final String sign_key = "yzj_card_2026_sign";
}
