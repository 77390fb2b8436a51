/*
 * Screen that links a WeChat login, whose id is held in userConfig.openId, to a phone-number
 * account. initView wires the back arrow, the agreement link and the commit button to viewClick,
 * and commit runs submitBind. submitBind checks for an openId, an 11-character phone and a
 * non-empty password, then posts them with a sign to user/wxbind. On a 200 reply that carries
 * data, the returned token, uid and rs_status and the typed phone are written into the shared
 * UserConfig singleton and saved, and the main page opens as a fresh task.
 */
package com.zennoria.yzjapplication.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennoria.yzjapplication.R;
import com.zennoria.yzjapplication.net.ApiConfig;
import com.zennoria.yzjapplication.base.BaseActivity;
import com.zennoria.yzjapplication.bean.Configure;
import com.zennoria.yzjapplication.bean.UserConfig;
import com.zennoria.yzjapplication.tools.DialogUtils;
import com.zennoria.yzjapplication.tools.SignUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

public class Bind_WX_Activity extends BaseActivity {
    private Bind_WX_Activity activity;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private String phone, password;
    private TextView commitButton;
    private UserConfig userConfig;

    @Override
    protected void initView() {
        userConfig = UserConfig.instance();
        activity = this;
        phoneEdit = findView(R.id.edit_phone);
        passwordEdit = findView(R.id.edit_password);
        TextView textView = findView(R.id.tx_roule);
        // The label text is the app name followed directly by the agreement string.
        textView.setText(getString(R.string.app_name) + getString(R.string.roule));
        textView.setOnClickListener(this);
        ImageView imageView = findView(R.id.back);
        imageView.setOnClickListener(this);
        commitButton = findView(R.id.login_commit);
        commitButton.setOnClickListener(this);
    }

    @Override
    public void viewClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tx_roule:
                // The agreement page is served from BASE_WEB_URL rather than the API host and is
                // passed to WebActivity in the "url" extra.
                String rouleUrl = ApiConfig.BASE_WEB_URL + "article/detail?type=userprotocol&html=1";
                startActivity(new Intent(activity, WebActivity.class).putExtra("url", rouleUrl));
                break;
            case R.id.login_commit:
                submitBind();
                break;
        }
    }

    public void submitBind() {
        // binding is only possible after a WeChat login provided an openId
        if (TextUtils.isEmpty(userConfig.openId)) {
            showToast(getString(R.string.bind_err));
            return;
        }
        DialogUtils.dismiss(activity);
        phone = phoneEdit.getText().toString();
        password = passwordEdit.getText().toString();
        // Only the length is checked, and the text is not trimmed, so any 11 characters pass and
        // spaces count towards the 11.
        if (phone.length() != 11) {
            Toast.makeText(activity, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(activity, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        showProgressDialog(activity, "绑定中...");
        // The sign is computed from the fixed text "user,wxbind," plus the key, not from the
        // phone, password or openid, so it is the same for every bind request.
        OkHttpUtils.post().url(ApiConfig.BASE_API_URL + "user/wxbind")
                .addParams("username", phone).addParams("password", password)
                .addParams("openid", userConfig.openId)
                .addParams("sign", SignUtils.sign("user,wxbind," + Configure.sign_key)).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
                showToast("网络异常，请检查重试...");
            }

            void handleResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply without "code" or "msg" throws here and lands in the catch, which
                    // shows the generic failure toast.
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    // Only a 200 code with a data object logs the user in; any other code just
                    // shows the server's msg.
                    if (code == 200 && jsonObject.has("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.has("token")) {
                            userConfig.token = data.getString("token");
                        }
                        if (data.has("uid")) {
                            // uid and rs_status come back as ints and are stored as strings, e.g.
                            // 42 becomes "42"; a non-int value throws into the catch after token
                            // may already have been set.
                            userConfig.uid = String.valueOf(data.getInt("uid"));
                        }
                        if (data.has("rs_status")) {
                            userConfig.rs_status = String.valueOf(data.getInt("rs_status"));
                        }
                        userConfig.phone = phone;
                        userConfig.isLogin = true;
                        userConfig.isWXLogin = true;
                        userConfig.saveUserConfig(activity);
                        Intent intent = new Intent(activity, Main_Page_Activity.class);
                        // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing
                        // back from the main page cannot return to this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    // msg is shown on success as well as on failure.
                    showToast(msg);
                } catch (Exception e) {
                    dismissProgressDialog();
                    showToast("请求失败，请稍后再试");
                }
                // This runs after the catch too, so on a parse failure dismissProgressDialog is
                // called twice.
                dismissProgressDialog();
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        // activity is also assigned in initView, so it is set whichever of the two runs first.
        activity = Bind_WX_Activity.this;
        return R.layout.bindwx_lay;
    }
}
