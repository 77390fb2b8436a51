/*
 * Sends a POST to BASE_API_URL plus controller/action carrying a sign parameter and a bearer
 * token, and forwards the string body or the error to the caller's callback.
 */
package com.zennoria.yzjapplication.net;

import com.zennoria.yzjapplication.bean.Configure;
import com.zennoria.yzjapplication.bean.UserConfig;
import com.zennoria.yzjapplication.tools.SignUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/** Signed, authorised POST to controller/action with no other parameters. */
public class HttpClient {

    public interface RequestCallback {
        void onSuccess(String response);

        void onError(Call call, Exception e, int id);
    }

    public static void request(String controller, String action, final RequestCallback callback) {
        // The signed text covers only controller, action and the shared key, for user/info
        // starting "user,info,". The token is read from the current shared UserConfig at call
        // time.
        OkHttpUtils.post().url(ApiConfig.BASE_API_URL + controller + "/" + action)
                .addParams("sign", SignUtils.sign(controller + "," + action + "," + Configure.sign_key))
                .addHeader("Authorization", "Bearer " + UserConfig.instance().token)
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onError(call, e, id);
            }
        });
    }
}
