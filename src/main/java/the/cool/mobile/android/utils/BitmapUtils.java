/*
 * Bitmap helpers that read only an image's bounds, pick a subsampling factor from them, decode at
 * reduced size, and compress a bitmap to a file. decodeSampledBitmap chains the bounds pass,
 * calculateInSampleSize and the real decode.
 */
package the.cool.mobile.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import the.cool.mobile.logging.LogHelper;

public class BitmapUtils {
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int h = options.outHeight;
        final int w = options.outWidth;
        int inSampleSize = 1;

        if(h > reqHeight || w > reqWidth) {
            // Each side's ratio is rounded and the smaller one wins. Example: 4000x3000 with
            // 1000x1000 requested gives 4 and 3, so 3; 4000x400 gives 4 and round(0.4)=0, so 0.
            final  int halfHeight = Math.round((float)h/reqHeight);
            final  int halfWidth = Math.round((float)w/reqWidth);
            inSampleSize = (halfHeight < halfWidth) ? halfHeight : halfWidth;
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {

        File bitmapFile = new File(path);
        // Callers must handle null here, and BitmapFactory.decodeFile also returns null for files
        // it cannot decode.
        if(!bitmapFile.exists()) {
            LogHelper.error("bitmap file isn't exist. path=" + path);
            return null;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight and allocates no pixels. The flag
        // must be reset before the real decode, or that decode would return no bitmap either.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, options);
    }

    public static Point getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Point(options.outWidth, options.outHeight);
    }

    public static void saveBitmap(Bitmap bm, String path, Bitmap.CompressFormat format, int quality)  throws IOException {
        // Compressing into memory first means no file is created or touched when compression
        // fails.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if(bm.compress(format, quality, stream)) {
            File file = new File(path);
            // An existing file only triggers a warning; the stream below then overwrites its
            // contents.
            if(!file.createNewFile()) {
                LogHelper.warn(path + " is already exists.");
            };
            try (FileOutputStream output = new FileOutputStream(file)) {
                output.write(stream.toByteArray());
            }
        } else {
            throw new IOException("bitmap couldn't be compressed.");
        }
    }
}
