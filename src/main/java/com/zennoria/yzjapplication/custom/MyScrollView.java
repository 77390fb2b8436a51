package com.zennoria.yzjapplication.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/** A ScrollView that hides hidingView while scrolling down and shows it again when scrolling up. */
public class MyScrollView extends ScrollView {
    private View hidingView;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHidingView(View hidingView) {
        this.hidingView = hidingView;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (hidingView != null) {
            hidingView.setVisibility(t > oldt ? View.GONE : View.VISIBLE);
        }
    }
}
