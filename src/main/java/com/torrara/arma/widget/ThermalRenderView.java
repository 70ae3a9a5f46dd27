package com.torrara.arma.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 热成像视频渲染控件：显示最近一帧，拉伸填满控件
 */
public class ThermalRenderView extends View {

    private Bitmap frame;
    private final Rect dst = new Rect();

    public ThermalRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called from the render thread; the view redraws on the UI thread.
     */
    public void setFrame(Bitmap frame) {
        synchronized (this) {
            this.frame = frame;
        }
        postInvalidate();
    }

    /**
     * True once the view is on screen with a size, so frames can be shown and read back.
     */
    public boolean isAvailable() {
        return isAttachedToWindow() && getWidth() > 0 && getHeight() > 0;
    }

    /**
     * What the view shows, at the view's size, or null before the first frame.
     */
    public Bitmap getBitmap() {
        synchronized (this) {
            if (frame == null || !isAvailable()) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            drawFrame(new Canvas(bitmap));
            return bitmap;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (this) {
            if (frame != null) {
                drawFrame(canvas);
            }
        }
    }

    private void drawFrame(Canvas canvas) {
        dst.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(frame, null, dst, null);
    }
}
