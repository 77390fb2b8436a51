/*
 * Binds each recharge record to an item_recharge_log row: phone, amount with 元, card number and
 * time, each shown as the string the server sent.
 */
package com.zennoria.yzjapplication.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennoria.yzjapplication.R;
import com.zennoria.yzjapplication.bean.Call_LogBean;

/** Rows of the recharge log. */
public class RechargeLogAdapter extends ListDataAdapter<Call_LogBean.DataBean> {

    public RechargeLogAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflate(R.layout.item_recharge_log, convertView, parent);
        // Every field is set on each bind, so a recycled row never keeps an older record's values.
        Call_LogBean.DataBean bean = data.get(position);
        ((TextView) view.findViewById(R.id.tx_phone)).setText(bean.getPhone());
        ((TextView) view.findViewById(R.id.tx_money)).setText(bean.getMoney() + "元");
        ((TextView) view.findViewById(R.id.tx_card_num)).setText(bean.getCard_num());
        ((TextView) view.findViewById(R.id.tx_time)).setText(bean.getCreate_time());
        return view;
    }
}
