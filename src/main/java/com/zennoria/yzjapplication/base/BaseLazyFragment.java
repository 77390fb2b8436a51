/*
 * Base of fragments whose layout comes from getLayoutId and whose views are set up in initView
 * right after inflation. Toast, loading and re-login calls are passed to the hosting activity, so
 * that host must be a BaseActivity. getActivity returns null when detached, so these helpers need
 * an attached fragment.
 */
package com.zennoria.yzjapplication.base;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Base of the card fragments; its host is a BaseActivity, which shows toasts and dialogs. */
public abstract class BaseLazyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        return view;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    private BaseActivity host() {
        return (BaseActivity) getActivity();
    }

    public void showToast(String msg) {
        host().showToast(msg);
    }

    public void showLoading(Context context, String msg) {
        host().showLoading(context, msg);
    }

    public void dismissLoading() {
        host().dismissLoading();
    }

    public void reLogin() {
        host().reLogin();
    }
}
