/*
 * setMovieResource decodes the GIF into movie and resets movieStart. onMeasure sizes the view to
 * the GIF plus padding once a movie is loaded. onDraw picks the frame from the time elapsed since
 * movieStart, then invalidates again, so frames keep advancing as long as the view is drawn.
 */
package cn.com.alvatec.www.alvatec_c.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF resource in a loop with android.graphics.Movie. The GIF is scaled to fit the view,
 * keeping its aspect ratio, and centred. A resource that is not a readable GIF draws nothing.
 */
public class GifView extends View {

    private Movie movie;
    /**
     * Uptime in ms when the first frame was drawn; 0 means not started yet, so the next onDraw
     * sets it.
     */
    private long movieStart;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置gif资源，从第一帧开始播放
     */
    public void setMovieResource(int resId) {
        InputStream is = getResources().openRawResource(resId);
        movie = Movie.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // resolveSize keeps the wanted size unless the spec limits it. For example, a 100 px
            // wide GIF with 10 px padding on each side wants 120, but an AT_MOST 80 spec gives 80.
            int width = resolveSize(movie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
            int height = resolveSize(movie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        int duration = movie.duration();
        // A single-frame GIF reports 0.
        if (duration == 0) {
            duration = 1000;
        }
        // The modulo loops playback. For example, with a duration of 500 and 1250 ms elapsed,
        // setTime(250) shows the frame halfway through.
        movie.setTime((int) ((now - movieStart) % duration));

        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Taking the smaller ratio fits both axes. For example, 200x100 content and a 100x100 GIF
        // give a scale of 1, and left becomes paddingLeft + 50.
        float scale = Math.min((float) contentWidth / movie.width(), (float) contentHeight / movie.height());
        float left = getPaddingLeft() + (contentWidth - movie.width() * scale) / 2;
        float top = getPaddingTop() + (contentHeight - movie.height() * scale) / 2;
        canvas.save();
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Draw again on the next frame to keep the animation running.
        invalidate();
    }
}
