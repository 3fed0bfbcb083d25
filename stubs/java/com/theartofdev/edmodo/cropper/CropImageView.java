// Stand-in for Android-Image-Cropper's com.theartofdev.edmodo.cropper.CropImageView (a fork
// with setMiniCropLength; not served here): shows a bitmap fitted in the view with a crop window
// (first inset 10% from the image's edges) that is moved by dragging inside it and resized by
// dragging a corner, never smaller than the minimum crop length; getCroppedImage cuts that part
// out of the bitmap, rotateImage turns the bitmap.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int TOP_LEFT = 2;
    private static final int TOP_RIGHT = 3;
    private static final int BOTTOM_LEFT = 4;
    private static final int BOTTOM_RIGHT = 5;

    private Bitmap bitmap;
    /** Where the bitmap is drawn, in view pixels. */
    private final RectF imageRect = new RectF();
    /** The crop window, in view pixels. */
    private final RectF cropRect = new RectF();
    private float scale = 1f;
    private int miniCropLength;
    private final float touchRadius;
    private int dragMode = NONE;
    private float lastX;
    private float lastY;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        dimPaint.setColor(Color.argb(119, 0, 0, 0));
        borderPaint.setColor(Color.argb(170, 255, 255, 255));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3 * density);
        guidelinePaint.setColor(Color.argb(170, 255, 255, 255));
        guidelinePaint.setStrokeWidth(1);
    }

    /**
     * The crop window never gets narrower or lower than this, in view pixels.
     */
    public void setMiniCropLength(int miniCropLength) {
        this.miniCropLength = miniCropLength;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage();
        invalidate();
    }

    /**
     * Turns the bitmap clockwise by degrees and starts a new crop window.
     */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        layoutImage();
        invalidate();
    }

    /**
     * The part of the bitmap inside the crop window, or null with no bitmap.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        if (imageRect.isEmpty()) {
            return bitmap;
        }
        int left = clamp(Math.round((cropRect.left - imageRect.left) / scale), 0, bitmap.getWidth() - 1);
        int top = clamp(Math.round((cropRect.top - imageRect.top) / scale), 0, bitmap.getHeight() - 1);
        int right = clamp(Math.round((cropRect.right - imageRect.left) / scale), left + 1, bitmap.getWidth());
        int bottom = clamp(Math.round((cropRect.bottom - imageRect.top) / scale), top + 1, bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /** Fits the bitmap in the view and puts the crop window 10% inside its edges. */
    private void layoutImage() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || w <= 0 || h <= 0) {
            imageRect.setEmpty();
            cropRect.setEmpty();
            return;
        }
        scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        float iw = bitmap.getWidth() * scale;
        float ih = bitmap.getHeight() * scale;
        float left = getPaddingLeft() + (w - iw) / 2;
        float top = getPaddingTop() + (h - ih) / 2;
        imageRect.set(left, top, left + iw, top + ih);
        cropRect.set(imageRect);
        cropRect.inset(iw * 0.1f, ih * 0.1f);
        float min = minLength();
        if (cropRect.width() < min || cropRect.height() < min) {
            cropRect.set(imageRect);
        }
    }

    private float minLength() {
        return Math.min(miniCropLength, Math.min(imageRect.width(), imageRect.height()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, dimPaint);
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, dimPaint);
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, dimPaint);
        // This stub draws the thirds guidelines at all times, unlike the library, which by default
        // shows them only while the crop window is being touched.
        float thirdW = cropRect.width() / 3;
        float thirdH = cropRect.height() / 3;
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(cropRect.left + thirdW * i, cropRect.top, cropRect.left + thirdW * i, cropRect.bottom, guidelinePaint);
            canvas.drawLine(cropRect.left, cropRect.top + thirdH * i, cropRect.right, cropRect.top + thirdH * i, guidelinePaint);
        }
        canvas.drawRect(cropRect, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || imageRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = hit(x, y);
                lastX = x;
                lastY = y;
                if (dragMode != NONE) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragMode != NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == NONE) {
                    return false;
                }
                drag(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                dragMode = NONE;
                return true;
        }
    }

    /**
     * In this stub only the four corners and the inside of the window are drag targets, unlike the
     * library, which also lets a drag on one edge move that edge alone.
     */
    private int hit(float x, float y) {
        if (near(x, y, cropRect.left, cropRect.top)) {
            return TOP_LEFT;
        }
        if (near(x, y, cropRect.right, cropRect.top)) {
            return TOP_RIGHT;
        }
        if (near(x, y, cropRect.left, cropRect.bottom)) {
            return BOTTOM_LEFT;
        }
        if (near(x, y, cropRect.right, cropRect.bottom)) {
            return BOTTOM_RIGHT;
        }
        return cropRect.contains(x, y) ? MOVE : NONE;
    }

    private boolean near(float x, float y, float cx, float cy) {
        return Math.abs(x - cx) <= touchRadius && Math.abs(y - cy) <= touchRadius;
    }

    private void drag(float dx, float dy) {
        float min = minLength();
        switch (dragMode) {
            case MOVE:
                dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
                dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
                cropRect.offset(dx, dy);
                break;
            case TOP_LEFT:
                cropRect.left = Math.max(imageRect.left, Math.min(cropRect.right - min, cropRect.left + dx));
                cropRect.top = Math.max(imageRect.top, Math.min(cropRect.bottom - min, cropRect.top + dy));
                break;
            case TOP_RIGHT:
                cropRect.right = Math.min(imageRect.right, Math.max(cropRect.left + min, cropRect.right + dx));
                cropRect.top = Math.max(imageRect.top, Math.min(cropRect.bottom - min, cropRect.top + dy));
                break;
            case BOTTOM_LEFT:
                cropRect.left = Math.max(imageRect.left, Math.min(cropRect.right - min, cropRect.left + dx));
                cropRect.bottom = Math.min(imageRect.bottom, Math.max(cropRect.top + min, cropRect.bottom + dy));
                break;
            case BOTTOM_RIGHT:
                cropRect.right = Math.min(imageRect.right, Math.max(cropRect.left + min, cropRect.right + dx));
                cropRect.bottom = Math.min(imageRect.bottom, Math.max(cropRect.top + min, cropRect.bottom + dy));
                break;
            default:
                break;
        }
    }
}
