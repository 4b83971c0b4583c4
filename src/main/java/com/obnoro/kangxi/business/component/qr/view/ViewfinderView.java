/*
 * Draws the scan overlay from the camera manager's framing square and redraws itself every 20 ms
 * to move the scan line.
 */
package com.obnoro.kangxi.business.component.qr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.obnoro.kangxi.business.component.qr.camera.CameraManager;

/**
 * 扫描框: darkens the preview outside the framing square and draws the square's corners and a
 * moving scan line inside it.
 */
public final class ViewfinderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int scanLineTop;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void redraw() {
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until CameraManager.init has run.
        if (CameraManager.get() == null) {
            return;
        }
        Rect frame = CameraManager.get().getFramingRect();
        int width = getWidth();
        int height = getHeight();
        // Black at alpha 0x60, about 38% opaque. The four rects cover a full-width band above the
        // square, the strips to its left and right, and a full-width band below it.
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        // 四个角
        int cornerLength = frame.width() / 10;
        // Each corner is two 8 px bars, each one tenth of the square's side long; a 400 px square
        // gets 40 px arms.
        int cornerWidth = 8;
        paint.setColor(Color.GREEN);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

        // 扫描线
        if (scanLineTop < frame.top || scanLineTop > frame.bottom - 4) {
            // The line starts at the top on the first draw and wraps back once it would pass the
            // bottom; with a square from 500 to 900 it is drawn at 500, 508, … 896, then restarts.
            scanLineTop = frame.top;
        }
        canvas.drawRect(frame.left + 8, scanLineTop, frame.right - 8, scanLineTop + 4, paint);
        scanLineTop += 8;
        // Only the square is invalidated, so each 20 ms step repaints just that area; the scan
        // line reuses the green corner paint.
        postInvalidateDelayed(20, frame.left, frame.top, frame.right, frame.bottom);
    }
}
