/*
 * Recharges the account of a given phone number with a recharge password, which can be typed in or
 * filled from a QR scan. initView shows the balance and expiry already held in the UserConfig
 * object and pre-fills the phone stored there. The scan button opens RechargeDialog. Its scan and
 * picture choices both launch CaptureActivity with request code 1, and onActivityResult writes the
 * decoded text into the password field. The recharge button checks that both fields are filled and
 * passes them to submitRecharge, which only reports the server message.
 */
package com.zennoria.yzjapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennoria.yzjapplication.R;
import com.zennoria.yzjapplication.base.BaseActivity;
import com.zennoria.yzjapplication.bean.Configure;
import com.zennoria.yzjapplication.bean.UserConfig;
import com.zennoria.yzjapplication.custom.RechargeDialog;
import com.zennoria.yzjapplication.net.ApiConfig;
import com.zennoria.yzjapplication.tools.SignUtils;
import com.zennoria.yzjapplication.zxing_sm.CaptureActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 为其他用户充值
 */

public class RechargeActivity extends BaseActivity {
    private RechargeActivity activity;
    private TextView dateText;
    private EditText phoneEdit,pwdEdit;
    private UserConfig userConfig;

    @Override
    protected int getLayoutId() {
        activity = this;
        userConfig = UserConfig.instance();
        return R.layout.recharge_lay;
    }

    @Override
    protected void initView() {
        findView(R.id.img_back).setOnClickListener(this);
        ((TextView)findView(R.id.tx_phone_money)).setText(userConfig.balance+getString(R.string.yuan));
        dateText = findView(R.id.tx_date);
        dateText.setText(getString(R.string.date)+userConfig.balance_time);
        findView(R.id.img_sm).setOnClickListener(this);
        phoneEdit = findView(R.id.edit_num);
        // Pre-filled with the phone stored in userConfig. It can be edited to another number
        // before submitting.
        phoneEdit.setText(userConfig.phone);
        pwdEdit = findView(R.id.edit_num_pwd);
        findView(R.id.tx_recharge).setOnClickListener(this);
        findView(R.id.tx_recharge_log).setOnClickListener(this);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void viewClick(View v) {
        switch(v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.img_sm:
                openScanner();
                break;
            case R.id.tx_recharge:
                // Values are sent untrimmed. Only a completely empty field is rejected, with the
                // prompt that matches it.
                String phone = phoneEdit.getText().toString();
                String pwd = pwdEdit.getText().toString();
                if(TextUtils.isEmpty(phone)){
                    showToast(getString(R.string.search_phone));
                    return;
                }
                if(TextUtils.isEmpty(pwd)){
                    showToast(getString(R.string.recharge_pwd));
                    return;
                }
                submitRecharge(phone,pwd);
                break;
            case R.id.tx_recharge_log:
                openActivity(Recharge_LogActivity.class);
                break;
        }
    }

    /**
     *打开自定义扫码对话框
     */
    private void openScanner() {
        // The local dialog is captured by its three listeners, and each one dismisses it before
        // acting. setCanceledOnTouchOutside(false) keeps a touch outside from closing it.
        final RechargeDialog dialog = new RechargeDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setOnScanClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Intent openCameraIntent = new Intent(activity,
                        CaptureActivity.class);
                startActivityForResult(openCameraIntent,1);
            }
        });
        dialog.setOnPictureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Uses the same request code 1 as the scan button and differs only by the Is_Pic
                // extra, set to true.
                Intent openCameraIntent = new Intent(activity,
                        CaptureActivity.class).putExtra("Is_Pic",true);
                startActivityForResult(openCameraIntent,1);
            }
        });
        dialog.show();
    }

    /**
     * 获取扫码结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_CODE_QR_SCAN is taken as a scan result. Other codes, including a cancel, are
        // ignored.
        if(requestCode == 1 && resultCode == CaptureActivity.RESULT_CODE_QR_SCAN){
            Bundle extras = data.getExtras();
            String result = extras.getString("qr_scan_result");
            if(!TextUtils.isEmpty(result)){
                showToast(getString(R.string.sm_suc));
                // The decoded text is taken as the recharge password. The phone field is left as
                // it is.
                pwdEdit.setText(result);
            }else{
                showToast(getString(R.string.sm_err));
            }
        }
    }

    /**
     * 提交充值
     */
    private void submitRecharge(String phone,String pwd){
        // Posts phone and pwd to call/recharge with the bearer token and a sign over
        // "call,recharge," plus sign_key. No loading dialog is shown, and the fields are not
        // cleared afterwards.
        OkHttpUtils
                .post()
                .url(ApiConfig.BASE_URL + "call/recharge")
                .addParams("phone", phone)
                .addParams("pwd", pwd)
                .addParams("sign", SignUtils.sign("call,recharge," + Configure.sign_key))
                .addHeader("Authorization", "Bearer "+userConfig.token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast("网络异常，请检查重试...");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            // The server msg is shown for any response code.
                            showToast(msg);
                        }catch(Exception e){
                            showToast("网络异常，请检查重试...");
                        }
                    }
                });
    }

}
