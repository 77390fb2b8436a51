package com.zennoria.yzjapplication;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.*;

import com.zennoria.yzjapplication.activity.Main_Page_Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Unused cards tab: direct recharge of a row card to a phone. */
public class UnusedCardTest extends AppTestBase {

    @Test
    public void rechargesRowCardToPhone() {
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
        assertEquals(1, server.cards.get(0).status);
    }

    private Dialog openRecharge() {
        loginAs(1001);
        Main_Page_Activity a = start(Main_Page_Activity.class);
        waitFor(() -> rows(a, R.id.loadView) == 20);
        click(a, R.id.tx_tab_wcz);
        waitFor(() -> rows(a, R.id.load_view) == 20);
        ListView l = a.findViewById(R.id.load_view);
        l.getAdapter().getView(0, null, l).findViewById(R.id.tx_recharge).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
