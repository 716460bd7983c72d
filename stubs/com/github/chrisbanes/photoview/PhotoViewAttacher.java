/*
 * Stand-in for the photo zoom library (no registry serves it here): pinch zoom on an ImageView,
 * scaled about the pinch's focus, between its fitted size and four times that.
 */
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {

    private static final float MAX_SCALE = 4f;
    private final ImageView imageView;
    private final ScaleGestureDetector scaleDetector;
    private final Matrix zoom = new Matrix();
    private float scale = 1f;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                        scale *= factor;
                        zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        if (scale <= 1.001f) {
                            // Back at the fitted size: drop the shift the pinches made.
                            scale = 1f;
                            zoom.reset();
                        }
                        apply();
                        return true;
                    }
                });
        imageView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // This stub handles only pinch scaling; the library's attacher also pans a zoomed image by
        // dragging and zooms on double tap.
        return scaleDetector.onTouchEvent(event);
    }

    private void apply() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, imageView.getWidth(), imageView.getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postConcat(zoom);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageMatrix(matrix);
    }
}
