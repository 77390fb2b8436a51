package com.zennoria.yzjapplication.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.zennoria.yzjapplication.R;

/** Asks how to read a card's QR code: scan with the camera, pick a picture, or cancel. */
public class RechargeDialog extends Dialog {

    public RechargeDialog(Context context) {
        super(context);
        setContentView(R.layout.recharge_scan_dialog);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        findViewById(R.id.tx_cancel).setOnClickListener(listener);
    }

    public void setOnScanClickListener(View.OnClickListener listener) {
        findViewById(R.id.tx_scan).setOnClickListener(listener);
    }

    public void setOnPictureClickListener(View.OnClickListener listener) {
        findViewById(R.id.tx_picture).setOnClickListener(listener);
    }
}
