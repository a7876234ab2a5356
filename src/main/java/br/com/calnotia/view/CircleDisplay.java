/*
 * Draws a ring showing a value against a total: a full circle in the second colour, then an arc
 * starting at the top whose length is drawnValue/total. The value, rounded to stepSize, is printed
 * in the centre. showValue stores value and total and either sets drawnValue at once or animates
 * it up from 0 over one second. When touch is enabled and total is positive, a touch or drag sets
 * the value from its angle around the centre. Setters change paints or fields and invalidate to
 * force a redraw.
 */
package br.com.calnotia.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

/**
 * Anel que mostra um valor em relação a um total (arco na cor do valor sobre o anel na segunda cor).
 */
public class CircleDisplay extends View {

    private float value = 0f;

    private float total = 0f;

    /** valor desenhado (difere de value durante a animação) */
    private float drawnValue = 0f;

    /**
     * Stroke width as a percent of the diameter; the default 50 makes the stroke half the
     * diameter.
     */
    private float valueWidthPercent = 50f;

    private boolean touchEnabled = true;

    private boolean drawText = true;

    /**
     * A value of 0 or less turns rounding off in arredonda.
     */
    private float stepSize = 1f;

    private Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint secondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RectF arcRect = new RectF();

    private ValueAnimator animator;

    public CircleDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        valuePaint.setStyle(Paint.Style.STROKE);
        valuePaint.setColor(Color.rgb(33, 150, 243));
        secondPaint.setStyle(Paint.Style.STROKE);
        secondPaint.setColor(Color.LTGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
    }

    /** Espessura do anel, em percentual do diâmetro. */
    public void setValueWidthPercent(float percent) {
        valueWidthPercent = percent;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDrawText(boolean enabled) {
        drawText = enabled;
        invalidate();
    }

    /** Passo em que o valor é arredondado (exibição e toque). */
    public void setStepSize(float stepSize) {
        this.stepSize = stepSize;
        invalidate();
    }

    public void setColor(int valueColor, int secondColor) {
        valuePaint.setColor(valueColor);
        secondPaint.setColor(secondColor);
        // The centre text takes the value colour.
        textPaint.setColor(valueColor);
        invalidate();
    }

    public void showValue(float value, float total, boolean animated) {
        this.value = value;
        this.total = total;

        // A running animation is cancelled first so two animators never both write drawnValue.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        if (animated) {
            // The animation always starts from 0, not from the previously shown value.
            animator = ValueAnimator.ofFloat(0f, value);
            animator.setDuration(1000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    drawnValue = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            drawnValue = value;
            invalidate();
        }
    }

    private float arredonda(float v) {
        // Rounds to the nearest multiple of stepSize: with step 0.5 and v 3.26, round(6.52)=7,
        // giving 3.5.
        return stepSize > 0 ? Math.round(v / stepSize) * stepSize : v;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(width, height);
        if (diameter <= 0) {
            return;
        }

        float stroke = diameter * valueWidthPercent / 100f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // The radius is shrunk by half the stroke so the thick line stays inside the padded
        // square: diameter 200 at 50 percent gives stroke 100 and radius 50.
        float radius = (diameter - stroke) / 2f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        valuePaint.setStrokeWidth(stroke);
        secondPaint.setStrokeWidth(stroke);

        canvas.drawArc(arcRect, 0f, 360f, false, secondPaint);

        if (total > 0) {
            // drawnValue is clamped to 0..total before scaling, so 30 of 120 sweeps 90 degrees
            // clockwise from the top (-90).
            float sweep = 360f * Math.max(0f, Math.min(drawnValue, total)) / total;
            canvas.drawArc(arcRect, -90f, sweep, false, valuePaint);
        }

        if (drawText) {
            textPaint.setTextSize(diameter / 5f);
            // One decimal place is printed only when the step is below 1.
            String text = new DecimalFormat(stepSize >= 1f ? "0" : "0.0").format(arredonda(drawnValue));
            // Shifting the baseline by half of ascent plus descent centres the text vertically on
            // cy.
            canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, or when total is 0 or less, touches fall back to the normal View
        // handling.
        if (!touchEnabled || total <= 0) {
            return super.onTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            // Same centre as in onDraw: (width + left - right)/2 equals left + (width - left -
            // right)/2.
            float dx = event.getX() - (getWidth() + getPaddingLeft() - getPaddingRight()) / 2f;
            float dy = event.getY() - (getHeight() + getPaddingTop() - getPaddingBottom()) / 2f;
            // atan2(dx, -dy) measures clockwise from the top: a touch straight right gives 90,
            // straight up gives 0, and negative left-half angles are shifted into 180..360.
            double angle = Math.toDegrees(Math.atan2(dx, -dy));
            if (angle < 0) {
                angle += 360;
            }
            // Total 100 at angle 270 gives 75; the cap keeps upward rounding near the top from
            // exceeding total.
            value = Math.min(total, arredonda((float) (angle / 360d * total)));
            drawnValue = value;
            invalidate();
        }
        // All events are consumed while enabled, so the press starts the gesture and the moves
        // keep arriving.
        return true;
    }
}
