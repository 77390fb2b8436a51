/*
 * Binds exported batches to item_file rows with batch number, card count, time and a state label.
 * The state is 制作中 while the batch has no download URL and 下载 once it has one. It becomes 已下载 when
 * any path in the downloaded list names that batch's file. Each row is tagged with its position so
 * the receiver of postData can find the batch.
 */
package com.zennoria.yzjapplication.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennoria.yzjapplication.R;
import com.zennoria.yzjapplication.bean.Card_PutBean;

import java.util.List;

/** Rows of exported batches; a tap hands the row, tagged with its position, to the listener. */
public class FileListAdapter extends ListDataAdapter<Card_PutBean.DataBean> {
    private final CardItemListener listener;
    /**
     * Held by reference, so paths the caller adds later show up at the next bind.
     */
    private final List<String> downloaded;

    public interface CardItemListener {
        void postData(View view);
    }

    public FileListAdapter(Context context, CardItemListener listener, List<String> downloaded) {
        super(context);
        this.listener = listener;
        this.downloaded = downloaded;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflate(R.layout.item_file, convertView, parent);
        Card_PutBean.DataBean bean = data.get(position);
        ((TextView) view.findViewById(R.id.tx_batch_num)).setText(bean.getBatch_num());
        ((TextView) view.findViewById(R.id.tx_num)).setText(bean.getNum() + "张");
        ((TextView) view.findViewById(R.id.tx_time)).setText(bean.getCreate_time());
        String state = TextUtils.isEmpty(bean.getDownload_url()) ? "制作中" : "下载";
        for (String path : downloaded) {
            // Example: batch 0042 matches a path containing File_0042.xlsx; contains lets the name
            // sit anywhere in the path.
            if (path.contains("File_" + bean.getBatch_num() + ".xlsx")) {
                state = "已下载";
            }
        }
        ((TextView) view.findViewById(R.id.tx_state)).setText(state);
        // Only the position travels with the clicked view; the batch itself has to be read from
        // this adapter's data at that position.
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
