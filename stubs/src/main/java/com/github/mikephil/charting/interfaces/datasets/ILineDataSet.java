// Stand-in for MPAndroidChart's ILineDataSet (com.github.mikephil.charting, not served here): what a LineChart
// reads of one line, its label and its entries in order.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    String getLabel();

    int getEntryCount();

    Entry getEntryForIndex(int index);
}
