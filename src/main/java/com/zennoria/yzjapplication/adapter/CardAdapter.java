/*
 * Binds card records to item_card rows, showing number, password, amount and a status label. The
 * type given at construction decides whether the recharge button is visible, and only type 3 shows
 * it. A tap on that button passes the card's id to the listener set through setOnRechargeListener.
 */
package com.zennoria.yzjapplication.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennoria.yzjapplication.R;
import com.zennoria.yzjapplication.bean.SJCardBean;

/** Card rows. Type 3 lists unused cards, each with a recharge button. */
public class CardAdapter extends ListDataAdapter<SJCardBean.DataBean> {
    /**
     * Indexed by status code; index 0 is unused, so status 1 maps to 未使用 and 4 to 已过期.
     */
    private static final String[] STATUS = {"", "未使用", "已使用", "已冻结", "已过期"};
    private final int type;
    private OnRechargeListener rechargeListener;

    public interface OnRechargeListener {
        void onRechargeClick(String id);
    }

    public CardAdapter(Context context, int type) {
        super(context);
        this.type = type;
    }

    public void setOnRechargeListener(OnRechargeListener listener) {
        rechargeListener = listener;
    }

    /**
     * Empties the rows without notifying the list, so the caller must refresh the view or set new
     * data afterwards.
     */
    public void clear() {
        data.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflate(R.layout.item_card, convertView, parent);
        final SJCardBean.DataBean bean = data.get(position);
        ((TextView) view.findViewById(R.id.tx_card_num)).setText("卡号：" + bean.getCard_num());
        ((TextView) view.findViewById(R.id.tx_card_pwd)).setText("卡密：" + bean.getCard_pwd());
        ((TextView) view.findViewById(R.id.tx_money)).setText(bean.getMoney() + "元");
        int status = bean.getStatus();
        ((TextView) view.findViewById(R.id.tx_status)).setText(status > 0 && status < STATUS.length ? STATUS[status] : "");
        TextView recharge = view.findViewById(R.id.tx_recharge);
        recharge.setVisibility(type == 3 ? View.VISIBLE : View.GONE);
        // Set again on every bind because recycled rows keep their old listener; the final bean
        // makes the click report the card this row now shows. The listener field is read at click
        // time.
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
