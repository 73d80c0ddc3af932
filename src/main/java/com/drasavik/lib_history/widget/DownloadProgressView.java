/*
 * Draws a pill-shaped download progress bar: a light track, a fill whose width is the progress
 * fraction of the view width, and a highlight band that sweeps across the fill while not paused.
 * onMeasure fixes the size and corner radius, and onDraw paints the track and then the fill.
 * drawProgress rebuilds the gradient through resetShader whenever the size differs from the one
 * last used. onDraw drives the animation itself: each unpaused frame with a nonzero fill
 * invalidates the fill region, so the next frame advances shimmerOffset by shimmerStep.
 * setProgress, pause and resume only store state and request a redraw.
 */
package com.drasavik.lib_history.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DownloadProgressView extends View {

    public static final Companion Companion = new Companion(null);

    private static final String HASH_PREFIX = "#";
    private static final String PAUSED_COLOR = "#cccccc";
    private static final String PROGRESS_COLOR = "#4285F4";
    /**
     * Fraction of the view width taken by the highlight band; a 500 px wide view gives a 240 px
     * band.
     */
    private static final float SHIMMER_WIDTH_RATIO = 0.48f;
    private static final String SHIMMER_HIGHLIGHT = "#66E5FF";
    private static final String SHIMMER_TRANSPARENT = "#0066e5ff";
    private static final String TAG = "ProgressView";
    private static final String TRACK_COLOR = "#f0f0f0";

    /**
     * lastWidth and lastHeight record the size the shimmer gradient was built for; the constructor
     * sets them to -1 to force a build on the first fill.
     */
    private int lastHeight;
    private int lastWidth;
    private Canvas barCanvas;
    private Bitmap barBitmap;
    private BitmapShader barShader;
    private float cornerRadius;
    private final Paint paint;
    private boolean paused;
    private float progress;
    private final Paint shimmerPaint;
    /**
     * Horizontal position of the band within a cycle of shimmerWidth plus the fill width, carried
     * between frames.
     */
    private float shimmerOffset;
    private int shimmerStep;
    private float shimmerWidth;
    private int viewHeight;
    private int viewWidth;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public DownloadProgressView(Context context, AttributeSet attributeSet,
                                int i, int i2, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 2 of the mask replaces attributeSet with null, and bit 4 replaces the style argument
        // with 0; the one-argument constructor passes 6, so both defaults apply.
        this(context, (i2 & 2) != 0 ? null : attributeSet,
                (i2 & 4) != 0 ? 0 : i);
    }

    public DownloadProgressView(Context context) {
        this(context, null, 0, 6, null);
    }

    public DownloadProgressView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public DownloadProgressView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.shimmerPaint = new Paint();
        this.paint = new Paint();
        this.lastWidth = -1;
        this.lastHeight = -1;
    }

    private final void drawTrack(Canvas canvas, int i) {
        this.paint.setColor(Color.parseColor(TRACK_COLOR));
        canvas.drawRoundRect(new RectF(0f, 0f, (float) this.viewWidth, (float) this.viewHeight), this.cornerRadius, this.cornerRadius, this.paint);
    }

    private final void resetShader() {
        // Integer division: 500 px gives a 5 px step per frame, and widths below 100 give a step
        // of 0, so the band does not move.
        this.shimmerStep = this.viewWidth / 100;
        this.shimmerWidth = this.viewWidth * SHIMMER_WIDTH_RATIO;

        // The gradient runs from progress blue through the highlight at its middle and back to
        // blue across the band width, clamped outside it.
        LinearGradient linearGradient = new LinearGradient(0f, 0f, this.shimmerWidth, 0f, new int[]{
                Color.parseColor(PROGRESS_COLOR),
                Color.parseColor(SHIMMER_HIGHLIGHT),
                Color.parseColor(PROGRESS_COLOR)}, new float[]{
                0.0f,
                0.5f,
                1.0f}, Shader.TileMode.CLAMP);

        this.shimmerPaint.setShader(linearGradient);
        this.lastWidth = this.viewWidth;
        this.lastHeight = this.viewHeight;
    }

    /**
     * i is the fill width in pixels, and nothing is drawn when progress is exactly 0. When paused
     * the fill is a flat grey rounded rectangle. Otherwise the fill is rendered into an offscreen
     * bitmap and drawn through a rounded rectangle with a bitmap shader, so it takes the pill
     * shape.
     */
    private final void drawProgress(Canvas canvas, int i) {
        if (this.progress == 0.0f) {
            return;
        }

        if (this.lastWidth != this.viewWidth || this.lastHeight != this.viewHeight) {
            resetShader();
        }

        // Limits both the paused and the shimmering fill to the first i pixels of the rounded
        // shape.
        canvas.clipRect(0, 0, i, this.viewHeight);

        if (this.paused) {
            this.paint.setColor(Color.parseColor(PAUSED_COLOR));
            canvas.drawRoundRect(new RectF(0f, 0f, (float) i, (float) this.viewHeight), this.cornerRadius, this.cornerRadius, this.paint);
            return;
        }

        // Draw the bar with a moving highlight offscreen, then paint it through the rounded shape
        this.barBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
        this.barCanvas = new Canvas(this.barBitmap);
        Canvas canvas2 = this.barCanvas;
        canvas2.save();
        Canvas canvas3 = this.barCanvas;
        canvas3.clipRect(0, 0, i, this.viewHeight);
        // Wraps within shimmerWidth plus i; with a 240 px band and i = 200 the offset cycles
        // through 0 to 439.
        this.shimmerOffset = (this.shimmerOffset + this.shimmerStep) % (this.shimmerWidth + i);
        Canvas canvas4 = this.barCanvas;
        // What follows draws a blue block of width i, then the band, then another blue block of
        // width i. Shifting by offset minus band minus i puts the band at offset minus band up to
        // offset on screen. At offset 0 the clipped area shows only the second blue block, and as
        // the offset grows the band slides in from the left and out past i.
        canvas4.translate((this.shimmerOffset - this.shimmerWidth) - i, 0f);
        this.paint.setColor(Color.parseColor(PROGRESS_COLOR));
        Canvas canvas5 = this.barCanvas;
        canvas5.drawRect(0f, 0f, i, (float) this.viewHeight, this.paint);
        Canvas canvas6 = this.barCanvas;
        canvas6.translate(i, 0f);
        Canvas canvas7 = this.barCanvas;
        canvas7.drawRect(0f, 0f, this.shimmerWidth, (float) this.viewHeight, this.shimmerPaint);
        Canvas canvas8 = this.barCanvas;
        canvas8.drawRect(this.shimmerWidth, 0f, this.shimmerWidth + i, (float) this.viewHeight, this.paint);
        Shader.TileMode tileMode = Shader.TileMode.CLAMP;
        // CLAMP on both axes, since the bitmap already matches the view size.
        this.barShader = new BitmapShader(this.barBitmap, tileMode, tileMode);
        this.paint.setShader(this.barShader);
        canvas.drawRoundRect(new RectF(0f, 0f, (float) this.viewWidth, (float) this.viewHeight), this.cornerRadius, this.cornerRadius, this.paint);
        // Clearing the shader keeps the next drawTrack call painting a plain colour with the
        // shared paint.
        this.paint.setXfermode(null);
        this.paint.setShader(null);
        this.shimmerPaint.setXfermode(null);
    }

    public final void resume() {
        this.paused = false;
        postInvalidate();
    }

    public final void pause() {
        this.paused = true;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fill width from the progress fraction: 500 px at 0.4 gives 200.
        int i = (int) (((float) this.viewWidth) * this.progress);
        drawTrack(canvas, i);
        drawProgress(canvas, i);

        // Redrawing only the fill area keeps the shimmer moving frame after frame. Pausing or a
        // zero fill ends the loop until setProgress or resume posts a new redraw.
        if (!this.paused && i != 0) {
            invalidate(0, 0, i, this.viewHeight);
        }
    }

    @Override
    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        this.viewWidth = getMeasuredWidth();
        this.viewHeight = getMeasuredHeight();
        // Half the height, so the ends of the track and fill are full semicircles.
        this.cornerRadius = ((float) this.viewHeight) / 2.0f;
    }

    /**
     * Stores the fraction as given and posts a redraw; postInvalidate may be called from any
     * thread.
     */
    public final void setProgress(float f) {
        this.progress = f;
        postInvalidate();
    }
}
