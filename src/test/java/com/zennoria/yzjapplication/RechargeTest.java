/*
 * Drives RechargeActivity and CaptureActivity under Robolectric against the test server, then
 * checks both the screens and the server's state. The recharge helper does the full form step: it
 * fills the phone and card password, taps recharge and waits for a toast. The scan helper walks
 * the picture-scan round trip, from the scan dialog through a rendered QR picture to the result
 * reaching RechargeActivity.
 */
package com.zennoria.yzjapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zennoria.yzjapplication.activity.*;
import com.zennoria.yzjapplication.bean.UserConfig;
import com.zennoria.yzjapplication.zxing_sm.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

public class RechargeTest extends AppTestBase {

    /**
     * The toast is awaited after the click, so the next step runs only once the activity has
     * answered the request.
     */
    private void recharge(RechargeActivity a, String phone, String pwd, String toast) {
        type(a, R.id.edit_num, phone);
        type(a, R.id.edit_num_pwd, pwd);
        click(a, R.id.tx_recharge);
        waitToast(toast);
    }

    @Test
    public void rechargesAnotherUserWithCardPassword() {
        loginAs(1001);
        start(Main_Page_Activity.class);
        // Waits until the main page has filled UserConfig's balance before opening
        // RechargeActivity, whose balance label is checked next.
        waitFor(() -> UserConfig.instance().balance != null);
        RechargeActivity a = start(RechargeActivity.class);
        assertEquals("100.00元", text(a, R.id.tx_phone_money));
        var card = server.cards.get(0);
        // 13800000003 is the seeded phone of user 1003, and card 0 is a 50.00 card of batch
        // B20261201.
        recharge(a, "13800000003", card.cardPwd, "充值成功");
        // Status 2 is the used state that the server's use step sets.
        assertEquals(2, card.status);
        // User 1003 starts at 0.00, so one 50.00 card leaves 50.00.
        assertEquals("50.00", server.users.get(1003).callMoney);
        var r = server.recharges.get(0);
        // byUid is 1001, the logged-in user who spent the card, not the phone's owner.
        assertEquals("13800000003 50.00 " + card.cardNum + " 1001", r.phone + " " + r.money + " " + r.cardNum + " " + r.byUid);
    }

    @Test
    public void refusesEmptyFieldsAndUsedCard() {
        loginAs(1001);
        RechargeActivity a = start(RechargeActivity.class);
        recharge(a, "", "1", a.getString(R.string.search_phone));
        recharge(a, "13800000003", "", a.getString(R.string.recharge_pwd));
        // Marks the card used directly; the server's check maps status 2 to its used message.
        server.cards.get(0).status = 2;
        recharge(a, "13800000003", server.cards.get(0).cardPwd, "该卡已使用");
    }

    @Test
    public void scannedPictureFillsPasswordBlankOneIsRejected() throws Exception {
        RechargeActivity a = start(RechargeActivity.class);
        String pwd = server.cards.get(0).cardPwd;
        // The card password is encoded as a 200 by 200 QR matrix; the scan must copy it into the
        // password field and toast success.
        scan(a, new QRCodeWriter().encode(pwd, BarcodeFormat.QR_CODE, 200, 200), pwd);
        assertEquals(pwd, text(a, R.id.edit_num_pwd));
        assertEquals(a.getString(R.string.sm_suc), ShadowToast.getTextOfLatestToast());
        // A new BitMatrix has no bits set, so the picture is plain white with no code; the
        // expected result is empty, with an error toast.
        scan(a, new BitMatrix(200), "");
        assertEquals(a.getString(R.string.sm_err), ShadowToast.getTextOfLatestToast());
    }

    private void scan(RechargeActivity a, BitMatrix m, String expected) throws Exception {
        click(a, R.id.img_sm);
        ShadowDialog.getLatestDialog().findViewById(R.id.tx_picture).performClick();
        Intent toCapture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), toCapture.getComponent().getClassName());
        assertTrue(toCapture.getBooleanExtra("Is_Pic", false));
        // Set bits become black and clear bits white, with x as column and y as row, as in
        // BitMatrix.get(x, y).
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        File png = new File(app.getCacheDir(), "qr.png");
        ImageIO.write(img, "png", png);
        CaptureActivity c = start(CaptureActivity.class, toCapture);
        ShadowActivity sc = shadowOf(c);
        // Answers the activity CaptureActivity started with RESULT_OK and the PNG's file URI, as
        // if the picture had been picked.
        sc.receiveResult(sc.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(c.isFinishing());
        assertEquals(161, sc.getResultCode());
        assertEquals(expected, sc.getResultIntent().getStringExtra("qr_scan_result"));
        // Relays CaptureActivity's result against the original request intent, so
        // RechargeActivity's result handling runs.
        shadowOf(a).receiveResult(toCapture, sc.getResultCode(), sc.getResultIntent());
    }
}
