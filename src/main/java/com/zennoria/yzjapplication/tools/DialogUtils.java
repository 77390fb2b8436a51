package com.zennoria.yzjapplication.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/** The one loading dialog that the screens show and dismiss. */
public class DialogUtils {
    private static ProgressDialog dialog;

    public static void show(Context context, String msg) {
        dismiss(null);
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.show();
    }

    /** Dismisses the loading dialog if one is showing. */
    public static void dismiss(Activity activity) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
