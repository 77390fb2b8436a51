/*
 * Exercises the card export list: batches shown newest first, downloading a batch and opening it
 * in the file viewer, a network error on load, a file already downloaded, and a batch still being
 * made. Each opening is checked by the File_ShowActivity intent and its path extra.
 */
package com.zennoria.yzjapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.*;

import com.zennoria.yzjapplication.activity.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class CardPostOutTest extends AppTestBase {
    /**
     * The local file that the downloaded export of batch B20261201 is expected to become.
     */
    private final String path = new File(Environment.getExternalStorageDirectory(), "downloadxls/File_B20261201.xlsx").getPath();

    /**
     * Builds a fresh row view from the adapter and clicks it, so the row's own click handler runs.
     */
    private View row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        row.performClick();
        return row;
    }

    private ListView open() {
        loginAs(1001);
        ListView list = start(Card_PostOut_Activity.class).findViewById(R.id.loadView);
        // Agent 1001 has three batches.
        waitFor(() -> list.getAdapter().getCount() == 3);
        return list;
    }

    private Intent started() {
        Intent i = nextStarted();
        assertEquals(File_ShowActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(path, i.getStringExtra("path"));
        return i;
    }

    @Test
    public void downloadsBatchAndShowsItsCards() {
        ListView list = open();
        for (int i = 0; i < 3; i++)
            assertEquals("B2026120" + (3 - i), ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tx_batch_num)).getText());
        row(list, 2);
        // The download finishes asynchronously, so the test waits until the viewer intent appears.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent show = started();
        ListAdapter rows = ((ListView) start(File_ShowActivity.class, show).findViewById(R.id.list_rows)).getAdapter();
        // 26 rows are one header plus the 25 cards of the batch, each printed with face value
        // 50.00.
        assertEquals(26, rows.getCount());
        assertEquals("卡号  卡密  面值", rows.getItem(0));
        int r = 1;
        for (var c : server.cards)
            if (c.batch.equals("B20261201")) assertEquals(c.cardNum + "  " + c.cardPwd + "  50.00", rows.getItem(r++));
        assertEquals(26, r);
    }

    @Test
    public void networkErrorIsShownAndEndsLoading() {
        loginAs(1001);
        server.offline = true;
        start(Card_PostOut_Activity.class);
        waitToast("网络异常，请检查重试...");
        // The error must also close the loading dialog.
        assertFalse(loadingShown());
    }

    @Test
    public void opensDownloadedFileAndRefusesBatchBeingMade() throws Exception {
        // Creating the file beforehand makes row 2 show as downloaded and open at once, without a
        // download.
        new File(path).getParentFile().mkdirs();
        new File(path).createNewFile();
        // With this batch not ready, row 0 only shows the making-card toast and starts nothing.
        server.batches.get(0).ready = false;
        ListView list = open();
        assertEquals("已下载", ((TextView) row(list, 2).findViewById(R.id.tx_state)).getText());
        // Consumes the viewer intent from the row 2 click, so the null check at 647 concerns only
        // row 0.
        started();
        row(list, 0);
        assertEquals(app.getString(R.string.making_card), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }
}
