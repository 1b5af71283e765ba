// Stand-in for MPAndroidChart 2.x's Chart (no registry here serves the library): base view that keeps the data,
// draws it plainly with its texts and reports taps to the OnChartValueSelectedListener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legenda = new Legend();
    private String descricao = "Description";
    private String semDados = "No chart data available.";
    private OnChartValueSelectedListener listener;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void setDescription(String desc) {
        descricao = desc;
        invalidate();
    }

    /** Not in the library: lets tests read the description. */
    public String getDescription() {
        return descricao;
    }

    public void setNoDataText(String text) {
        semDados = text;
        invalidate();
    }

    /** Not in the library: lets tests read the text shown without data. */
    public String getNoDataText() {
        return semDados;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        listener = l;
    }

    public Legend getLegend() {
        return legenda;
    }

    /**
     * Ignores the duration and easing and only redraws at once, where the library animates the Y
     * values over millis.
     */
    public void animateY(int millis, Easing.EasingOption easing) {
        invalidate();
    }

    /**
     * Does nothing in this stub, unlike the library, which marks the given values as highlighted.
     */
    public void highlightValues(Highlight[] highs) {
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    /** The value under (x, y), or null. */
    public abstract Highlight getHighlightByTouchPoint(float x, float y);

    protected abstract void desenhar(Canvas c);

    protected String valor(float v) {
        ValueFormatter f = mData.getValueFormatter();
        return f != null ? f.getFormattedValue(v) : String.valueOf(v);
    }

    @Override
    protected void onDraw(Canvas c) {
        paint.setColor(Color.BLACK);
        if (mData == null || mData.getYValCount() == 0) {
            c.drawText(semDados, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        desenhar(c);
        paint.setColor(Color.BLACK);
        c.drawText(descricao, getWidth() - paint.measureText(descricao) / 2 - 4, getHeight() - 4, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Unlike the library's gesture handling, every finger lift is treated as a tap and
        // reported to the listener, with no dragging, zooming or highlight drawing.
        if (ev.getAction() == MotionEvent.ACTION_UP && mData != null && listener != null) {
            Highlight h = getHighlightByTouchPoint(ev.getX(), ev.getY());
            Entry e = h == null ? null : mData.getEntryForHighlight(h);
            if (e == null)
                listener.onNothingSelected();
            else
                listener.onValueSelected(e, h.getDataSetIndex(), h);
        }
        return true;
    }
}
