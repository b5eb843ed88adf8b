/*
 * Draws a round progress indicator. onDraw paints a faint full ring, then either a quarter arc
 * that advances each frame while spinning or an arc from the top whose sweep follows the progress
 * percent. The setters change state and call invalidate so the next draw picks it up, and only
 * show and hide change the visibility.
 */
package nl.obleza.sprekendnederland.view.recordprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress view: a ring filled clockwise by the progress in percent, or a turning arc while
 * it spins. Hidden until show().
 */
public class ProgressView extends View {

    /**
     * Degrees the spinning arc moves per frame, so a full turn takes 60 frames.
     */
    private static final float SPIN_STEP = 6f;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    private float progress = 0f;
    private float spinAngle = 0f;
    private boolean spinning = false;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6f);
        ringPaint.setColor(0x33000000);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(6f);
        arcPaint.setColor(0xffd32f2f);

        setVisibility(View.INVISIBLE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    public void startSpinning() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    /**
     * @param progress percent, 0 to 100
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    public void resetProgress() {
        setProgress(0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Insets by 3 pixels, half the stroke width of 6, so the stroke is not clipped at the
        // view's edges.
        bounds.set(3f, 3f, getWidth() - 3f, getHeight() - 3f);
        canvas.drawOval(bounds, ringPaint);

        if (spinning) {
            canvas.drawArc(bounds, spinAngle, 90f, false, arcPaint);
            // The modulo keeps the angle within 0 to 360, and postInvalidateOnAnimation keeps
            // redrawing until stopSpinning clears the flag.
            spinAngle = (spinAngle + SPIN_STEP) % 360f;
            postInvalidateOnAnimation();
        } else {
            // Starts at -90 degrees, the top, and sweeps 3.6 degrees per percent: 25 gives a
            // 90-degree quarter ring and 100 gives the full ring.
            canvas.drawArc(bounds, -90f, progress * 3.6f, false, arcPaint);
        }
    }
}
