/*
 * Draws the wheel from two gradients rebuilt on each size change and maps each touch to a colour
 * with the same geometry. Hue comes from the angle, saturation from the distance over the radius,
 * and value is always 1. With no listener set, touches are still consumed.
 */
package com.zenvonia.p2pComm.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel: the angle picks the hue, the distance from the centre the saturation (white in
 * the middle). Each touch on it reports the colour under the finger.
 */
public class ColorPickView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private OnColorChangedListener listener;
    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG), whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangedListener(OnColorChangedListener l) {
        listener = l;
    }

    private float radius() {
        // The radius is half the smaller side, so the wheel fits the view; it is 0 before layout.
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    /**
     * The colour at a point given from the wheel's centre; points outside the wheel take its rim.
     */
    private static int colorAt(float dx, float dy, float radius) {
        // Screen y grows downward, so angles run clockwise like the sweep gradient: a point to the
        // right is hue 0, and one below is hue 90.
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        // Saturation is clamped at 1, so a touch past the rim reports the rim colour.
        float saturation = Math.min(1f, (float) Math.hypot(dx, dy) / radius);
        // atan2 gives -180 to 180; a point straight above gives -90, which is shifted to 270.
        return Color.HSVToColor(new float[]{hue < 0 ? hue + 360 : hue, saturation, 1f});
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        huePaint.setShader(new SweepGradient(w / 2f, h / 2f,
                new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null));
        // Opaque white at the centre fading to transparent at the rim matches saturation running
        // from 0 to 1; max keeps the radius above 0, which RadialGradient needs.
        whitePaint.setShader(new RadialGradient(w / 2f, h / 2f, Math.max(1f, radius()), Color.WHITE, 0x00ffffff, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius(), huePaint);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius(), whitePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down, move and up events all report, so a drag sends a stream of colours.
        if (listener != null && event.getAction() != MotionEvent.ACTION_CANCEL) {
            listener.onColorChanged(colorAt(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f, radius()));
        }
        return true;
    }
}
