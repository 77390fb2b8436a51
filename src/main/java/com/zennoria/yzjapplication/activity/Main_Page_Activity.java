/*
 * Home screen: restores the saved session and, for a logged-in user, fetches the profile and shows
 * one of two card fragments in fl_container. BaseActivity calls getLayoutId before initView and
 * initData, so the config is loaded before initData reads isLogin. A successful user/info response
 * updates and saves the shared config, shows the profile label, sets userLoaded and shows the card
 * manager. A 401 code sends the user to log in again. The tab buttons switch fragments only after
 * userLoaded is set, while the other buttons open their screens at any time.
 */
package com.zennoria.yzjapplication.activity;

import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.zennoria.yzjapplication.R;
import com.zennoria.yzjapplication.base.BaseActivity;
import com.zennoria.yzjapplication.bean.UserConfig;
import com.zennoria.yzjapplication.fragment.SJDL_Card_ManagerFrag;
import com.zennoria.yzjapplication.fragment.SJDL_WCZCard_ManagerFrag;
import com.zennoria.yzjapplication.net.HttpClient;

import org.json.JSONObject;

import okhttp3.Call;

/**
 * The start: restores the saved session, opens each screen and, once the user is known, shows the
 * card manager and the unused cards as two tabs.
 */
public class Main_Page_Activity extends BaseActivity {
    /**
     * The shared instance returned by loadUserConfig; fields written here are the ones HttpClient
     * later reads through UserConfig.instance().
     */
    private UserConfig userConfig;
    private TextView userText;
    /**
     * Set only after user/info succeeds; it keeps the tab buttons from showing a card fragment
     * before the profile, including the agent flag, is known.
     */
    private boolean userLoaded;

    @Override
    protected int getLayoutId() {
        userConfig = UserConfig.loadUserConfig(this);
        return R.layout.main_page;
    }

    @Override
    protected void initView() {
        userText = findView(R.id.tx_user);
        int[] ids = {R.id.tx_sms_login, R.id.tx_bind_wx, R.id.tx_call_setting, R.id.tx_card_post, R.id.tx_rate_setting,
                R.id.tx_recharge_main, R.id.tx_recharge_line, R.id.tx_tab_card, R.id.tx_tab_wcz};
        for (int id : ids) {
            findView(id).setOnClickListener(this);
        }
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        // Without a saved login no request is sent and no fragment is shown; the screen offers
        // only its buttons.
        if (!userConfig.isLogin) {
            return;
        }
        userText.setText(userConfig.phone);
        HttpClient.request("user", "info", new HttpClient.RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // An expired token is reported in the body's code field, so it is checked
                    // before data is read.
                    if (object.getInt("code") == 401) {
                        onTokenExpired();
                        return;
                    }
                    JSONObject data = object.getJSONObject("data");
                    userConfig.vip_name = data.getString("vip_name");
                    userConfig.IsDL = data.getInt("is_dl") == 1;
                    userConfig.balance = data.getString("user_call_money");
                    userConfig.balance_time = data.getString("call_active_time");
                    // Saving keeps the fetched level and balance for the next start, which
                    // restores them through loadUserConfig.
                    userConfig.saveUserConfig(Main_Page_Activity.this);
                    // The label is the phone, two spaces and vip_name; agents get two more spaces
                    // and 代理 appended, non-agents nothing.
                    userText.setText(userConfig.phone + "  " + userConfig.vip_name + (userConfig.IsDL ? "  代理" : ""));
                    userLoaded = true;
                    showFragment(new SJDL_Card_ManagerFrag());
                } catch (Exception e) {
                    showToast(getString(R.string.net_error));
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                showToast(getString(R.string.net_error));
            }
        });
    }

    /**
     * replace removes whatever fragment fl_container holds, so each tab tap swaps in a fresh
     * fragment instead of stacking them.
     */
    private void showFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
    }

    @Override
    public void viewClick(View v) {
        switch (v.getId()) {
            case R.id.tx_sms_login:
                openActivity(Code_LoginActivity.class);
                break;
            case R.id.tx_bind_wx:
                openActivity(Bind_WX_Activity.class);
                break;
            case R.id.tx_call_setting:
                openActivity(Call_SettingActivity.class);
                break;
            case R.id.tx_card_post:
                openActivity(Card_PostOut_Activity.class);
                break;
            case R.id.tx_rate_setting:
                openActivity(Rate_Setting_Activity.class);
                break;
            case R.id.tx_recharge_main:
                openActivity(RechargeActivity.class);
                break;
            case R.id.tx_recharge_line:
                openActivity(RechargeLine_Activity.class);
                break;
            case R.id.tx_tab_card:
                if (userLoaded) showFragment(new SJDL_Card_ManagerFrag());
                break;
            case R.id.tx_tab_wcz:
                if (userLoaded) showFragment(new SJDL_WCZCard_ManagerFrag());
                break;
        }
    }
}
