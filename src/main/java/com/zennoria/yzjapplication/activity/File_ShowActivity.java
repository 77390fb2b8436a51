/*
 * Opens a downloaded .xlsx workbook as a zip archive and lists the rows of its first worksheet.
 * start packs the file path and batch number into the intent, and initView reads both back.
 * initView shows the batch number and hands the path to readRows, whose result feeds a
 * one-line-per-row ListView. readRows first collects the shared-string table, then walks the
 * sheet, resolving cells typed "s" through that table by index. Any exception while reading leaves
 * the list empty and shows a toast.
 */
package com.zennoria.yzjapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Xml;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennoria.yzjapplication.R;
import com.zennoria.yzjapplication.base.BaseActivity;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Shows a downloaded batch file (.xlsx): its batch number and the rows of its first sheet. */
public class File_ShowActivity extends BaseActivity {

    public static void start(Context context, String path, String batchNum) {
        context.startActivity(new Intent(context, File_ShowActivity.class)
                .putExtra("path", path).putExtra("batch_num", batchNum));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.file_show;
    }

    @Override
    protected void initView() {
        findView(R.id.img_back).setOnClickListener(this);
        ((TextView) findView(R.id.tx_batch)).setText(getIntent().getStringExtra("batch_num"));
        // Starts as an empty list so that, when readRows throws, the adapter still gets a list and
        // simply shows no rows.
        List<String> rows = new ArrayList<>();
        try {
            rows = readRows(getIntent().getStringExtra("path"));
        } catch (Exception e) {
            showToast("文件读取失败");
        }
        ((ListView) findView(R.id.list_rows)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    /** Each row of the first sheet, its cells joined by two spaces. */
    private static List<String> readRows(String path) throws Exception {
        List<String> rows = new ArrayList<>();
        // An .xlsx is a zip whose parts are XML files; try-with-resources closes the archive once
        // both parts have been read.
        try (ZipFile zip = new ZipFile(path)) {
            List<String> shared = new ArrayList<>();
            // The shared-string part is optional; without it the shared list stays empty and only
            // cells with literal values can be shown.
            ZipEntry sharedEntry = zip.getEntry("xl/sharedStrings.xml");
            if (sharedEntry != null) {
                XmlPullParser parser = parser(zip.getInputStream(sharedEntry));
                StringBuilder text = null;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    // Each si element is one shared string, and its text may be split over several
                    // t runs that are appended together; the first si becomes index 0.
                    if (event == XmlPullParser.START_TAG && "si".equals(parser.getName())) {
                        text = new StringBuilder();
                    } else if (event == XmlPullParser.START_TAG && "t".equals(parser.getName()) && text != null) {
                        text.append(parser.nextText());
                    } else if (event == XmlPullParser.END_TAG && "si".equals(parser.getName())) {
                        shared.add(text.toString());
                    }
                }
            }
            // Only the sheet1.xml part is read, so any further worksheets in the workbook are
            // never shown.
            XmlPullParser parser = parser(zip.getInputStream(zip.getEntry("xl/worksheets/sheet1.xml")));
            StringBuilder row = null;
            String cellType = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG && "row".equals(name)) {
                    row = new StringBuilder();
                } else if (event == XmlPullParser.START_TAG && "c".equals(name)) {
                    // The cell's t attribute is remembered until its value arrives; it is null for
                    // plain numbers, so those pass through exactly as written.
                    cellType = parser.getAttributeValue(null, "t");
                } else if (event == XmlPullParser.START_TAG && ("v".equals(name) || "t".equals(name)) && row != null) {
                    // Example: a cell typed "s" with value 3 becomes shared.get(3), the fourth
                    // shared string, while an untyped cell with value 12.5 stays "12.5". Cells
                    // after the first are preceded by two spaces, so cells A and B read "A  B". A
                    // cell with no v element adds nothing, not an empty column.
                    String value = parser.nextText();
                    row.append(row.length() > 0 ? "  " : "").append("s".equals(cellType) ? shared.get(Integer.parseInt(value)) : value);
                } else if (event == XmlPullParser.END_TAG && "row".equals(name)) {
                    rows.add(row.toString());
                }
            }
        }
        return rows;
    }

    private static XmlPullParser parser(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        return parser;
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public void viewClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }
}
