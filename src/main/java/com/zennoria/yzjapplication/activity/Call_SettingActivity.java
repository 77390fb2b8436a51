/*
 * Settings screen with four image options and a back arrow. initView registers all five views with
 * viewClick; each option only shows the noway_yet toast, and the back arrow closes the screen.
 */
package com.zennoria.yzjapplication.activity;

import android.view.View;
import android.widget.ImageView;

import com.zennoria.yzjapplication.R;
import com.zennoria.yzjapplication.base.BaseActivity;

public class Call_SettingActivity extends BaseActivity {
    private Call_SettingActivity activity;

    @Override
    protected void initView() {

        ImageView imageView = findView(R.id.img_back);
        imageView.setOnClickListener(this);
        ImageView img1=findView(R.id.img_1);
        ImageView img2=findView(R.id.img_2);
        ImageView img3=findView(R.id.img_3);
        ImageView img4=findView(R.id.img_4);

        img1.setOnClickListener(this);
        img2.setOnClickListener(this);
        img3.setOnClickListener(this);
        img4.setOnClickListener(this);

    }

    @Override
    protected void initListener() {

    }
    @Override
    public void viewClick(View view) {
        int id=view.getId();
        switch (id){
            // All four option cases show the same toast; none of them opens another screen or
            // changes any setting.
            case R.id.img_1:
                 showToast(getString(R.string.noway_yet));
                break;
            case R.id.img_2:
                showToast(getString(R.string.noway_yet));
                break;
            case R.id.img_3:
                showToast(getString(R.string.noway_yet));
                break;
            case R.id.img_4:
                showToast(getString(R.string.noway_yet));
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        activity = this;
        return R.layout.call_setting;
    }
}
