// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting, not served here): a View that keeps
// the LineData it is given (setData) and draws it: each data set as a polyline over the range of all entries'
// x and y values, with its label, or a "No chart data available." text while it has no data.
// Call invalidate() after changing the data, as with the library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {
    private static final int[] COLORS = {Color.rgb(64, 89, 128), Color.rgb(217, 80, 138), Color.rgb(149, 165, 124),
            Color.rgb(254, 149, 7), Color.rgb(106, 150, 31)};

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        textPaint.setTextSize(12 * density);
        textPaint.setColor(Color.DKGRAY);
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    /**
     * Draws only a bare polyline per data set, with no axes, grid, point circles, description or
     * touch handling, unlike MPAndroidChart, whose LineChart draws axes, grid lines and a circle
     * at each point by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingRight() - left;
        float height = getHeight() - getPaddingBottom() - top;
        if (data == null || entryCount() == 0) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", left + width / 2, top + height / 2, textPaint);
            return;
        }
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        float xRange = xMax > xMin ? xMax - xMin : 1;
        float yRange = yMax > yMin ? yMax - yMin : 1;
        float lineHeight = textPaint.getTextSize() * 1.2f;
        float legendHeight = lineHeight * data.getDataSetCount();
        float plotTop = top + legendHeight;
        float plotHeight = height - legendHeight;
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            // Colours each line by its index in this fixed list, whereas the library draws a data
            // set in the colours set on that data set.
            int color = COLORS[s % COLORS.length];
            linePaint.setColor(color);
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = left + (e.getX() - xMin) / xRange * width;
                float y = plotTop + plotHeight - (e.getY() - yMin) / yRange * plotHeight;
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, linePaint);
            if (set.getLabel() != null) {
                textPaint.setColor(color);
                // Labels go at the top, one line per set, above the plot, where the library's
                // legend sits at the bottom by default.
                canvas.drawText(set.getLabel(), left, top + lineHeight * (s + 1), textPaint);
            }
        }
        textPaint.setColor(Color.DKGRAY);
    }

    private int entryCount() {
        int count = 0;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            count += data.getDataSetByIndex(s).getEntryCount();
        }
        return count;
    }
}
