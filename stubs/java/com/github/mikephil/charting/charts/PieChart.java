// Stand-in for MPAndroidChart 2.x's PieChart (no registry here serves the library): keeps the data, draws slices
// as arcs (clockwise from the rotation angle, in a circle of radius 0.4 * min(width, height) at the centre).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

public class PieChart extends Chart<PieData> {
    private boolean percentual;
    private float rotacao = 270f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean b) {
        percentual = b;
        invalidate();
    }

    public void setRotationAngle(float angle) {
        rotacao = angle;
        invalidate();
    }

    /**
     * Ignored, so this stub always draws a full pie, while the library draws a hole in the centre
     * when this is enabled.
     */
    public void setDrawHoleEnabled(boolean b) {
    }

    public void setHoleColorTransparent(boolean b) {
    }

    public void setTransparentCircleColor(int color) {
    }

    public void setTransparentCircleAlpha(int alpha) {
    }

    public void setHoleRadius(float r) {
    }

    public void setTransparentCircleRadius(float r) {
    }

    public void setDrawCenterText(boolean b) {
    }

    /**
     * Ignored: this stub never rotates on drag, unlike the library.
     */
    public void setRotationEnabled(boolean b) {
    }

    /**
     * Ignored: taps are still reported through Chart.onTouchEvent where the library would have tap
     * highlighting turned off.
     */
    public void setHighlightPerTapEnabled(boolean b) {
    }

    private float total() {
        float t = 0;
        for (Entry e : mData.getDataSet().getYVals())
            t += e.getVal();
        return t;
    }

    private RectF circulo() {
        float r = Math.min(getWidth(), getHeight()) * 0.4f, x = getWidth() / 2f, y = getHeight() / 2f;
        return new RectF(x - r, y - r, x + r, y + r);
    }

    @Override
    protected void desenhar(Canvas c) {
        PieDataSet s = mData.getDataSet();
        RectF o = circulo();
        float total = total();
        for (int passo = 0; passo < 2; passo++) {
            float ang = rotacao;
            for (int i = 0; i < s.getEntryCount(); i++) {
                Entry e = s.getYVals().get(i);
                float v = 360 * e.getVal() / total;
                if (passo == 0) {
                    paint.setColor(s.getColor(i));
                    c.drawArc(o, ang, v, true, paint);
                } else {
                    double m = Math.toRadians(ang + v / 2);
                    float r = o.width() / 3;
                    paint.setColor(Color.BLACK);
                    c.drawText(mData.getXVals().get(e.getXIndex()) + " " + valor(percentual ? e.getVal() / total * 100 : e.getVal()),
                            o.centerX() + r * (float) Math.cos(m), o.centerY() + r * (float) Math.sin(m), paint);
                }
                ang += v;
            }
        }
    }

    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        RectF o = circulo();
        float dx = x - o.centerX(), dy = y - o.centerY(), total = total(), acc = 0;
        if (dx * dx + dy * dy > o.width() * o.width() / 4)
            return null;
        float a = ((float) Math.toDegrees(Math.atan2(dy, dx)) - rotacao) % 360;
        if (a < 0)
            a += 360;
        for (Entry e : mData.getDataSet().getYVals()) {
            acc += 360 * e.getVal() / total;
            if (a < acc)
                return new Highlight(e.getXIndex(), 0);
        }
        return null;
    }
}
