/*
 * Holds two unrelated helpers. One lists the plain files directly inside a directory as absolute
 * paths. The other shows a list of strings in a popup anchored under a text view, writes the
 * picked string into that view and then closes the popup.
 */
package com.zennoria.yzjapplication.tools;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    /** Absolute paths of the files in dir; empty when it does not exist. */
    public static List<String> getFilePaths(String dir) {
        List<String> paths = new ArrayList<>();
        // listFiles returns null when the path is missing or is not a directory, and the null
        // check turns that into an empty list.
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                // Subdirectories and their contents are left out, so the listing is never
                // recursive.
                if (file.isFile()) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths;
    }

    /** A drop-down list under the view; a pick becomes the view's text. */
    public static void showPopup(Activity activity, int width, final List<String> items, final TextView textView) {
        ListView listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        // The popup is as wide as the caller asks and as tall as its rows; focusable is true so it
        // takes input while shown.
        final PopupWindow popupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0xFFFFFFFF));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same items list that the adapter shows, so the text matches
                // the row that was touched.
                textView.setText(items.get(position));
                popupWindow.dismiss();
            }
        });
        popupWindow.showAsDropDown(textView);
    }
}
