/*
 * Draws decoded frames on a render view from its own thread. pushFrame stores only the newest
 * frame and notifies, and run waits for it, takes it and draws it as a bitmap. A frame that
 * arrives before the last is drawn replaces it, and stopRender ends the loop by interrupting the
 * wait.
 */
package com.torrara.arma.thread;

import android.graphics.Bitmap;

import com.torrara.arma.base.BaseThread;
import com.torrara.arma.bean.ARGB32Frame;
import com.torrara.arma.widget.ThermalRenderView;

import java.nio.ByteBuffer;

/**
 * 视频帧渲染线程：把解码出的帧画到渲染控件上。只保留最新一帧，来不及画的帧被丢弃。
 */
public class ThermalRenderThread extends BaseThread {

    private volatile ThermalRenderView mRenderView;
    private volatile boolean mRendering = false;
    private ARGB32Frame mFrame;

    private ThermalRenderThread(ThermalRenderView renderView) {
        mRenderView = renderView;
    }

    public static ThermalRenderThread load(ThermalRenderView renderView) {
        return new ThermalRenderThread(renderView);
    }

    public void render() {
        mRendering = true;
        start();
    }

    /**
     * The pixels are copied, 4 bytes each in R, G, B, A order.
     */
    public synchronized void pushFrame(byte[] data, int width, int height) {
        // Frames with fewer than width*height*4 bytes are ignored; 320x240, for example, needs
        // 307200 bytes.
        if (data == null || width <= 0 || height <= 0 || data.length < width * height * 4) {
            return;
        }
        // Replaces any frame not yet taken, which is then never drawn.
        mFrame = new ARGB32Frame(data, width, height);
        notifyAll();
    }

    /**
     * null stops drawing until a view is set again.
     */
    public void setRenderView(ThermalRenderView renderView) {
        mRenderView = renderView;
    }

    public void stopRender() {
        mRendering = false;
        interrupt();
    }

    private synchronized ARGB32Frame takeFrame() throws InterruptedException {
        // The loop guards against waking without a frame. An interrupt throws InterruptedException
        // here, which ends run.
        while (mFrame == null) {
            wait();
        }
        ARGB32Frame frame = mFrame;
        mFrame = null;
        return frame;
    }

    @Override
    public void run() {
        try {
            while (mRendering) {
                ARGB32Frame frame = takeFrame();
                // Read once, so a setRenderView call during this frame cannot split it between two
                // views.
                ThermalRenderView view = mRenderView;
                if (view == null) {
                    // While no view is set, each frame is taken and discarded.
                    continue;
                }
                Bitmap bitmap = Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.ARGB_8888);
                // Only the first width*height*4 bytes are used. Their R, G, B, A order matches the
                // in-memory layout of ARGB_8888.
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frame.buffer, 0, frame.width * frame.height * 4));
                view.setFrame(bitmap);
            }
        } catch (InterruptedException e) {
            // stopRender
        }
    }
}
