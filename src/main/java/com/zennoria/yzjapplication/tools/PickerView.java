/*
 * Wraps NumberPicker so it shows a list of strings and tells an OnSelectListener which string is
 * chosen. setData sets the range and the labels. Scrolling reaches report through the value-change
 * listener, while setSelected calls report itself. Nothing is reported until both data and a
 * listener are set.
 */
package com.zennoria.yzjapplication.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/** A wheel of text items; choosing one, by scrolling or by setSelected, reports it. */
public class PickerView extends NumberPicker {
    private List<String> data;
    private OnSelectListener listener;

    public interface OnSelectListener {
        void onSelect(String text);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With wrapping off, the wheel stops at the first and last items instead of cycling.
        setWrapSelectorWheel(false);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                report(newVal);
            }
        });
    }

    public void setData(List<String> data) {
        this.data = data;
        // Clearing the labels first keeps NumberPicker from checking the old label array against
        // the new range while min and max change.
        setDisplayedValues(null);
        setMinValue(0);
        // An empty list still gets the range 0..0, with no labels at 158.
        setMaxValue(Math.max(0, data.size() - 1));
        setDisplayedValues(data.isEmpty() ? null : data.toArray(new String[0]));
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void setSelected(int index) {
        // setValue does not fire the value-change listener, so the selection is reported here
        // explicitly.
        setValue(index);
        report(index);
    }

    private void report(int index) {
        // An index past the end of the list, for example 0 on an empty list, reports nothing.
        if (listener != null && data != null && index < data.size()) {
            listener.onSelect(data.get(index));
        }
    }
}
