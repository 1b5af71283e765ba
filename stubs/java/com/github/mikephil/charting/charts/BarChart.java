// Stand-in for MPAndroidChart 2.x's BarChart (no registry here serves the library): keeps the data, draws bars as
// rectangles (one slot of width / xValCount per x index) with values above and x labels below.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;

public class BarChart extends Chart<BarData> {
    private final XAxis eixoX = new XAxis();
    private final YAxis eixoDireito = new YAxis();

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return eixoX;
    }

    public YAxis getAxisRight() {
        return eixoDireito;
    }

    /**
     * Ignored in this stub, which never draws the full-height shadow behind a bar, unlike the
     * library.
     */
    public void setDrawBarShadow(boolean b) {
    }

    public void setDrawValueAboveBar(boolean b) {
    }

    /**
     * Ignored here: a value is drawn above every bar however many there are, while the library
     * stops drawing values past this count.
     */
    public void setMaxVisibleValueCount(int n) {
    }

    public void setPinchZoom(boolean b) {
    }

    public void setDrawGridBackground(boolean b) {
    }

    private float maximo() {
        float max = 0;
        for (BarDataSet s : mData.getDataSets())
            for (BarEntry e : s.getYVals())
                max = Math.max(max, e.getVal());
        return max;
    }

    /** Bar d of x index e.getXIndex(); each slot holds one bar per data set. */
    private RectF barra(int d, BarEntry e, float max) {
        int n = mData.getDataSetCount();
        float w = getWidth() / (float) mData.getXValCount() / n, t = paint.getTextSize();
        float base = getHeight() - 2 * t, l = (e.getXIndex() * n + d) * w;
        return new RectF(l + w / 6, base - (base - 2 * t) * e.getVal() / max, l + w * 5 / 6, base);
    }

    @Override
    protected void desenhar(Canvas c) {
        float max = maximo();
        for (int d = 0; d < mData.getDataSetCount(); d++) {
            BarDataSet s = mData.getDataSetByIndex(d);
            for (int i = 0; i < s.getEntryCount(); i++) {
                BarEntry e = s.getYVals().get(i);
                RectF r = barra(d, e, max);
                paint.setColor(s.getColor(i));
                c.drawRect(r, paint);
                paint.setColor(Color.BLACK);
                c.drawText(valor(e.getVal()), r.centerX(), r.top - 4, paint);
                c.drawText(mData.getXVals().get(e.getXIndex()), r.centerX(), getHeight() - paint.getTextSize(), paint);
            }
        }
    }

    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        float max = maximo();
        for (int d = 0; d < mData.getDataSetCount(); d++)
            for (BarEntry e : mData.getDataSetByIndex(d).getYVals()) {
                RectF r = barra(d, e, max);
                if (x >= r.left && x <= r.right)
                    return new Highlight(e.getXIndex(), d);
            }
        return null;
    }
}
