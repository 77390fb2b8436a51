package com.zennoria.yzjapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennoria.yzjapplication.R;
import com.zennoria.yzjapplication.bean.SJCardBean;

import java.util.ArrayList;
import java.util.List;

/** Card rows. Type 3 lists unused cards, each with a recharge button. */
public class CardAdapter extends BaseAdapter {
    private static final String[] STATUS = {"", "未使用", "已使用", "已冻结", "已过期"};
    private final Context context;
    private final int type;
    private final List<SJCardBean.DataBean> data = new ArrayList<>();
    private OnRechargeListener rechargeListener;

    public interface OnRechargeListener {
        void onRechargeClick(String id);
    }

    public CardAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void setOnRechargeListener(OnRechargeListener listener) {
        rechargeListener = listener;
    }

    public void setData(List<SJCardBean.DataBean> list) {
        data.clear();
        data.addAll(list);
    }

    public void addData(List<SJCardBean.DataBean> list) {
        data.addAll(list);
    }

    public void clear() {
        data.clear();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_card, parent, false);
        final SJCardBean.DataBean bean = data.get(position);
        ((TextView) view.findViewById(R.id.tx_card_num)).setText("卡号：" + bean.getCard_num());
        ((TextView) view.findViewById(R.id.tx_card_pwd)).setText("卡密：" + bean.getCard_pwd());
        ((TextView) view.findViewById(R.id.tx_money)).setText(bean.getMoney() + "元");
        int status = bean.getStatus();
        ((TextView) view.findViewById(R.id.tx_status)).setText(status > 0 && status < STATUS.length ? STATUS[status] : "");
        TextView recharge = view.findViewById(R.id.tx_recharge);
        recharge.setVisibility(type == 3 ? View.VISIBLE : View.GONE);
        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rechargeListener != null) {
                    rechargeListener.onRechargeClick(bean.getId());
                }
            }
        });
        return view;
    }
}
