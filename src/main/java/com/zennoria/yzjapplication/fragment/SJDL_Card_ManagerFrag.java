/*
 * Card management screen that lists cards page by page under a type and status filter and, for
 * agent users, transfers, freezes or unfreezes the matching cards in bulk. Before each list or
 * action request, readFilters turns the type and state view texts into request codes, and the two
 * text inputs supply the card number and batch. loadCards posts to card/list with the shared page
 * counter, which the scroll listener advances and the error paths roll back. transferCards posts
 * to card/do and, on success, reloads from page one through refresh. A transfer passes through two
 * dialogs: a picker over the merchants loaded by requestUsers, then a confirmation.
 */
package com.zennoria.yzjapplication.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.zennoria.yzjapplication.bean.UsersBean;
import com.zennoria.yzjapplication.custom.MyList;
import com.zennoria.yzjapplication.custom.MyScrollView;
import com.zennoria.yzjapplication.net.ApiConfig;
import com.zennoria.yzjapplication.net.HttpClient;
import com.zennoria.yzjapplication.tools.PickerView;
import com.zennoria.yzjapplication.tools.FileUtils;
import com.zennoria.yzjapplication.tools.SignUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the click listener for its own views and for the buttons inside both dialogs, so
 * every tap is routed through onClick by view id.
 */
public class SJDL_Card_ManagerFrag extends BaseLazyFragment implements View.OnClickListener {


    private Context context;
    private Gson gson;
    private UserConfig userConfig;
    /**
     * Current 1-based page of the card list. It is incremented before a load-more request and
     * decremented when that request fails, but never below 1.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * The labels are in the same order as status codes 1 to 4, and readFilters maps the state
     * view's text to a code by its index here.
     */
    private List<String> stateLabels = new ArrayList<>();
    /**
     * readFilters matches by index, so the order of these entries decides which type code each
     * label sends.
     */
    private List<String> typeLabels = new ArrayList<>();
    /**
     * Merchant choices for both popups and the transfer picker. requestUsers fills it once, led by
     * an unselected entry, so it stays empty until that request returns at least one user.
     */
    private List<String> userLabels = new ArrayList<>();
    private List<String> userIds = new ArrayList<>();
    private String cardType = "";//卡类型
    private int cardStatus = 1;//卡状态 1未使用  2已使用  3已冻结  4已过期
    private String emptyUserId = "";//未选择商户ID
    /**
     * The picker's select listener sets this to the text after the last colon of the chosen label,
     * or clears it for the unselected entry. transferCards sends it as t_user_id whenever it is
     * non-empty, for freeze and unfreeze as well.
     */
    private String selectedUserId = "";//已选择的商户id
    private String selectedUserText;//已选择的商户电话和ID
    /**
     * Read from the start input before each list or action request, and sent as card_num only when
     * non-empty.
     */
    private String cardNum;//卡号
    /**
     * Read from the end input, and sent as batch only when non-empty.
     */
    private String batchNum;//批次号
    /**
     * Keeps one bottom-reached scroll from starting more than one page request. It is cleared once
     * that request ends, whatever its outcome.
     */
    private boolean loading = false;


    private MyScrollView scrollView;

    private MyList listView;
    private CardAdapter cardAdapter;
    private Dialog numDialog;
    private Dialog transferDialog;
    private Button dialogCancelButton;
    private Button dialogOkButton;
    private TextView numDialogCancelView;
    private TextView numDialogOkView;
    private TextView typeView;
    private TextView stateView;
    private TextView merchantSelectView;
    private TextView merchantGetView;
    private TextView searchView;
    private EditText startNumInput;
    private EditText endNumInput;
    private TextView totalNumView;
    private TextView transferView;
    private TextView freezeAllView;
    private TextView unfreezeAllView;

    @Override
    protected int getLayoutId() {
        // Besides returning the layout, this caches the host activity, a Gson parser and the user
        // config singleton, which every request below reads.
        context=getActivity();
        gson=new Gson();
        userConfig=UserConfig.instance();
        return R.layout.card_manager_frag;
    }

