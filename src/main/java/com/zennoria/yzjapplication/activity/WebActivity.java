/*
 * Shows the web page whose address comes from the intent's "url" extra, with a back button that
 * finishes the screen.
 */
package com.zennoria.yzjapplication.activity;

import android.view.View;
import android.webkit.WebView;

import com.zennoria.yzjapplication.R;
import com.zennoria.yzjapplication.base.BaseActivity;

/** Shows the page at the "url" extra. */
public class WebActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.web_lay;
    }

    @Override
    protected void initView() {
        findView(R.id.img_back).setOnClickListener(this);
        WebView webView = findView(R.id.web_view);
        // The page is loaded once, when the views are built; nothing reloads it later.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public void viewClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }
}
