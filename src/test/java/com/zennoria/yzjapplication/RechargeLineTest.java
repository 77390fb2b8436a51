/*
 * Runs the line recharge screen for user 1001 against the stub server and the PayTask class. It
 * checks package selection, the confirm dialog and the stored order string. It covers the success,
 * pending and failure answers, a refused order, and network errors.
 */
package com.zennoria.yzjapplication;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.widget.GridView;

import com.alipay.sdk.app.PayTask;
import com.zennoria.yzjapplication.activity.RechargeLine_Activity;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.util.List;

/** Line packages: pick, confirm, pay through the PayTask stand-in and handle its answer. */
public class RechargeLineTest extends AppTestBase {

    @Test
    public void buysPickedPackageAfterConfirming() {
        // The screen shows three packages once loaded.
        RechargeLine_Activity a = open();
        assertEquals("50.00", text(a, R.id.tx_balance));
        assertTrue(text(a, R.id.tx_account_num).contains("13800000001"));
        // Pressing pay with no package picked asks for a choice first.
        click(a, R.id.racharge_money);
        waitToast(a.getString(R.string.sel_fir));
        pay(a, 1);
        // With no status set through setNextResultStatus, the test expects the failure toast.
        waitToast("支付失败");
        // Package 1 is the 30.00 one, and its order gets trade number 100001.
        assertEquals(List.of("app_id=stub&out_trade_no=100001&subject=30元线路套餐&total_amount=30.00"), server.orders);
    }

    @Test
    public void paidReloadsPackagesAndPendingSaysConfirming() {
        RechargeLine_Activity a = open();
        // The server balance is changed so a reload after payment shows up as 60.00.
        server.users.get(1001).lineMoney = "60.00";
        // Status 9000 counts as paid: the screen reloads with no toast.
        PayTask.setNextResultStatus("9000");
        pay(a, 0);
        waitFor(() -> "60.00".equals(text(a, R.id.tx_balance)));
        assertNull(ShadowToast.getTextOfLatestToast());
        // Status 8000 is the pending case and shows the confirming toast.
        PayTask.setNextResultStatus("8000");
        pay(a, 0);
        waitToast("支付结果确认中");
        // Both payments placed an order.
        assertEquals(2, server.orders.size());
    }

    @Test
    public void refusedOrderAndNetworkErrorsAreShownAndEndLoading() {
        RechargeLine_Activity a = open();
        // Removing package 1 on the server makes the order for the second tile fail with the
        // missing-package toast.
        server.packages.remove(1);
        pay(a, 1);
        waitToast("套餐不存在");
        server.offline = true;
        pay(a, 0);
        waitToast("网络异常，请检查重试...");
        assertFalse(loadingShown());
        ShadowToast.reset();
        start(RechargeLine_Activity.class);
        waitToast("网络异常，请检查重试...");
        assertFalse(loadingShown());
        // Neither the refused order nor the offline attempts stored an order.
        assertTrue(server.orders.isEmpty());
    }

    private RechargeLine_Activity open() {
        loginAs(1001);
        RechargeLine_Activity a = start(RechargeLine_Activity.class);
        waitFor(() -> ((GridView) a.findViewById(R.id.gridView)).getCount() == 3);
        return a;
    }

    /**
     * Picks the tile at pos, presses pay and confirms the dialog's positive button.
     */
    private static void pay(RechargeLine_Activity a, int pos) {
        GridView g = a.findViewById(R.id.gridView);
        g.performItemClick(g.getAdapter().getView(pos, null, g), pos, pos);
        click(a, R.id.racharge_money);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
