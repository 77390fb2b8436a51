package com.zennoria.yzjapplication.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/** A ScrollView that hides view v1 while scrolling down and shows it again when scrolling up. */
public class MyScrollView extends ScrollView {
    private View v1;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setV1(View v1) {
        this.v1 = v1;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (v1 != null) {
            v1.setVisibility(t > oldt ? View.GONE : View.VISIBLE);
        }
    }
}
