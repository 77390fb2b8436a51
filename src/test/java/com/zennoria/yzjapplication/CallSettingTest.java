/*
 * Clicks each of the four call options and then back, expecting every option to answer with the
 * not-yet-available toast and back to finish the screen.
 */
package com.zennoria.yzjapplication;

import static org.junit.Assert.*;

import com.zennoria.yzjapplication.activity.Call_SettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CallSettingTest extends AppTestBase {

    @Test
    public void optionsAreNotOpenYetAndBackFinishes() {
        Call_SettingActivity a = start(Call_SettingActivity.class);
        int[] ids = {R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4};
        for (int i = 0; i < 4; i++) {
            click(a, ids[i]);
            // The count grows by one per click, which proves each option shows exactly one toast.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals(a.getString(R.string.noway_yet), ShadowToast.getTextOfLatestToast());
        }
        click(a, R.id.img_back);
        assertTrue(a.isFinishing());
    }
}
