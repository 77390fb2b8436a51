/*
 * Reads a QR code from an image and hands its text back to the caller. onCreate opens either the
 * camera or a content picker, depending on the Is_Pic extra. onActivityResult loads a bitmap from
 * the reply, and decode runs it through ZXing. A cancelled or empty reply finishes without a
 * result; every other reply ends with result code 161.
 */
package com.zennoria.yzjapplication.zxing_sm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;

/**
 * Reads a QR code from a camera shot or, with the extra Is_Pic, from a picked picture, and returns
 * result code 161 with the text in qr_scan_result (empty when no code was found).
 */
public class CaptureActivity extends Activity {
    public static final int RESULT_CODE_QR_SCAN = 161;
    private static final int REQUEST_CAMERA = 1, REQUEST_PICTURE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated, its picker or camera request is already pending, so
        // launching again would open a second one.
        if (savedInstanceState != null) {
            return;
        }
        if (getIntent().getBooleanExtra("Is_Pic", false)) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE);
        } else {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or shot finishes with no setResult, so the caller sees the default
        // cancelled result, not code 161.
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        Bitmap bitmap = null;
        try {
            if (requestCode == REQUEST_CAMERA) {
                // Without an output URI, the camera puts only a small thumbnail bitmap in the
                // "data" extra.
                bitmap = (Bitmap) data.getExtras().get("data");
            } else {
                // try-with-resources closes the content stream; decodeStream returns null for data
                // it cannot read.
                try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            }
        } catch (Exception ignored) {
        }
        // Any load failure leaves bitmap null, and decode turns that into an empty string, so the
        // caller always gets the extra.
        setResult(RESULT_CODE_QR_SCAN, new Intent().putExtra("qr_scan_result", decode(bitmap)));
        finish();
    }

    private static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // ARGB pixels are read row by row with a stride equal to the width; a 100x80 image needs
        // 8000 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // MultiFormatReader throws when it finds no code, and the catch turns every such
            // exception into an empty result.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (Exception e) {
            return "";
        }
    }
}
