/*
 * Rounds a bitmap's corners for Picasso. transform paints the source through a clamped
 * BitmapShader into a new ARGB_8888 bitmap of the same size, filling only a rounded rectangle
 * inset by margin on every side, so the corners and border stay transparent. key gives Picasso a
 * separate cache entry for each radius and margin pair.
 */
package com.obnoro.kangxi.business.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the image's corners with the given radius, inset by margin.
 */
public class PicassoRoundTransform implements Transformation {

    private int radius;
    private int margin;

    public PicassoRoundTransform(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(margin, margin, source.getWidth() - margin,
                source.getHeight() - margin), radius, radius, paint);
        // output is a newly created bitmap, so the source is recycled here and must not be used by
        // the caller after transform returns.
        if (source != output) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        return "rounded(radius=" + radius + ", margin=" + margin + ")";
    }
}
