package com.zennoria.yzjapplication.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennoria.yzjapplication.R;
import com.zennoria.yzjapplication.bean.Card_PutBean;

import java.util.ArrayList;
import java.util.List;

/** Rows of exported batches; a tap hands the row, tagged with its position, to the listener. */
public class FileListAdapter extends BaseAdapter {
    private final Context context;
    private final CardItemListener listener;
    private final List<String> downloaded;
    private final List<Card_PutBean.DataBean> data = new ArrayList<>();

    public interface CardItemListener {
        void postData(View view);
    }

    public FileListAdapter(Context context, CardItemListener listener, List<String> downloaded) {
        this.context = context;
        this.listener = listener;
        this.downloaded = downloaded;
    }

    public void setData(List<Card_PutBean.DataBean> list) {
        data.clear();
        data.addAll(list);
    }

    public void addData(List<Card_PutBean.DataBean> list) {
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
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_file, parent, false);
        Card_PutBean.DataBean bean = data.get(position);
        ((TextView) view.findViewById(R.id.tx_batch_num)).setText(bean.getBatch_num());
        ((TextView) view.findViewById(R.id.tx_num)).setText(bean.getNum() + "张");
        ((TextView) view.findViewById(R.id.tx_time)).setText(bean.getCreate_time());
        String state = TextUtils.isEmpty(bean.getDownload_url()) ? "制作中" : "下载";
        for (String path : downloaded) {
            if (path.contains("File_" + bean.getBatch_num() + ".xlsx")) {
                state = "已下载";
            }
        }
        ((TextView) view.findViewById(R.id.tx_state)).setText(state);
        view.setTag(position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.postData(v);
            }
        });
        return view;
    }
}
