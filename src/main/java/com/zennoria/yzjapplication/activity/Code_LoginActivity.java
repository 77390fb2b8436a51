/*
 * Logs in with a phone number and an SMS code. The send-code button disables itself, starts a
 * two-minute SmsCodeTimer that shows the seconds left and enables the button again at the end, and
 * posts the phone to sms/send. login posts the phone and code to user/smslogin. A 200 reply with
 * data stores the token, uid, rs_status and phone in the UserConfig singleton, marks the login as
 * not a WeChat one, saves it and opens the main page as a new task.
 */
package com.zennoria.yzjapplication.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennoria.yzjapplication.R;
import com.zennoria.yzjapplication.net.ApiConfig;
import com.zennoria.yzjapplication.base.BaseActivity;
import com.zennoria.yzjapplication.bean.Configure;
import com.zennoria.yzjapplication.bean.UserConfig;
import com.zennoria.yzjapplication.tools.SignUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class Code_LoginActivity extends BaseActivity {

    private Code_LoginActivity activity;
    private EditText phoneEdit, codeEdit;
    private UserConfig userConfig;
    private String phone, code;
    private TextView sendCodeButton;
    private SmsCodeTimer countDownTimer;

    @Override
    protected void initView() {
        activity = this;
        userConfig = UserConfig.instance();
        // 2 * 60 * 1000 = 120000 ms in total, ticking every 1000 ms.
        countDownTimer = new SmsCodeTimer(2 * 60 * 1000, 1000);
        ImageView imageView = findView(R.id.back);
        imageView.setOnClickListener(this);
        phoneEdit = findView(R.id.edit_phone);
        codeEdit = findView(R.id.edit_key);
        sendCodeButton = findView(R.id.register_key);
        sendCodeButton.setOnClickListener(this);
        TextView commitButton = findView(R.id.register_commit);
        commitButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // The countdown runs on while the screen is stopped, so the send button comes back when
        // it ends; it is cancelled only when the screen goes away.
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void initListener() {

    }



    @Override
    public void viewClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.register_key:
                sendSmsCode();
                break;
            case R.id.register_commit:
                login();
                break;
        }
    }

    private void login() {
        // Both fields are trimmed and must only be non-empty; unlike the bind screen, the phone
        // length is not checked.
        phone = phoneEdit.getText().toString().trim();
        code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("手机号码不能为空");
            return;
        } else if (TextUtils.isEmpty(code)) {
            showToast("验证码不能为空");
            return;
        }
        showProgressDialog(activity, getString(R.string.login_ing));
        // The sign comes from the fixed text "user,smslogin," plus the key, so it does not depend
        // on the phone or the code.
        OkHttpUtils.post().url(ApiConfig.BASE_API_URL + "user/smslogin")
                .addParams("username", phone).addParams("code", code)
                .addParams("sign", SignUtils.sign("user,smslogin," + Configure.sign_key)).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                showToast("出现未知错误");
                dismissProgressDialog();
            }

            void handleResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // This local code is the reply status and hides the code field, which holds
                    // the typed SMS code.
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200 && jsonObject.has("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data != null) {
                            if (data.has("token")) {
                                userConfig.token = data.getString("token");
                            }
                            if (data.has("uid")) {
                                userConfig.uid = String.valueOf(data.getInt("uid"));
                            }
                            if (data.has("rs_status")) {
                                userConfig.rs_status = String.valueOf(data.getInt("rs_status"));
                            }
                            userConfig.phone = phone;
                            userConfig.isLogin = true;
                            // false marks a phone login; Bind_WX_Activity sets this flag to true.
                            userConfig.isWXLogin = false;
                            userConfig.saveUserConfig(activity);
                            Intent intent = new Intent(activity, Main_Page_Activity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }
                    showToast(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dismissProgressDialog();
            }
        });
    }

    private void sendSmsCode() {
        phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("手机号码不能为空");
            return;
        }
        // The button is disabled before the request is sent, and only the timer turns it back on,
        // so even after a network error the user waits the full two minutes.
        sendCodeButton.setClickable(false);
        sendCodeButton.setSelected(true);
        countDownTimer.start();
        OkHttpUtils.post().url(ApiConfig.BASE_API_URL + "sms/send")
                .addParams("phone", phone).addParams("type", "3")
                .addParams("sign", SignUtils.sign("sms,send," + Configure.sign_key)).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // An error leaves the countdown running and the button disabled.
                showToast("网络异常，请检查重试...");
            }

            void handleResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.getString("msg");
                    showToast(msg);
                } catch (Exception e) {
                    showToast("网络异常，请检查重试...");
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // activity is assigned in initView here, not in getLayoutId.
        return R.layout.code_login_lay;
    }

    @Override
    protected void initData() {

    }

    // counts down until a new SMS code may be requested
    class SmsCodeTimer extends CountDownTimer {
        public SmsCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division turns the remaining milliseconds into whole seconds, e.g. 119500 ms
            // shows 119.
            sendCodeButton.setText("倒计时(" + millisUntilFinished / 1000 + ")");
        }

        @Override
        public void onFinish() {
            // Undoes what sendSmsCode set up: the label text, clickable and the selected state.
            sendCodeButton.setText("获取验证码");
            sendCodeButton.setClickable(true);
            sendCodeButton.setSelected(false);
        }
    }
}
