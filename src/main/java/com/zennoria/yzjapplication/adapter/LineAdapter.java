/*
 * Binds each line package to an item_line cell, showing its name and its price followed by 元.
 */
package com.zennoria.yzjapplication.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennoria.yzjapplication.R;
import com.zennoria.yzjapplication.bean.Line_page;

/** Grid cells of the line packages: name and price. */
public class LineAdapter extends ListDataAdapter<Line_page.DataBean.ListBean> {

    public LineAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflate(R.layout.item_line, convertView, parent);
        // The price is the string the server sent with the unit appended, so no number formatting
        // happens here.
        Line_page.DataBean.ListBean bean = data.get(position);
        ((TextView) view.findViewById(R.id.tx_name)).setText(bean.getName());
        ((TextView) view.findViewById(R.id.tx_price)).setText(bean.getPrice() + "元");
        return view;
    }
}
