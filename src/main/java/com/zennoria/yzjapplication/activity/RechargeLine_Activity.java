/*
 * Shows line packages in a grid, together with the line balance and account, and pays for a chosen
 * package through Alipay. loadLines fetches the packages and balance, keeps the list in lines for
 * the grid's click handler, and stores the balance in userConfig.line_money. Tapping a package
 * stores its id and price. The recharge button needs both before it shows a confirm dialog, and
 * startPay posts the id to get an order string. payWithAlipay runs PayTask on a new thread and
 * passes the result to payHandler, which reloads the packages on status 9000 so the new balance
 * shows.
 */
package com.zennoria.yzjapplication.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zennoria.yzjapplication.R;
import com.zennoria.yzjapplication.pay.PayResult;
import com.zennoria.yzjapplication.adapter.LineAdapter;
import com.zennoria.yzjapplication.base.BaseActivity;
import com.zennoria.yzjapplication.bean.Configure;
import com.zennoria.yzjapplication.bean.Line_page;
import com.zennoria.yzjapplication.bean.UserConfig;
import com.zennoria.yzjapplication.net.ApiConfig;
import com.zennoria.yzjapplication.net.HttpClient;
import com.zennoria.yzjapplication.tools.SignUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**线路充值
 */

public class RechargeLine_Activity extends BaseActivity {
    private RechargeLine_Activity activity;
    private TextView balanceText, accountText;
    private GridView lineGrid;
    private LineAdapter lineAdapter;
    /**
     * Kept equal to the adapter's data so that grid positions index into it. It starts empty.
     */
    private List<Line_page.DataBean.ListBean> lines = new ArrayList<>();
    private String selectedPrice;
    /**
     * selectedId starts empty and selectedPrice starts null. Both fail the TextUtils.isEmpty check
     * in viewClick until a package is tapped.
     */
    private String selectedId = "";
    private UserConfig userConfig;

    @Override
    protected int getLayoutId() {
        activity = this;
        userConfig = UserConfig.instance();
        return R.layout.recharge_line_lay;
    }

    @Override
    protected void initView() {
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.racharge_money).setOnClickListener(this);
        balanceText = findView(R.id.tx_balance);
        accountText = findView(R.id.tx_account_num);
        lineGrid = findViewById(R.id.gridView);
        lineAdapter = new LineAdapter(activity);
        lineGrid.setAdapter(lineAdapter);
        lineGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Marks the tapped cell as pressed. The selection itself lives only in selectedId
                // and selectedPrice, and it survives a reload of the list.
                view.setPressed(true);
                Line_page.DataBean.ListBean bean = lines.get(i);
                if(bean != null){
                    selectedId = bean.getId();
                    selectedPrice = bean.getPrice();
                }
            }
        });
        loadLines();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    /**
     * 获取线路套餐数据
     */
    private void loadLines() {
        showLoading(activity,getString(R.string.loading));
        HttpClient.request("call", "suite", new HttpClient.RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try{
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    if(code == 200){//请求成功
                        // The response is parsed a second time into Line_page, after the code
                        // check, to read the typed data.
                        Line_page line_page = jsonParser.fromJson(response,Line_page.class);
                        if(line_page != null){
                            Line_page.DataBean data = line_page.getData();
                            if(data != null){
                                balanceText.setText(data.getCall_money());
                                accountText.setText(getString(R.string.post_account)+data.getAccount());
                                // Also stores the balance in userConfig, so other screens that
                                // read line_money see the newer value.
                                userConfig.line_money = data.getCall_money();
                                List<Line_page.DataBean.ListBean> list = data.getList();
                                // An empty or missing list keeps the previous packages and
                                // selection.
                                if(list != null && list.size() > 0){
                                    // lines and the adapter get the same list together, which
                                    // keeps grid positions matching lines.get(i).
                                    lines = list;
                                    lineAdapter.setData(list);
                                    lineAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }catch (JSONException e){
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

    @Override
    public void viewClick(View v) {
        switch(v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.racharge_money:
                // Both the id and the price must be non-empty. Otherwise the user is asked to pick
                // a package first.
                if(TextUtils.isEmpty(selectedPrice)||TextUtils.isEmpty(selectedId)){
                    showToast(getString(R.string.sel_fir));
                    return;
                }
                showConfirmDialog(activity,getString(R.string.sure_recharge));
                break;
        }
    }

    @Override
    public void startPay() {
        showLoading(activity,getString(R.string.loading));
        OkHttpUtils
                .post()
                .url(ApiConfig.BASE_URL + "call/pay")
                .addParams("id", selectedId)
                .addParams("sign", SignUtils.sign("call,pay," + Configure.sign_key))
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
                        try{
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            if(code == 200){
                                if(object.has("data")){
                                    String payOrder = object.getString("data");
                                    if(!TextUtils.isEmpty(payOrder)){
                                        payWithAlipay(payOrder);
                                    }
                                }
                            }else{
                                showToast(object.getString("msg"));
                            }
                        }catch(Exception e){
                            showToast("网络异常，请检查重试...");
                        }
                        dismissLoading();
                    }
                });
    }

    /**
     * 调用支付宝支付
     * @param payOrderInfo 支付订单信息
     */
    private void payWithAlipay(final String payOrderInfo){
        // PayTask.pay blocks until Alipay returns, so it runs on a new thread. The result string
        // goes back through payHandler with what = 1.
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(payOrderInfo);
                Message msg = payHandler.obtainMessage();
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**支付宝支付处理
     */
    private Handler payHandler = new Handler() {
        // payHandler is created along with the activity through the no-argument Handler
        // constructor, so it handles messages on that thread's looper, where Toasts and list
        // reloads are allowed.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Parses the raw result string passed from the pay thread.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();

                    // Status 9000 reloads the packages to refresh the balance. Status 8000 means
                    // the result is still being confirmed. Any other value is reported as a
                    // failure.
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        loadLines();
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(activity, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(activity, "支付失败",
                                    Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                case 2: {
                    Toast.makeText(activity, "检查结果为：" + msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
            // A second switch on the same what value: 100 shows msg.obj as text, 101 reports
            // success and reloads, and 102 reports failure. Its codes don't overlap the first
            // switch's 1 and 2, so at most one branch runs.
            switch (msg.what) {
                case 100: {
                    String text = (String) msg.obj;
                    Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
                case 101:
                    Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                    loadLines();
                    break;
                case 102:
                    Toast.makeText(activity, "支付失败，请联系商家", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
