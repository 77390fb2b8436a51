/*
 * Lets the user view and set the line fee charged to lower-level users, a phone fee and a card
 * switch, and shows the profit margin that the entered fee gives. initView wires the views and a
 * watcher on the fee field, then loadUserConfig fetches the user record into the UserConfig
 * object, and showFeeInfo fills the tips and edit fields from it. Tapping the card switch only
 * changes local state (cardOpen, cardStatus). submitRate sends both fees and cardStatus, and on
 * success reloads the record so the screen shows what the server stored.
 */
package com.zennoria.yzjapplication.activity;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennoria.yzjapplication.R;
import com.zennoria.yzjapplication.base.BaseActivity;
import com.zennoria.yzjapplication.bean.Configure;
import com.zennoria.yzjapplication.bean.UserConfig;
import com.zennoria.yzjapplication.net.ApiConfig;
import com.zennoria.yzjapplication.net.HttpClient;
import com.zennoria.yzjapplication.tools.SignUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 费率设置
 */

public class Rate_Setting_Activity extends BaseActivity {
    /**
     * phoneTip and feeTip show fee hints filled from string resources, profitTip the computed
     * margin, and upgradeTip a fixed explanation built from vip_name.
     */
    private TextView phoneTip,feeTip,profitTip, upgradeTip;
    private EditText phoneEdit,feeEdit;
    private ImageView cardSwitch;
    /**
     * cardOpen and cardStatus always change together: true goes with 1 and false with 0.
     * cardStatus is the value posted as card_status on submit.
     */
    private boolean cardOpen = true;
    private int cardStatus = 1;
    private Rate_Setting_Activity activity;
    private UserConfig userConfig;

