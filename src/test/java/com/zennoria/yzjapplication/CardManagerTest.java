/*
 * Runs the card manager on the main page for an agent and for a merchant. The agent test loads a
 * second page by scrolling to the end, first while offline, and then filters by status. It
 * transfers a batch to another uid through a two-step dialog and freezes every card, and checks
 * the results in the server's card list.
 */
package com.zennoria.yzjapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.*;
import android.widget.*;

import com.zennoria.yzjapplication.activity.Main_Page_Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubApiServer;

/** Card manager fragment: paging, status filter, batch transfer and freeze; agent-only rows. */
public class CardManagerTest extends AppTestBase {

    @Test
    public void agentPagesFiltersTransfersBatchAndFreezesAll() {
        // Agent 1001 starts with 20 rows on the first page.
        Main_Page_Activity a = open(1001, 20);
        assertEquals(View.VISIBLE, a.findViewById(R.id.lin_all_card).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.lin_shangj_sel).getVisibility());
        ScrollView s = a.findViewById(R.id.myScrollview);
        // 1 << 20 is far past the content, so the scroll view clamps to its bottom, where a move
        // event asks for the next page.
        s.scrollTo(0, 1 << 20);
        MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0);
        server.offline = true;
        s.dispatchTouchEvent(move);
        waitToast("网络异常，请检查重试...");
        server.offline = false;
        s.scrollTo(0, 1 << 20);
        s.dispatchTouchEvent(move);
        // 28 rows means the second page added 8 to the first 20, after the offline attempt failed.
        waitFor(() -> rows(a, R.id.loadView) == 28);
        state(a, 2);
        click(a, R.id.tx_card_search);
        // The status at popup position 2 narrows the list to 2 rows.
        waitFor(() -> rows(a, R.id.loadView) == 2);
        // The batch number limits the transfer and, cleared again at 543, lets the freeze cover
        // all cards.
        type(a, R.id.edit_end_num, "B20261202");
        state(a, 0);
        click(a, R.id.tx_huabo);
        // The first dialog's OK opens a second confirming dialog, which must name the receiving
        // uid.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tx_ok).performClick();
        Dialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) d.findViewById(R.id.dialog_text_about)).getText().toString().contains("Uid:1002"));
        d.findViewById(R.id.dialog_ok).performClick();
        waitToast("操作成功，共3张");
        for (StubApiServer.Card c : server.cards) {
            // Only the three status-1 cards of this batch change owner to 1002; the rest stay with
            // 1001.
            if (c.batch.equals("B20261202")) assertEquals(c.status == 1 ? 1002 : 1001, c.owner);
        }
        type(a, R.id.edit_end_num, "");
        click(a, R.id.tx_dongj_all);
        // 25 cards frozen, and every card of batch B20261201 ends with status 3.
        waitToast("操作成功，共25张");
        for (StubApiServer.Card c : server.cards) {
            if (c.batch.equals("B20261201")) assertEquals(3, c.status);
        }
    }

    @Test
    public void merchantSeesNoAgentRows() {
        // Merchant 1002 has 3 rows and sees neither agent-only row.
        Main_Page_Activity a = open(1002, 3);
        assertEquals(View.GONE, a.findViewById(R.id.lin_all_card).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lin_shangj_sel).getVisibility());
    }

    private Main_Page_Activity open(int uid, int n) {
        loginAs(uid);
        Main_Page_Activity a = start(Main_Page_Activity.class);
        waitFor(() -> rows(a, R.id.loadView) == n);
        return a;
    }

    /**
     * Opens the status popup and picks the row at pos from its list.
     */
    private void state(Main_Page_Activity a, int pos) {
        click(a, R.id.tx_card_state);
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, pos, pos);
    }
}
