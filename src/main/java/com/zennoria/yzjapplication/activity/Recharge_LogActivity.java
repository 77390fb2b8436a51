/*
 * Lists the user's recharge records page by page in a LoadListView. initView registers this
 * activity as the load-more listener and loads page 1. Each onLoadMore moves page forward and
 * calls loadLog. loadLog posts page and pageSize to card/rechangelist, replaces the adapter data
 * for page 1 and appends it for later pages, and ends both callbacks with loadComplete and
 * dismissLoading.
 */
package com.zennoria.yzjapplication.activity;

import android.view.View;

import com.zennoria.yzjapplication.R;
import com.zennoria.yzjapplication.adapter.RechargeLogAdapter;
import com.zennoria.yzjapplication.base.BaseActivity;
import com.zennoria.yzjapplication.bean.Call_LogBean;
import com.zennoria.yzjapplication.bean.Configure;
import com.zennoria.yzjapplication.bean.UserConfig;
import com.zennoria.yzjapplication.custom.LoadListView;
import com.zennoria.yzjapplication.net.ApiConfig;
import com.zennoria.yzjapplication.tools.SignUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

/**充值记录
 */

public class Recharge_LogActivity extends BaseActivity implements LoadListView.OnLoadMoreListener{
    private Recharge_LogActivity activity;
    /**
     * page counts from 1. The pageSize of 20 is sent with every request.
     */
    private int page = 1,pageSize = 20;
    private UserConfig userConfig;
    private RechargeLogAdapter logAdapter;
    private LoadListView listView;

    @Override
    protected int getLayoutId() {
        activity = this;
        userConfig = UserConfig.instance();
        return R.layout.recharge_log;
    }

    @Override
    protected void initView() {
        findView(R.id.img_back).setOnClickListener(this);
        listView = findView(R.id.load_listview);
        listView.setInterface(this);
        logAdapter = new RechargeLogAdapter(activity);
        listView.setAdapter(logAdapter);
        // Only this first load shows the loading dialog here.
        showLoading(activity,getString(R.string.loading));
        loadLog();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    /**
     * 充值记录
     */

    private void loadLog() {
        OkHttpUtils
                .post()
                .url(ApiConfig.BASE_URL + "card/rechangelist")
                .addParams("sign", SignUtils.sign("card,rechangelist,"+ Configure.sign_key))
                .addParams("page", String.valueOf(page))
                .addParams("pageSize", String.valueOf(pageSize))
                .addHeader("Authorization", "Bearer "+userConfig.token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast("网络异常，请检查重试...");
                        // Steps page back so that the failed page is requested again. It never
                        // goes below 1.
                        if (page > 1) page--;
                        listView.loadComplete();
                        dismissLoading();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try{
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            if(200 == code){
                                Call_LogBean log = jsonParser.fromJson(response,Call_LogBean.class);
                                List<Call_LogBean.DataBean> data = log.getData();
                                // An empty or null page leaves the adapter and page unchanged, so
                                // a later load-more asks for the page after it. Example: page 3
                                // comes back empty, page stays 3, and the next request is for page
                                // 4.
                                if(data != null && data.size() > 0){
                                    // Page 1 replaces any existing rows. Later pages are appended
                                    // to the rows already shown.
                                    if(page == 1){
                                        logAdapter.setData(data);
                                    }else{
                                        logAdapter.addData(data);
                                    }
                                    logAdapter.notifyDataSetChanged();
                                }
                            }else if(code == 401){//token已过期
                                // Hands off to BaseActivity's onTokenExpired. page is not stepped
                                // back on this path.
                                onTokenExpired();
                            }else{
                                showToast(object.getString("msg"));
                                // Any other server code shows its msg and steps page back, as with
                                // a network error.
                                if (page > 1) page--;
                            }
                        }catch(Exception e){
                            showToast("网络异常，请检查重试...");
                            if (page > 1) page--;
                        }
                        // Runs after every outcome of onResponse, because the catch above also
                        // handles parse errors.
                        listView.loadComplete();
                        dismissLoading();
                    }
                });
    }

    @Override
    public void viewClick(View view) {
        switch(view.getId()){
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // The page number rises before the request. A failed request takes it back, so the next
        // load asks for the same page again.
        page ++;
        loadLog();
    }
}
