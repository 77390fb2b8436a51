/*
 * Tests the rate settings screen against stub user 1001: showing the fees, hiding or showing the
 * profit line as the fee is typed, refusing a fee below the upper fee, saving the card-status
 * switch, and network errors while saving and loading.
 */
package com.zennoria.yzjapplication;

import static org.junit.Assert.*;

import android.view.View;

import com.zennoria.yzjapplication.activity.Rate_Setting_Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RateSettingTest extends AppTestBase {

    private Rate_Setting_Activity open() {
        loginAs(1001);
        Rate_Setting_Activity a = start(Rate_Setting_Activity.class);
        // The screen is ready once the loaded call fee 0.12 fills the edit box.
        waitFor(() -> text(a, R.id.edit).equals("0.12"));
        return a;
    }

    @Test
    public void showsFeesProfitAndSavesClosedCardStatus() {
        Rate_Setting_Activity a = open();
        assertEquals("0.15", text(a, R.id.edit_phone));
        assertEquals("上级线路费率：0.10", text(a, R.id.tx_msg));
        assertEquals("当前话费费率：0.15", text(a, R.id.tx_phone));
        View profit = a.findViewById(R.id.tx_msg_pos);
        // Empty text and a lone "." both hide the profit line, so no unparsable number is shown.
        type(a, R.id.edit, "");
        assertEquals(View.GONE, profit.getVisibility());
        type(a, R.id.edit, ".");
        assertEquals(View.GONE, profit.getVisibility());
        type(a, R.id.edit, "0.12");
        assertEquals(View.VISIBLE, profit.getVisibility());
        // 0.12 against the upper fee 0.10 gives (0.12 - 0.10) / 0.10 = 20%.
        assertTrue(text(a, R.id.tx_msg_pos).endsWith("20%"));
        // One switch click turns card status from open to closed, and the save stores 0.
        click(a, R.id.card_status);
        click(a, R.id.racharge);
        waitToast("设置成功");
        assertEquals(0, server.users.get(1001).cardStatus);
    }

    @Test
    public void networkErrorsAreShownAndEndLoading() {
        Rate_Setting_Activity a = open();
        server.offline = true;
        click(a, R.id.racharge);
        waitToast("网络异常，请检查重试...");
        assertFalse(loadingShown());
        ShadowToast.reset();
        // A second screen started while offline shows the error from its initial load.
        start(Rate_Setting_Activity.class);
        waitToast("网络异常，请检查重试...");
        assertFalse(loadingShown());
    }

    @Test
    public void refusesLowCallFeeAndSwitchTwiceSendsOpen() {
        Rate_Setting_Activity a = open();
        type(a, R.id.edit, "0.09");
        click(a, R.id.racharge);
        // 0.09 is below the upper 0.10, so the fee stays 0.12 on the server.
        waitToast("线路费率不能低于上级费率");
        assertEquals("0.12", server.users.get(1001).callFee);
        // The server status is set to 0 so that the later save visibly stores 1.
        server.users.get(1001).cardStatus = 0;
        type(a, R.id.edit, "0.2");
        click(a, R.id.card_status);
        // Two clicks return the switch to the open state it loaded with, so the save sends 1.
        click(a, R.id.card_status);
        click(a, R.id.racharge);
        waitToast("设置成功");
        // The typed "0.2" is stored as "0.20".
        assertEquals("0.20", server.users.get(1001).callFee);
        assertEquals(1, server.users.get(1001).cardStatus);
    }
}