    @Override
    protected void initView(View view) {
        scrollView=view.findViewById(R.id.myScrollview);
        LinearLayout gone=view.findViewById(R.id.view_gone);
        scrollView.setHidingView(gone);
        listView=view.findViewById(R.id.loadView);
        typeView=view.findViewById(R.id.tx_card_type);
        typeView.setOnClickListener(this);
        stateView=view.findViewById(R.id.tx_card_state);
        stateView.setOnClickListener(this);
        merchantSelectView=view.findViewById(R.id.tx_card_shangj);
        merchantSelectView.setOnClickListener(this);
        merchantGetView=view.findViewById(R.id.tx_card_shangj_get);
        merchantGetView.setOnClickListener(this);
        LinearLayout merchantSelectLayout=view.findViewById(R.id.lin_shangj_sel);
        LinearLayout batchActionLayout=view.findViewById(R.id.lin_all_card);
        // Only agents (IsDL) see the merchant selector and the bulk transfer, freeze and unfreeze
        // row, so other users cannot reach those actions.
        if (userConfig.IsDL){
            merchantSelectLayout.setVisibility(View.VISIBLE);
            batchActionLayout.setVisibility(View.VISIBLE);
        }else{
            merchantSelectLayout.setVisibility(View.GONE);
            batchActionLayout.setVisibility(View.GONE);
        }
        searchView=view.findViewById(R.id.tx_card_search);
        searchView.setOnClickListener(this);
        startNumInput=view.findViewById(R.id.edit_start_num);
        endNumInput=view.findViewById(R.id.edit_end_num);
        totalNumView=view.findViewById(R.id.tx_all_num);
        transferView=view.findViewById(R.id.tx_huabo);
        transferView.setOnClickListener(this);
        freezeAllView=view.findViewById(R.id.tx_dongj_all);
        freezeAllView.setOnClickListener(this);
        unfreezeAllView=view.findViewById(R.id.tx_jied_all);
        unfreezeAllView.setOnClickListener(this);

        // The second argument sets the adapter's mode: this screen uses 1 and the recharge screen
        // uses 3.
        cardAdapter=new CardAdapter(getActivity(),1);
        listView.setAdapter(cardAdapter);
        //arraylist 存值
        stateLabels.add("未使用");
        stateLabels.add("已使用");
        stateLabels.add("已冻结");
        stateLabels.add("已过期");
        typeLabels.add("全部");//""
        typeLabels.add("电话卡");//1
        typeLabels.add("购物卡");//2
        typeLabels.add("混合卡");//3
        // The initial texts are the first labels, which readFilters maps to all types and status
        // 1, the same as the field defaults.
        typeView.setText(typeLabels.get(0));
        stateView.setText(stateLabels.get(0));

        // 给scrollview设置滑动监听
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE: {
                        // this method will be invoked when scrollview
                        // has scrolled
                        int scrollY = scrollView.getScrollY();
                        // get the height of ScrollView
                        int height = scrollView.getHeight();
                        // get the height of scrollviewLayout
                        int scrollViewMeasuredHeight = scrollView
                                .getChildAt(0).getMeasuredHeight();
                        // The bottom counts as reached when the content height is at most the
                        // scroll offset plus the visible height. For example, content 2000, offset
                        // 1400 and height 600 give 2000 <= 2000, so the next page loads.
                        if (scrollViewMeasuredHeight <= scrollY + height) {
                            if (!loading){
                                // 如果scrollview滚动到底部,并且此时不在加载中则加载更多
                                page++; // 当前页加1
                                loading=true;
                                // 开始加载数据
                                loadCards();
                            }
                        }
                    }
                    break;
                }
                // Returning false leaves the touch to the scroll view, so normal scrolling still
                // happens.
                return false;
            }
        });
        // The first page and the merchant list are requested side by side; the first list request
        // uses the field defaults without calling readFilters.
        loadCards();
        requestUsers();
    }

    //获取商家
    private void requestUsers() {
        // Fetches the merchants for the transfer picker. A non-200 code, a JSON parse error or a
        // request error adds nothing, and the transfer button then shows its no-merchant toast.
        HttpClient.request("card", "users", new HttpClient.RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        UsersBean usersBean = gson.fromJson(response, UsersBean.class);
                        List<UsersBean.DataBean> users = usersBean.getData();
                        // An empty list adds nothing at all, not even the unselected entry, so
                        // userLabels stays empty.
                        if (users.size() > 0) {
                            addUsers(users);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }

    /**
     * Builds two parallel lists in which position i of userLabels matches position i of userIds,
     * starting with the unselected entry. Each label ends with the uid after its last colon, and
     * showNumDialog reads the id back from there.
     */
    private void addUsers(List<UsersBean.DataBean> users) {
        userLabels.add("未选择");
        userIds.add(emptyUserId);
        for (UsersBean.DataBean record : users) {
            userIds.add(record.getUid());
            userLabels.add("Tel:" + record.getMobile() + " Uid:" + record.getUid());
        }
    }

    //加载卡
    private void loadCards() {
        // Sends the current page and filters. The type may be empty for all types, while the card
        // number and batch are left out when blank.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        // The signature input is the route name plus the configured key, so it is the same for
        // every page and filter.
        map.put("sign", SignUtils.sign("card,list," + Configure.sign_key));
        map.put("type", cardType);
        map.put("status", String.valueOf(cardStatus));
        if (!TextUtils.isEmpty(cardNum))
            map.put("card_num", cardNum);
        if (!TextUtils.isEmpty(batchNum))
            map.put("batch", batchNum);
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
                                    // Page 1 replaces the adapter's rows and later pages append to
                                    // them. An empty page leaves the list unchanged, even when
                                    // page is 1, and page stays where it is.
                                    if (page == 1)
                                        cardAdapter.setData(data);
                                    else
                                        cardAdapter.addData(data);
                                    cardAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // A 401 sends the user to log in again and keeps the page as it
                                // was. Any other code shows the server message and undoes the page
                                // increment.
                                if (code == 401) {
                                    reLogin();
                                } else {
                                    showToast(msg);
                                    if (page > 1) page--;
                                }
                            }
                        } catch (Exception e) {
                            showToast("网络异常，请检查重试...");
                            if (page > 1) page--;
                        }
                        // Reached after success, a server error and a parse failure alike, so the
                        // scroll listener can load again. dismissLoading closes the spinner opened
                        // by a search or an action.
                        loading=false;
                        dismissLoading();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast("网络异常，请检查重试...");
                        if (page > 1) page--;
                        loading=false;
                        dismissLoading();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Dialog buttons register this same listener when their dialog is built, so their ids are
        // handled here alongside the screen's own views.
        switch (v.getId()) {
            case R.id.tx_huabo: {//划拨
                // The filters and inputs are read before the picker opens, so the card/do request
                // uses the type and status seen at this tap. The card number and batch are read
                // again on final confirmation.
                readFilters();//获取筛选需要的值
                cardNum=startNumInput.getText().toString().trim();
                batchNum=endNumInput.getText().toString().trim();
                // userLabels is non-empty only after requestUsers has found merchants.
                if (userLabels.size() > 0)
                    showNumDialog();
                else
                    Toast.makeText(context, getString(R.string.vip_no), Toast.LENGTH_SHORT).show();
            }
            break;
            case R.id.tx_dongj_all: {//批量冻结
                readFilters();//获取筛选需要的值
                cardNum=startNumInput.getText().toString().trim();
                batchNum=endNumInput.getText().toString().trim();
                // Action 2 freezes every card that matches the current filters, card number and
                // batch. Any merchant id still held from an earlier pick is sent too.
                transferCards("2");
            }
            break;
            case R.id.tx_jied_all: {//批量解冻
                readFilters();//获取筛选需要的值
                cardNum=startNumInput.getText().toString().trim();
                batchNum=endNumInput.getText().toString().trim();
                // Action 3 sends the same parameters as the freeze action.
                transferCards("3");
            }
            break;
            case R.id.tx_cancle: {//取消
                if (numDialog != null)
                    numDialog.dismiss();
            }
            break;
            case R.id.tx_ok: {//确定
                // Closes the picker, and opens the confirmation only when the picked label yielded
                // a merchant id.
                if (numDialog != null)
                    numDialog.dismiss();
                if (!TextUtils.isEmpty(selectedUserId))
                    showTransferDialog();
            }
            break;
            case R.id.dialog_cancel: {
                if (transferDialog != null)
                    transferDialog.dismiss();
            }
            break;
            case R.id.dialog_ok: {//最终点击ok划拨
                if (transferDialog != null)
                    transferDialog.dismiss();
                // The card number and batch are re-read here, but the type and status keep the
                // values read when the transfer button was tapped.
                cardNum=startNumInput.getText().toString().trim();
                batchNum=endNumInput.getText().toString().trim();
                // Both checks run again at the final tap; once a merchant is picked, action 1
                // transfers the matching cards to selectedUserId.
                if (TextUtils.isEmpty(selectedUserId)) {
                    Toast.makeText(context, getString(R.string.vip_sel), Toast.LENGTH_SHORT)
                            .show();
                } else if (emptyUserId.equals(selectedUserId)) {
                    Toast.makeText(context, getString(R.string.vip_sel_no),
                            Toast.LENGTH_SHORT).show();
                } else {

                    transferCards("1");
                }
            }
            break;
            case R.id.tx_card_shangj://商家
                // The merchant views' text is never read back in this class; only the type and
                // state views are parsed, by readFilters.
                FileUtils.showPopup(getActivity(), merchantSelectView.getWidth(), userLabels, merchantSelectView);
                break;
            case R.id.tx_card_shangj_get://商家
                FileUtils.showPopup(getActivity(), merchantGetView.getWidth(), userLabels, merchantGetView);
                break;
            case R.id.tx_card_state: {//状态
                FileUtils.showPopup(getActivity(), stateView.getWidth(), stateLabels, stateView);
                break;
            }
            case R.id.tx_card_type: {//类型
                FileUtils.showPopup(getActivity(), typeView.getWidth(), typeLabels, typeView);
                break;
            }
            case R.id.tx_card_search: {//查询
                readFilters();//获取筛选需要的值
                cardNum=startNumInput.getText().toString().trim();
                batchNum=endNumInput.getText().toString().trim();
                // A search starts again from page 1 and empties the adapter right away, so old
                // rows are not shown while the request runs. loadCards closes the spinner.
                page = 1;
                if (cardAdapter != null) {
                    cardAdapter.clear();
                    cardAdapter.notifyDataSetChanged();
                }
                showLoading(context, getString(R.string.loading));
                loadCards();
                break;
            }
        }
    }

    //划拨确认框
    private void showTransferDialog() {
        // 另外直接使用layout添加
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
                getActivity()).inflate(R.layout.act_dialog, null);

        // A new dialog is built on each call. Its window content is set after show(), which
        // replaces the AlertDialog's default content with the act_dialog layout.
        transferDialog = new AlertDialog.Builder(getActivity()).create();
        transferDialog.show();
        transferDialog.setCanceledOnTouchOutside(true);
        transferDialog.getWindow().setContentView(layout);
        dialogCancelButton = layout.findViewById(R.id.dialog_cancel);
        dialogCancelButton.setOnClickListener(this);
        dialogOkButton = layout.findViewById(R.id.dialog_ok);
        dialogOkButton.setOnClickListener(this);
        TextView dialogTextAbout = layout.findViewById(R.id.dialog_text_about);
        // The question shows the full picked label, that is the phone and uid.
        dialogTextAbout.setText("确定划拨到" + " " + selectedUserText
                + "?");
    }

    //划拨 下拉框
    private void showNumDialog() {
        // 另外直接使用layout添加
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
                getActivity()).inflate(R.layout.act_dialog_sel_num, null);

        // A new picker dialog over userLabels is built each time. Picking an item updates
        // selectedUserText and selectedUserId at once, before OK is tapped.
        numDialog = new AlertDialog.Builder(getActivity()).create();
        numDialog.show();
        numDialog.setCanceledOnTouchOutside(true);
        numDialog.getWindow().setContentView(layout);
        numDialogCancelView = layout.findViewById(R.id.tx_cancle);
        numDialogOkView = layout.findViewById(R.id.tx_ok);
        numDialogCancelView.setOnClickListener(this);
        numDialogOkView.setOnClickListener(this);

        PickerView pickerView = layout.findViewById(R.id.picker);
        pickerView.setData(userLabels);
        pickerView.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String result) {
                selectedUserText = result;
                if (!TextUtils.isEmpty(result) && !result.equals("未选择")) {
                    // The id is the text after the last colon, so "Tel:123 Uid:57" gives "57". The
                    // unselected entry and empty text clear the id.
                    selectedUserId = result.substring(result.lastIndexOf(":") + 1);
                } else {
                    selectedUserId = "";
                }
            }
        });
        // When a merchant exists, the picker starts on index 1, the first merchant, because index
        // 0 is the unselected entry.
        if (userLabels.size() > 1)
            pickerView.setSelected(1);
        else
            pickerView.setSelected(0);

        // 获取dialog的window窗口对象,设置dialog显示位置
        Window window = numDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wl = window.getAttributes();
        // With bottom gravity, y is the window's offset of 40 pixels up from the bottom edge.
        wl.y = 40;
        window.setAttributes(wl);

        //动画功能使用这个
        window.setWindowAnimations(R.style.DataSheetAnimation);
    }

    /**
     * Maps the two filter texts to request codes by their position in the label lists. Type index
     * 0 gives an empty type and indexes 1 to 3 give "1" to "3"; state index k gives status k+1.
     * Text that matches no label falls back to all types and status 1.
     */
    private void readFilters() {
        String type = typeView.getText().toString().trim();
        String state = stateView.getText().toString().trim();

        if (type.equals(typeLabels.get(0)))
            cardType = "";
        else if (type.equals(typeLabels.get(1)))
            cardType = "1";
        else if (type.equals(typeLabels.get(2)))
            cardType = "2";
        else if (type.equals(typeLabels.get(3)))
            cardType = "3";
        else
            cardType = "";
        if (state.equals(stateLabels.get(0)))
            cardStatus = 1;
        else if (state.equals(stateLabels.get(1)))
            cardStatus = 2;
        else if (state.equals(stateLabels.get(2)))
            cardStatus = 3;
        else if (state.equals(stateLabels.get(3)))
            cardStatus = 4;
        else
            cardStatus = 1;
    }

    //点击查询的 刷新
    public void refresh() {
        // Performs the same reset as the search button, without opening a spinner. transferCards
        // calls it after a successful action.
        readFilters();//获取筛选需要的值
        cardNum=startNumInput.getText().toString().trim();
        batchNum=endNumInput.getText().toString().trim();
            page = 1;
        if (cardAdapter != null) {
            cardAdapter.clear();
            cardAdapter.notifyDataSetChanged();
        }
        loadCards();
    }
    //类型：1 划拨，2冻结，3解冻 ；卡类型：1话费卡 2购物卡 3混合卡
    private void transferCards(String action) {
        // This spinner is closed when the response or the error arrives, and a 200 code reloads
        // the list from page 1.
        showLoading(context, getString(R.string.loading));
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", action);
        // Signed over the card/do route name and the configured key, unlike the list request.
        map.put("sign", SignUtils.sign("card,do," + Configure.sign_key));
        map.put("type", cardType);
        map.put("status", String.valueOf(cardStatus));
        if (!TextUtils.isEmpty(selectedUserId))
            map.put("t_user_id", selectedUserId);
        if (!TextUtils.isEmpty(cardNum))
            map.put("card_num", cardNum);
        if (!TextUtils.isEmpty(batchNum))
            map.put("batch", batchNum);
        OkHttpUtils.post().url(ApiConfig.URL + "card/do").params(map)
                .addHeader("Authorization", "Bearer " + userConfig.token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            // The server message is shown for every code, 401 included; this
                            // handler never calls reLogin.
                            showToast(msg);
                            if (jsonObject.getInt("code") == 200) {
                                refresh();
                            }
                        } catch (Exception e) {
                            showToast("网络异常，请检查重试...");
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
}
