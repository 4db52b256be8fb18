/*
 * Samples a GIF with Movie at fixed time steps and keeps each step as its own full-size bitmap
 * frame, so memory grows with both the GIF's size and its length.
 */
package com.cyrarex.linmedia.app.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An animated GIF decoded into the frames of an AnimationDrawable, one frame every FRAME_MILLIS of
 * the GIF's running time.
 */
public class GifAnimationDrawable extends AnimationDrawable {
    private static final int FRAME_MILLIS = 100;

    /**
     * Decodes the whole stream now; the caller still owns and closes it.
     *
     * @param loop whether the animation repeats, otherwise it stops on the last frame
     */
    public GifAnimationDrawable(InputStream inputStream, boolean loop) throws IOException {
        Movie movie = Movie.decodeStream(new BufferedInputStream(inputStream, 64 * 1024));
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            throw new IOException("Unable to decode gif");
        }
        // A still GIF reports no duration, and the floor of 1 still yields one frame.
        int duration = Math.max(movie.duration(), 1);
        // For a 250 ms GIF the frames start at 0, 100 and 200 and last 100, 100 and 50 ms, so one
        // pass matches the GIF's running time.
        for (int time = 0; time < duration; time += FRAME_MILLIS) {
            // Each frame gets a new ARGB_8888 bitmap of width * height * 4 bytes.
            Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
            movie.setTime(time);
            movie.draw(new Canvas(frame), 0, 0);
            addFrame(new BitmapDrawable(null, frame), Math.min(FRAME_MILLIS, duration - time));
        }
        setOneShot(!loop);
    }
}
