/*
 * Lists cards with status 1 page by page in a pull-to-refresh list, and lets the user give a
 * listed card to a phone number through a recharge dialog. requestCards posts to card/list using a
 * shared page counter, which onLoadMore advances, failures roll back and onRefresh resets to 1.
 * The adapter passes a card id to onRechargeClick, which opens a dialog whose OK button posts that
 * id and the phone number to card/diradd.
 */
package com.zennoria.yzjapplication.fragment;

import android.app.AlertDialog;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zennoria.yzjapplication.R;
import com.zennoria.yzjapplication.adapter.CardAdapter;
import com.zennoria.yzjapplication.base.BaseLazyFragment;
import com.zennoria.yzjapplication.bean.Configure;
import com.zennoria.yzjapplication.bean.SJCardBean;
import com.zennoria.yzjapplication.bean.UserConfig;
import com.zennoria.yzjapplication.custom.LoadListView;
import com.zennoria.yzjapplication.net.ApiConfig;
import com.zennoria.yzjapplication.tools.SignUtils;
import com.zennoria.yzjapplication.tools.NetworkUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Each user action enters through one of the three overridden listener methods: refresh, load more
 * or recharge.
 */
public class SJDL_WCZCard_ManagerFrag extends BaseLazyFragment implements SwipeRefreshLayout.OnRefreshListener, CardAdapter.OnRechargeListener, LoadListView.OnLoadMoreListener {
    private Gson gson;

    private UserConfig userConfig;
    /**
     * 1-based page number, never decremented below 1.
     */
    private int page = 1;
    private int pageSize = 20;

    private SwipeRefreshLayout refreshLayout;
    /**
     * Blocks overlapping pulls until the fixed 1.5 second timer ends, however long the request
     * itself takes.
     */
    private boolean refreshing;
    private LoadListView loadListView;
    private CardAdapter cardAdapter;

    private AlertDialog rechargeDialog;


    @Override
    protected int getLayoutId() {
        gson = new Gson();
        userConfig = UserConfig.instance();
        return R.layout.wcz_frag;
    }

    @Override
    protected void initView(View view) {
        refreshLayout = view.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
        loadListView = view.findViewById(R.id.load_view);
        loadListView.setInterface(this);
        // Mode 3 of the adapter, whose recharge taps come back to this fragment through the
        // listener set next.
        cardAdapter = new CardAdapter(getActivity(), 3);
        cardAdapter.setOnRechargeListener(this);
        loadListView.setAdapter(cardAdapter);
        requestCards();
    }

    private void requestCards() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("sign", SignUtils.sign("card,list," + Configure.sign_key));
        // Only status 1 cards are requested; no type, card number or batch filter is sent.
        map.put("status", "1");

        OkHttpUtils.post().url(ApiConfig.URL + "card/list").params(map)
                .addHeader("Authorization", "Bearer " + userConfig.token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                SJCardBean cardBean = gson.fromJson(response, SJCardBean.class);
                                List<SJCardBean.DataBean> data = cardBean.getData();
                                if (data != null && data.size() > 0) {
                                    // Page 1 replaces the list and later pages append. An empty
                                    // later page leaves the list unchanged, while page stays
                                    // advanced; an empty first page empties it.
                                    if (page == 1)
                                        cardAdapter.setData(data);
                                    else
                                        cardAdapter.addData(data);
                                    cardAdapter.notifyDataSetChanged();
                                } else if (page == 1) {
                                    cardAdapter.clear();
                                    cardAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // Every non-200 code, 401 included, only shows the message and
                                // undoes the page increment.
                                showToast(msg);
                                if (page > 1) page--;
                            }
                        } catch (Exception e) {
                            showToast("网络异常，请检查重试...");
                            if (page > 1) page--;
                        }
                        // Called after every response and every error, so the list's load-more
                        // state is ended on all paths.
                        loadListView.loadComplete();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast("网络异常，请检查重试...");
                        if (page > 1) page--;
                        loadListView.loadComplete();
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // Request the next page. The response decides whether to append; a failure takes the
        // page back.
        page++;
        requestCards();
    }

    @Override
    public void onRechargeClick(String id) {//卡点击充值
        // An empty id from the adapter is ignored.
        if (!TextUtils.isEmpty(id))
            showRechargeDialog(id);
    }

    private void showRechargeDialog(final String cardId) {
        // 另外直接使用layout添加
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
                getActivity()).inflate(R.layout.recharge_dialog, null);

        // setView with a plain EditText comes before show(), and then the window content is
        // replaced by the recharge_dialog layout, whose edit_phone field is the one that is read.
        rechargeDialog = new AlertDialog.Builder(getActivity()).create();
        rechargeDialog.setView(new EditText(getActivity()));
        rechargeDialog.show();
        rechargeDialog.setCanceledOnTouchOutside(true);
        rechargeDialog.getWindow().setContentView(layout);

        final EditText phoneInput = layout.findViewById(R.id.edit_phone);
        final TextView okButton = layout.findViewById(R.id.shangjia_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty phone keeps the dialog open and shows a toast. Otherwise the dialog
                // closes and the button is disabled before the request goes out.
                String phone = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(getActivity(), "请输入手机号码...", Toast.LENGTH_SHORT).show();
                    return;
                }
                rechargeDialog.dismiss();
                okButton.setEnabled(false);
                addCardToUser(phone, cardId);
            }
        });
    }

    /**
     * Sends the phone and card id to card/diradd. A 401 triggers reLogin and every other parsed
     * reply just shows its message; the list is not reloaded afterwards.
     */
    private void addCardToUser(String phone, String id) {
        OkHttpUtils.post().url(ApiConfig.URL + "card/diradd")
                .addParams("phone", phone)
                .addParams("id", id)
                .addParams("sign", SignUtils.sign("card,diradd," + Configure.sign_key))
                .addHeader("Authorization", "Bearer " + userConfig.token)
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.getString("msg");
                    int code = jsonObject.getInt("code");
                    if (code == 401) {
                        reLogin();
                    } else {
                        showToast(msg);
                    }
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

    @Override
    public void onRefresh() {
        // When there is no network, a pull ends the spinner at once and leaves the page unchanged.
        if (!refreshing) {
            refreshing = true;
            if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                refreshLayout.setRefreshing(false);
                refreshing = false;
                return;
            }
            // Starts again from page 1, and an empty first page clears the list.
            page = 1;
            requestCards();

            // The spinner is hidden after a fixed 1500 ms, not when the response arrives, and
            // refreshing stays true until then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    refreshing = false;
                }
            }, 1500);
        }
    }
}
