package app.drone;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * An image of the render theme (symbol or fill pattern).
 */
public class StyleSheet {
    /** The decoded image, null if the stream held none. */
    final Bitmap bitmap;

    public StyleSheet(InputStream in) {
        // With no decodable image, bitmap is null and every other method here throws.
        this.bitmap = BitmapFactory.decodeStream(in);
    }

    public int width() {
        return this.bitmap.getWidth();
    }

    public int height() {
        return this.bitmap.getHeight();
    }

    /** @return the ARGB pixels, row by row. */
    public int[] getPixels() {
        int width = width();
        int height = height();
        // One int per pixel: a 16 x 16 image gives 256.
        int[] pixels = new int[width * height];
        // Stride equals width, so rows follow each other without gaps.
        this.bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    /** Frees the image; it must not be drawn afterwards. */
    public void release() {
        // After recycle, width, height and getPixels must not be called again.
        this.bitmap.recycle();
    }
}
