// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here serves: only what the app calls, drawn simply.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * What a chart reads from a data set to draw it.
 */
public interface IDataSet<T extends Entry> {
    List<T> getEntries();

    String getLabel();

    /**
     * The colour of the entry at index; the colours repeat when there are fewer than entries.
     */
    int getColor(int index);

    void setValueFormatter(ValueFormatter formatter);

    ValueFormatter getValueFormatter();

    /**
     * size in dp
     */
    void setValueTextSize(float size);

    float getValueTextSize();

    int getValueTextColor();
}
