/*
 * Tests the recharge log list for user 1001: the first page of 20 rows newest first, appending
 * further pages, sending an unknown token back to login with the session cleared, and, after a
 * failed page load, asking for that same page again.
 */
package com.zennoria.yzjapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zennoria.yzjapplication.activity.*;
import com.zennoria.yzjapplication.bean.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubApiServer;

/** Recharge log: page 1 replaces, later pages append; an expired session goes back to login. */
public class RechargeLogTest extends AppTestBase {

    @Test
    public void firstPageThenLoadMoreAppends() {
        // 25 records C0..C24, all by uid 1001.
        recharges(25);
        Recharge_LogActivity a = start(Recharge_LogActivity.class);
        ListView list = a.findViewById(R.id.load_listview);
        // A page holds 20 rows.
        waitFor(() -> list.getCount() == 20);
        // Newest first, so row 0 is C24 and the first page ends at C5.
        assertEquals("C24", row(list, 0));
        a.onLoadMore();
        waitFor(() -> list.getCount() == 25);
        // The second page adds C4..C0, with C0 last at row 24.
        assertEquals("C0", row(list, 24));
    }

    @Test
    public void unknownTokenClearsSessionAndOpensLoginAsNewTask() {
        loginAs(1001);
        // With no tokens left, the saved token is unknown to the server.
        server.tokens.clear();
        start(Recharge_LogActivity.class);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent i = nextStarted();
        assertEquals(Code_LoginActivity.class.getName(), i.getComponent().getClassName());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        UserConfig c = UserConfig.loadUserConfig(app);
        assertFalse(c.isLogin);
        // The token is removed from the saved session along with the login flag.
        assertNull(c.token);
    }

    @Test
    public void networkErrorEndsLoadingAndFailedPageIsAskedForAgain() {
        // 45 records make pages of 20, 20 and 5.
        recharges(45);
        server.offline = true;
        start(Recharge_LogActivity.class);
        waitToast("网络异常，请检查重试...");
        assertFalse(loadingShown());
        server.offline = false;
        Recharge_LogActivity a = start(Recharge_LogActivity.class);
        waitFor(() -> rows(a, R.id.load_listview) == 20);
        server.offline = true;
        ShadowToast.reset();
        scrollToEnd(a, R.id.load_listview, 1);
        // The failed second page only shows the error toast.
        waitToast("网络异常，请检查重试...");
        server.offline = false;
        // Two rests at the end must still bring only one more page.
        scrollToEnd(a, R.id.load_listview, 2);
        // expectRows waits for 40 rows and then checks that no third page arrived.
        expectRows(a, R.id.load_listview, 40);
        // Row 20 is C24, the start of page 2, so the failed page was asked for again, not skipped.
        assertEquals("C24", row(a.findViewById(R.id.load_listview), 20));
    }

    private void recharges(int n) {
        loginAs(1001);
        for (int i = 0; i < n; i++) {
            StubApiServer.Recharge r = new StubApiServer.Recharge();
            r.phone = "13800000003"; r.money = "50.00"; r.cardNum = "C" + i; r.createTime = "2026-01-01"; r.byUid = 1001;
            server.recharges.add(r);
        }
    }

    /**
     * Rows hold Call_LogBean.DataBean items, and the card number identifies each one.
     */
    private static String row(ListView list, int i) {
        return ((Call_LogBean.DataBean) list.getItemAtPosition(i)).getCard_num();
    }
}
