package com.zennoria.yzjapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennoria.yzjapplication.R;
import com.zennoria.yzjapplication.bean.Call_LogBean;

import java.util.ArrayList;
import java.util.List;

/** Rows of the recharge log. */
public class RechargeLogAdapter extends BaseAdapter {
    private final Context context;
    private final List<Call_LogBean.DataBean> data = new ArrayList<>();

    public RechargeLogAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Call_LogBean.DataBean> list) {
        data.clear();
        data.addAll(list);
    }

    public void addData(List<Call_LogBean.DataBean> list) {
        data.addAll(list);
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
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_recharge_log, parent, false);
        Call_LogBean.DataBean bean = data.get(position);
        ((TextView) view.findViewById(R.id.tx_phone)).setText(bean.getPhone());
        ((TextView) view.findViewById(R.id.tx_money)).setText(bean.getMoney() + "元");
        ((TextView) view.findViewById(R.id.tx_card_num)).setText(bean.getCard_num());
        ((TextView) view.findViewById(R.id.tx_time)).setText(bean.getCreate_time());
        return view;
    }
}
