/*
 * Static helpers that move bitmaps between files, assets, resources, the network and views. They
 * cover downsampled decoding, scaling and centre-cropping, round avatars, saving as JPEG or PNG,
 * and recycling bitmaps held by views. Most decoding helpers return null, and bm2File returns
 * false, on failure instead of throwing. Callers own the returned bitmaps and must recycle them.
 */
package net.bratezo.assist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Decoding, scaling and saving of the app's bitmaps.
 */
public class BitmapUtil {
    /** Width of the small copy of a record photo. */
    public static final int SMALL_WIDTH = 240;
    /** releaseView: the view's background. */
    public static final int RELEASE_BACKGROUND = 1;
    /** releaseView: the background and, for an ImageView, its image. */
    public static final int RELEASE_ALL = 2;
    /** releaseView: an ImageView's image only. */
    public static final int RELEASE_IMAGE = 4;

    /** Frees the bitmap behind the view's background. */
    public static void releaseView(View view) {
        releaseView(view, RELEASE_BACKGROUND);
    }

    /**
     * what is compared with != rather than tested as bit flags. RELEASE_BACKGROUND frees only the
     * background, RELEASE_IMAGE only the image, and RELEASE_ALL or any other value frees both. A
     * null view is ignored.
     */
    public static void releaseView(View view, int what) {
        if (view == null) {
            return;
        }
        if (what != RELEASE_IMAGE) {
            Drawable background = view.getBackground();
            // Detached before recycling so the view never draws a recycled bitmap.
            view.setBackgroundDrawable(null);
            recycle(background);
        }
        if (what != RELEASE_BACKGROUND && view instanceof ImageView) {
            Drawable image = ((ImageView) view).getDrawable();
            ((ImageView) view).setImageDrawable(null);
            recycle(image);
        }
    }

    /**
     * Only a BitmapDrawable holds a bitmap to free; other drawables, and bitmaps already recycled,
     * are left alone.
     */
    private static void recycle(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public static Bitmap decodeResFile(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }

    public static Bitmap decodeResFile(Resources res, int id, int sample) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 4 decodes a quarter of the width and height, which is a sixteenth of the
        // pixels.
        options.inSampleSize = sample;
        return BitmapFactory.decodeResource(res, id, options);
    }

    /** Writes the bitmap as a JPEG (PNG for a .png path), making its folder; false on failure. */
    public static boolean bm2File(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        // The parent folder is created first, because FileOutputStream fails when it is missing.
        file.getParentFile().mkdirs();
        Bitmap.CompressFormat format = path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 applies to JPEG; PNG is lossless and ignores it. The result of compress
            // is returned, so a failed encode also gives false.
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            LogUtil.eLog("bm2File " + path + ": " + e);
            return false;
        }
    }

    /** Decodes a photo, keeping one pixel in sample along each side. */
    public static Bitmap getSportBitmap(String path, int sample) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeAssetsFile(Context context, String path) {
        // try-with-resources closes the asset stream whether or not decoding succeeds.
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            LogUtil.eLog("decodeAssetsFile " + path + ": " + e);
            return null;
        }
    }

    /** Decodes an asset image scaled to the given width. */
    public static Bitmap decodeAssetsFile(Context context, String path, int width) {
        Bitmap bitmap = decodeAssetsFile(context, path);
        if (bitmap == null) {
            return null;
        }
        // The height keeps the aspect ratio using integer math: 800x600 scaled to width 400 gives
        // 400x300.
        return Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
    }

    /** Decodes a file, halving it while it stays at least width pixels wide. */
    public static Bitmap decodeFile(File file, int width) {
        int[] size = getBitmapSize(file);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample only while the next power of two still leaves at least width pixels.
        // A 4000 px file with width 1000 stops at sample 4, giving 1000 px.
        while (size[0] / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /** {width, height} of an image file, without decoding it. */
    public static int[] getBitmapSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are read, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return new int[]{options.outWidth, options.outHeight};
    }

    public static Bitmap scale(float scaleWidth, float scaleHeight, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The small copy of a record photo, SMALL_WIDTH wide. */
    public static Bitmap resize(Bitmap bitmap) {
        // Example: a 480x360 bitmap becomes 240x180.
        return Bitmap.createScaledBitmap(bitmap, SMALL_WIDTH, bitmap.getHeight() * SMALL_WIDTH / bitmap.getWidth(), true);
    }

    /** Crops the middle of the bitmap to the aspect of width x height and scales it to that size. */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Keeps the largest centred area with the target aspect. A 400x300 bitmap for 100x100
        // crops 300x300 starting at x 50, then scales it to 100x100.
        int cropW = Math.min(w, h * width / height);
        int cropH = Math.min(h, w * height / width);
        Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }

    /** A round copy of the bitmap, size pixels across. */
    public static Bitmap createCircleImage(Bitmap source, int size) {
        Bitmap square = resize(source, size, size);
        Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // An opaque circle is drawn first. SRC_IN then keeps the picture's pixels only where the
        // circle is, leaving the corners transparent in the ARGB_8888 target.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(square, 0, 0, paint);
        return target;
    }

    /** Opens the image at url for reading. */
    public static InputStream getImageStream(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        // The caller must close the returned stream. A 4xx or 5xx response makes getInputStream
        // throw an IOException.
        return conn.getInputStream();
    }

    /** Saves the bitmap into the camera folder; the saved path, or null on failure. */
    public static String saveMyBitmap(Bitmap bitmap) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // The file name carries the current time in milliseconds, and the .jpg ending makes
        // bm2File write a JPEG.
        String path = new File(dir, "bratezo_" + System.currentTimeMillis() + ".jpg").getPath();
        return bm2File(bitmap, path) ? path : null;
    }
}
