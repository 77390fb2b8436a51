/*
 * Holds the session and profile of the logged-in user in one shared instance, stored as a JSON
 * string under "user" in private preferences. loadUserConfig replaces the shared instance with the
 * saved copy or a fresh empty one. saveUserConfig writes the whole object back. clearUserConfig
 * wipes the preferences and installs a new instance, so references taken earlier keep the old
 * values.
 */
package com.zennoria.yzjapplication.bean;

import android.content.Context;

import com.google.gson.Gson;

/** The logged-in user's session and settings, kept as JSON in SharedPreferences. */
public class UserConfig {
    private static final String PREFS = "user_config";
    /**
     * Static fields are skipped by Gson, so only the instance fields below are saved and restored.
     */
    private static UserConfig userConfig;

    public boolean isLogin;
    public boolean isWXLogin;
    public String token;
    public String uid;
    public String rs_status;
    public String phone;
    public String openId;
    public String vip_name;
    public boolean IsDL;
    public String call_fee;
    public String up_call_fee;
    public String user_fee;
    public String balance;
    public String balance_time;
    public String line_money;
    public String gold;
    public int card_status;

    public static synchronized UserConfig instance() {
        // Created lazily and empty, so before any load every field is null, false or 0.
        if (userConfig == null) {
            userConfig = new UserConfig();
        }
        return userConfig;
    }

    public void saveUserConfig(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("user", new Gson().toJson(this)).apply();
    }

    /** Restores the saved session into the shared instance. */
    public static synchronized UserConfig loadUserConfig(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("user", null);
        // With nothing saved a new empty config is used, so isLogin is false.
        userConfig = json == null ? new UserConfig() : new Gson().fromJson(json, UserConfig.class);
        return userConfig;
    }

    public static synchronized void clearUserConfig(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        userConfig = new UserConfig();
    }
}