    @Override
    protected int getLayoutId() {
        // Besides returning the layout, assigns activity and userConfig, which initView and the
        // network callbacks read.
        activity = this;
        userConfig = UserConfig.instance();
        return R.layout.rate_set;
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    protected void initView() {
        findView(R.id.img_back).setOnClickListener(this);
        findView(R.id.racharge).setOnClickListener(this);
        cardSwitch = findView(R.id.card_status);
        cardSwitch.setOnClickListener(this);
        upgradeTip = findView(R.id.tx_msg_me);
        // vip_name is read once here, so a later change to it in userConfig does not update this
        // text.
        upgradeTip.setText("此费率为您下级用户升级为" + userConfig.vip_name + "时的" + userConfig.vip_name + "线路费率。");
        feeEdit = findView(R.id.edit);
        phoneEdit = findView(R.id.edit_phone);
        feeTip = findView(R.id.tx_msg);
        profitTip = findView(R.id.tx_msg_pos);
        phoneTip = findView(R.id.tx_phone);

        //根据自己线路费率设置下级线路费率，显示利润
        feeEdit.addTextChangedListener(new TextWatcher() {
            @SuppressLint("StringFormatInvalid")
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every edit, including each setText call from showFeeInfo. Without
                // up_call_fee there is nothing to compare against, so the profit line is hidden.
                if(!TextUtils.isEmpty(userConfig.up_call_fee)){
                    if (!TextUtils.isEmpty(charSequence.toString())) {
                        profitTip.setVisibility(View.VISIBLE);
                        float downFee, upperFee;
                        try {
                            downFee = Float.valueOf(charSequence.toString());
                            upperFee = Float.valueOf(userConfig.up_call_fee);
                        } catch (NumberFormatException e) {
                            // Not a number yet, such as a lone ".": hidden as for an empty field.
                            profitTip.setVisibility(View.GONE);
                            return;
                        }
                        // Margin as a percent of the upper fee. A precision of 00 means zero
                        // decimals, so the result is rounded to a whole number. Example:
                        // up_call_fee 0.10 and an entered 0.15 give (0.15 - 0.10) / 0.10 * 100 =
                        // 50, shown as 50%. Entering 0.08 gives -20%.
                        String profit = String.format("%.00f", (downFee - upperFee) / upperFee * 100);
                        profitTip.setText("根据您设定的下级" + userConfig.vip_name + "线路费率，您的线路利润为" + profit + "%");
                        return;
                    }
                    profitTip.setVisibility(View.GONE);
                }else{
                    profitTip.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        loadUserConfig();
    }

    /**
     * 加载用户信息
     */
    private void loadUserConfig() {
        // Both callbacks dismiss the loading dialog. In onSuccess the call comes after the
        // try/catch, so a JSON error still clears it.
        showLoading(activity,getString(R.string.loading));
        HttpClient.request("call", "user", new HttpClient.RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Any code other than 200 leaves userConfig and the screen unchanged and shows
                    // no message.
                    if (code == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Each field is copied only if its key is present, so a missing key keeps
                        // the earlier value in userConfig.
                        if(data.has("call_fee")){
                            userConfig.call_fee = data.getString("call_fee");
                        }
                        if(data.has("user_call_money")){
                            userConfig.balance = data.getString("user_call_money");
                        }
                        if(data.has("line_money")){
                            userConfig.line_money = data.getString("line_money");
                        }
                        if(data.has("shop_money")){
                            userConfig.gold = data.getString("shop_money");
                        }
                        if(data.has("up_call_fee")){
                            userConfig.up_call_fee = data.getString("up_call_fee");
                        }
                        if(data.has("user_fee")){
                            userConfig.user_fee = data.getString("user_fee");
                        }
                        if(data.has("card_status")){
                            userConfig.card_status = data.getInt("card_status");
                            // The server value resets the local switch state and icon. Any value
                            // other than 1 counts as closed.
                            if(userConfig.card_status == 1){
                                cardOpen = true;
                                cardStatus = 1;
                                cardSwitch.setImageResource(R.mipmap.ic_switch_open);
                            }else{
                                cardOpen = false;
                                cardStatus = 0;
                                cardSwitch.setImageResource(R.mipmap.ic_switch_close);
                            }
                        }
                        if(data.has("call_active_time")){
                            userConfig.balance_time = data.getString("call_active_time");
                        }
                        // Runs only on code 200, after all the fields above are stored.
                        showFeeInfo();
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
                dismissLoading();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                showToast("网络异常，请检查重试...");
                dismissLoading();
            }
        });
    }

    /**
     * 展示线路费率 用户线路费率 提示
     */
    private void showFeeInfo() {
        if(!TextUtils.isEmpty(userConfig.up_call_fee)){
            feeTip.setText(String.format(getResources().getString(R.string.fee_tip_),userConfig.up_call_fee));
            // feeEdit first gets up_call_fee. If call_fee is also set, it overwrites that value
            // below, so the user's own fee wins. Each setText fires the watcher, so the profit
            // line is recomputed.
            feeEdit.setText(userConfig.up_call_fee);
        }
        if(!TextUtils.isEmpty(userConfig.call_fee)){
            feeEdit.setText(userConfig.call_fee);
        }
        if(!TextUtils.isEmpty(userConfig.user_fee)){
            phoneTip.setText(String.format(getResources().getString(R.string.fee_phone_),userConfig.user_fee));
            phoneEdit.setText(userConfig.user_fee);
        }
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
            case R.id.card_status:
                // Changes only the local state and icon. Nothing is sent until the submit button
                // is pressed.
                if (cardOpen) {
                    cardStatus = 0;
                    cardSwitch.setImageResource(R.mipmap.ic_switch_close);
                }else{
                    cardStatus = 1;
                    cardSwitch.setImageResource(R.mipmap.ic_switch_open);
                }
                cardOpen = !cardOpen;
                break;
            case R.id.racharge:
                // Both values are trimmed and then posted without any local validation.
                String rate = feeEdit.getText().toString().trim();
                String phoneFee = phoneEdit.getText().toString().trim();
                toggleSoftInput(feeEdit, true);
                submitRate(rate,phoneFee);
                break;
        }
    }

    /**
     * 提交用户费率
     */
    private void submitRate(String rate,String phoneFee) {
        showLoading(activity,getString(R.string.loading));
        // Posts to call/userset with the bearer token and a sign from SignUtils over
        // "call,userset," plus Configure.sign_key.
        OkHttpUtils
                .post()
                .url(ApiConfig.BASE_URL + "call/userset")
                .addParams("call_fee", rate)
                .addParams("user_fee",phoneFee)
                .addParams("card_status",String.valueOf(cardStatus))
                .addParams("sign", SignUtils.sign("call,userset," + Configure.sign_key))
                .addHeader("Authorization", "Bearer "+userConfig.token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast("网络异常，请检查重试...");
                        dismissLoading();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            // The server msg is shown whatever the code is.
                            showToast(msg);
                            int code = jsonObject.getInt("code");
                            if(code == 200){
                                // On success, reloads the user record so the fields, tips and
                                // switch reflect the stored values.
                                loadUserConfig();
                            }
                        }catch(Exception e){
                            showToast("网络异常，请检查重试...");
                        }
                        dismissLoading();
                    }
                });
    }
}
