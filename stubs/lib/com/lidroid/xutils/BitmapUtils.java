/*
 * Stand-in for xUtils 2.x BitmapUtils (com.lidroid.xutils), which no registry reachable here serves.
 * Written from this app's calls only. Every picture the app shows is a file it has already saved,
 * so display() reads the file at the given path, decodes it no larger than the screen and sets it
 * on the ImageView. Decoded pictures are kept in memory, keyed by path and modification time, so a
 * file written again under the same name is read again.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;

public class BitmapUtils {

    private final int maxWidth;
    private final int maxHeight;
    private final LruCache<String, Bitmap> memoryCache;

    /**
     * The stand-in keeps no copies on disk: the pictures are local files already, so
     * diskCachePath is not written to.
     */
    public BitmapUtils(Context context, String diskCachePath) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        maxWidth = metrics.widthPixels;
        maxHeight = metrics.heightPixels;
        // An eighth of the heap, counted in bytes.
        memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * Shows the picture file at path. A file that can't be decoded leaves the view empty, so a
     * recycled list row never keeps the picture of its previous use.
     */
    public void display(ImageView imageView, String path) {
        String key = path + "@" + new File(path).lastModified();
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap == null) {
            bitmap = decode(path);
            if (bitmap != null) {
                memoryCache.put(key, bitmap);
            }
        }
        imageView.setImageBitmap(bitmap);
    }

    /**
     * The only cache is the one in memory, so this drops it and every picture is read from its
     * file again.
     */
    public void clearDiskCache() {
        memoryCache.evictAll();
    }

    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Halves the size until it fits the screen, e.g. 2000x1500 on a 1080x1920 screen is read
        // at 1000x750.
        int sampleSize = 1;
        while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
