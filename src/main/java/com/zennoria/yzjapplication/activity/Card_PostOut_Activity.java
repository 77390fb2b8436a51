/*
 * Lists exported card batches page by page and opens or downloads each batch's spreadsheet.
 * getLayoutId assigns activity and userConfig, and initView and loadExportList read both. initView
 * scans the downloadxls folder on external storage, attaches FileListAdapter to the LoadListView
 * and fetches page 1 from card/exportlist using the bearer token. onLoadMore raises page and
 * fetches again, and each page is added both to cards and to the adapter. postData opens an
 * already saved File_<batch>.xlsx if there is one; otherwise it downloads the file into that
 * folder and then opens it.
 */
package com.zennoria.yzjapplication.activity;

import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zennoria.yzjapplication.R;
import com.zennoria.yzjapplication.adapter.FileListAdapter;
import com.zennoria.yzjapplication.net.ApiConfig;
import com.zennoria.yzjapplication.base.BaseActivity;
import com.zennoria.yzjapplication.bean.Card_PutBean;
import com.zennoria.yzjapplication.bean.Configure;
import com.zennoria.yzjapplication.bean.UserConfig;
import com.zennoria.yzjapplication.custom.LoadListView;
import com.zennoria.yzjapplication.tools.FileUtils;
import com.zennoria.yzjapplication.tools.SignUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class Card_PostOut_Activity extends BaseActivity implements View.OnClickListener, FileListAdapter.CardItemListener, LoadListView.OnLoadMoreListener {


    private Card_PostOut_Activity activity;

    /**
     * Index of the last row whose post action was tapped, read from that row's view tag.
     */
    private Integer position;

    private UserConfig userConfig;

    private FileListAdapter adapter;

    /**
     * Every loaded page is appended here in order; row tags index into it, so it has to grow in
     * the same order as the adapter's rows.
     */
    private List<Card_PutBean.DataBean> cards = new ArrayList<>();

    /**
     * Sent as pageSize with every request. page starts at 1 and onLoadMore increments it before
     * each further load; a failed load takes it back.
     */
    private int pageSize = 16;

    private int page = 1;

    private LoadListView listView;
    /**
     * Full paths of the files in the downloadxls folder; the list is given to the adapter and
     * rescanned after each download.
     */
    private List<String> downloadedFiles;

    @Override
    protected void initView() {
        ImageView imageView = findView(R.id.img_back);
        imageView.setOnClickListener(this);
        downloadedFiles = FileUtils.getFilePaths(Environment.getExternalStorageDirectory().getAbsolutePath() + "/downloadxls");

        listView = findViewById(R.id.loadView);
        listView.setInterface(this);

        adapter = new FileListAdapter(activity, this, downloadedFiles);
        listView.setAdapter(adapter);
        showProgressDialog(activity, getString(R.string.loading));
        loadExportList();
    }

    private void loadExportList() {
        OkHttpUtils.post().url(ApiConfig.BASE_API_URL + "card/exportlist")
                .addParams("page", String.valueOf(page))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("sign", SignUtils.sign("card,exportlist," + Configure.sign_key))
                .addHeader("Authorization", "Bearer " + userConfig.token)
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(activity, "网络异常，请检查重试...", Toast.LENGTH_SHORT).show();
                // Taking page back lets the next onLoadMore ask for the same page again; the guard
                // keeps page at 1 or above.
                if (page > 1) page--;
                listView.loadComplete();
                dismissProgressDialog();
            }


            void handleResponse(String response, int id) {
                try {
                    Card_PutBean card_putBean = jsonParser.fromJson(response, Card_PutBean.class);
                    if (card_putBean.getCode() == 200) {
                        List<Card_PutBean.DataBean> data = card_putBean.getData();
                        // An empty page leaves the list unchanged and does not take page back,
                        // e.g. an empty page 3 leaves page at 3, so the next load asks for 4.
                        if (data != null && data.size() > 0) {
                            // Page 1 replaces the adapter's rows, while later pages are appended
                            // to them.
                            if (page == 1) {
                                cards.addAll(data);
                                adapter.setData(data);
                            } else {
                                cards.addAll(data);
                                adapter.addData(data);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else if (card_putBean.getCode() == 401) {
                        // token no longer valid
                        reLogin();
                    } else {
                        Toast.makeText(activity, card_putBean.getMsg(), Toast.LENGTH_SHORT).show();
                        // On a 401 page is not taken back; only this branch and the catch undo the
                        // increment.
                        if (page > 1) page--;
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, "网络异常，请检查重试...", Toast.LENGTH_SHORT).show();
                    if (page > 1) page--;
                }
                // Reached on every path, including 401 and parse failures, so the load-more footer
                // and the progress dialog are always cleared.
                listView.loadComplete();
                dismissProgressDialog();
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        activity = this;
        userConfig = UserConfig.instance();
        return R.layout.card_post;
    }

    @Override
    public void viewClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    public void onLoadMore() {
        page++;
        loadExportList();
    }

    @Override
    public void postData(View view) {
        // The tag holds the row index set on the tapped view, and it is used to look up the same
        // row in cards.
        position = (Integer) view.getTag();
        String download_url = cards.get(position).getDownload_url();
        String batch_num = cards.get(position).getBatch_num();

        // open an already downloaded file instead of downloading it again
        if (downloadedFiles != null && downloadedFiles.size() > 0) {
            for (String filePath : downloadedFiles) {
                // Matching is by substring on the saved name File_<batch>.xlsx, the same name that
                // downloadFile writes.
                if (filePath.contains("File_" + batch_num + ".xlsx")) {
                    File_ShowActivity.start(activity, filePath, batch_num);
                    return;
                }
            }
        }
        downloadCard(download_url, batch_num);
    }

    private void downloadCard(String url, String batch_num) {
        // An empty download URL shows the making_card message and downloads nothing.
        if (!TextUtils.isEmpty(url)) {
            downloadFile(url, batch_num);
        } else {
            Toast.makeText(activity, getString(R.string.making_card), Toast.LENGTH_SHORT).show();
        }
    }

    private void downloadFile(String url, String batch_num) {
        // The file is saved as downloadxls/File_<batch>.xlsx, so the next tap on the same row
        // finds it in postData and opens it without downloading again.
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath() + "/downloadxls", "File_" + batch_num + ".xlsx") {
            @Override
            public void onResponse(File response, int id) {
                String absolutePath = response.getAbsolutePath();
                Toast.makeText(activity, getString(R.string.making_card_path) + absolutePath, Toast.LENGTH_SHORT).show();
                // Rescanning the folder lets later postData calls see the file that was just
                // saved.
                downloadedFiles = FileUtils.getFilePaths(Environment.getExternalStorageDirectory().getAbsolutePath() + "/downloadxls");

                if (!TextUtils.isEmpty(absolutePath)) {
                    File_ShowActivity.start(activity, absolutePath, batch_num);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(activity, "下载出现未知异常，请重试...", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
