/* Stand-in for the CircleProgressView library (at.grabner.circleprogress, not served by any registry here):
 * a plain View that draws a grey ring, an arc filled to value/100 of the circle in the bar colour,
 * and centred text. Only the members this app calls. */
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private float value;
    private String text = "";
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(Color.parseColor("#81BD4A"));
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    /** Sets the value at once; no animation. */
    public void setValueAnimated(float value, long animationDuration) {
        setValue(value);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    /** Uses the first colour given. */
    public void setBarColor(int... colors) {
        if (colors != null && colors.length > 0) barPaint.setColor(colors[0]);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        if (size <= 0) return;
        float stroke = size / 10f;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float r = (size - stroke) / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        trackPaint.setStrokeWidth(stroke);
        barPaint.setStrokeWidth(stroke);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        float sweep = Math.max(0f, Math.min(100f, value)) / 100f * 360f;
        if (sweep > 0) canvas.drawArc(oval, -90, sweep, false, barPaint);
        if (!text.isEmpty()) {
            textPaint.setTextSize(size / 4f);
            float y = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, cx, y, textPaint);
        }
    }
}
