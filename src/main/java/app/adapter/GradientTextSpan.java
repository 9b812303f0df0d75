/*
 * Draws its text with a vertical two-colour gradient in place of the plain text colour, while
 * reporting the paint's own width and font metrics so line layout stays as for unspanned text.
 */
package app.adapter;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.style.ReplacementSpan;

public class GradientTextSpan extends ReplacementSpan {
    private int textWidth;
    private int startColor;
    private int endColor;

    public GradientTextSpan(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The gradient spans one font height, from baseline + ascent down to baseline + descent. For example,
        // ascent -30 and descent 8 give 38 px. REPEAT restarts it beyond that.
        LinearGradient mLinearGradient = new LinearGradient(0, y + paint.ascent(), 0, y + paint.descent(), startColor, endColor, Shader.TileMode.REPEAT);
        paint.setShader(mLinearGradient);
        canvas.drawText(text, start, end, x, y, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Width is the measured text width truncated to int; copying the paint's metrics into fm
        // keeps the line height unchanged, and fm may be null when only the width is asked for.
        textWidth = (int) paint.measureText(text, start, end);
        Paint.FontMetricsInt paintFm = paint.getFontMetricsInt();
        if (fm != null) {
            fm.top = paintFm.top;
            fm.ascent = paintFm.ascent;
            fm.descent = paintFm.descent;
            fm.bottom = paintFm.bottom;
        }
        return textWidth;
    }
}
