package com.zennoria.yzjapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennoria.yzjapplication.R;
import com.zennoria.yzjapplication.bean.Line_page;

import java.util.ArrayList;
import java.util.List;

/** Grid cells of the line packages: name and price. */
public class LineAdapter extends BaseAdapter {
    private final Context context;
    private List<Line_page.DataBean.ListBean> data = new ArrayList<>();

    public LineAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Line_page.DataBean.ListBean> list) {
        data = list;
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
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_line, parent, false);
        Line_page.DataBean.ListBean bean = data.get(position);
        ((TextView) view.findViewById(R.id.tx_name)).setText(bean.getName());
        ((TextView) view.findViewById(R.id.tx_price)).setText(bean.getPrice() + "元");
        return view;
    }
}
