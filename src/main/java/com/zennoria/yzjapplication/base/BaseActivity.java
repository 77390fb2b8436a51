/*
 * Base of the app's activities. onCreate sets the layout from getLayoutId, then calls initView,
 * initListener and initData in that order, so views exist before data loads. The class is its own
 * click listener and forwards every click to viewClick. A view reaches viewClick only after a
 * subclass registers it with this. It also offers toasts, a progress dialog, a confirm dialog that
 * calls startPay, and re-login after an expired token.
 */
package com.zennoria.yzjapplication.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zennoria.yzjapplication.activity.Code_LoginActivity;
import com.zennoria.yzjapplication.bean.UserConfig;
import com.zennoria.yzjapplication.tools.DialogUtils;

/**
 * Base of every screen: sets the layout, then calls initView, initListener and initData in that
 * order. Clicks of views registered with this listener go to viewClick.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
    protected Gson jsonParser = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView because findView looks views up in it;
        // getLayoutId runs even earlier, so subclasses may load state there.
        setContentView(getLayoutId());
        initView();
        initListener();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    public abstract void viewClick(View v);

    @Override
    public void onClick(View v) {
        viewClick(v);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The given context is passed to DialogUtils.show, while dismissProgressDialog always passes
     * this activity.
     */
    public void showProgressDialog(Context context, String msg) {
        DialogUtils.show(context, msg);
    }

    public void dismissProgressDialog() {
        DialogUtils.dismiss(this);
    }

    /**
     * showLoading and dismissLoading are plain aliases of the progress-dialog pair;
     * BaseLazyFragment calls these.
     */
    public void showLoading(Context context, String msg) {
        showProgressDialog(context, msg);
    }

    public void dismissLoading() {
        dismissProgressDialog();
    }

    /** Asks the user to confirm; OK calls startPay. */
    public void showConfirmDialog(Context context, String msg) {
        new AlertDialog.Builder(context).setMessage(msg)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startPay();
                    }
                }).show();
    }

    /**
     * Empty here, so OK in showConfirmDialog does nothing unless a subclass overrides this method.
     */
    public void startPay() {
    }

    /** Clears the saved session and opens the login screen as a new task. */
    public void reLogin() {
        UserConfig.clearUserConfig(this);
        Intent intent = new Intent(this, Code_LoginActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity of the task, so back cannot return to a
        // screen of the old session.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Hook for expired-token responses; by default the same as reLogin.
     */
    public void onTokenExpired() {
        reLogin();
    }

    public void openActivity(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    /** Hides the soft keyboard of the field when hide is true, else shows it. */
    public void toggleSoftInput(EditText editText, boolean hide) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hide) {
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } else {
            manager.showSoftInput(editText, 0);
        }
    }
}
