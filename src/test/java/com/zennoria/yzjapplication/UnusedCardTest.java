/*
 * Checks the unused-card tab of the main page: recharging a row's card to a phone, refusing an
 * empty phone, and paging after a network failure. openTab logs in as 1001 and switches tabs once
 * the first list shows 20 rows; openRecharge opens row 0's recharge dialog.
 */
package com.zennoria.yzjapplication;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.*;

import com.zennoria.yzjapplication.activity.Main_Page_Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubApiServer;

/** Unused cards tab: direct recharge of a row card to a phone. */
public class UnusedCardTest extends AppTestBase {

    @Test
    public void rechargesRowCardToPhone() {
        // Row 0 is expected to be card 0, worth 50.00, so user 1003 goes from 0.00 to 50.00.
        Dialog d = openRecharge();
        ((TextView) d.findViewById(R.id.edit_phone)).setText("13800000003");
        d.findViewById(R.id.shangjia_ok).performClick();
        waitToast("充值成功");
        assertFalse(d.isShowing());
        assertEquals(2, server.cards.get(0).status);
        assertEquals("50.00", server.users.get(1003).callMoney);
    }

    @Test
    public void emptyPhoneKeepsDialogOpen() {
        Dialog d = openRecharge();
        d.findViewById(R.id.shangjia_ok).performClick();
        waitToast("请输入手机号码...");
        assertTrue(d.isShowing());
        // Status 1 means unused, so no recharge was made.
        assertEquals(1, server.cards.get(0).status);
    }

    @Test
    public void failedPageIsAskedForAgainAndOneStopLoadsOnePage() {
        // Twenty extra cards give user 1001 more than two 20-row pages, so 40 rows proves that
        // exactly one more page loaded.
        for (int i = 0; i < 20; i++) {
            StubApiServer.Card c = new StubApiServer.Card();
            c.id = 100 + i; c.cardNum = "99" + i; c.type = 1; c.status = 1; c.owner = 1001; c.batch = "B"; c.money = "10.00";
            server.cards.add(c);
        }
        Main_Page_Activity a = openTab();
        // While offline the server answers 503, so the page-2 request fails and must be asked for
        // again on the next scroll.
        server.offline = true;
        scrollToEnd(a, R.id.load_view, 1);
        waitToast("网络异常，请检查重试...");
        server.offline = false;
        scrollToEnd(a, R.id.load_view, 2);
        expectRows(a, R.id.load_view, 40);
    }

    private Dialog openRecharge() {
        ListView l = openTab().findViewById(R.id.load_view);
        l.getAdapter().getView(0, null, l).findViewById(R.id.tx_recharge).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Main_Page_Activity openTab() {
        loginAs(1001);
        Main_Page_Activity a = start(Main_Page_Activity.class);
        waitFor(() -> rows(a, R.id.loadView) == 20);
        click(a, R.id.tx_tab_wcz);
        waitFor(() -> rows(a, R.id.load_view) == 20);
        return a;
    }
}
