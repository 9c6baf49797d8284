/*
 * Reads Android Bitmaps from a file or a stream with BitmapFactory, and writes them compressed to
 * a stream as PNG or JPEG.
 */
package net.ixretec.jaudiotagger;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapIO {

    public static BitmapInputStream createBitmapInputStream(ByteArrayInputStream byteArrayInputStream) {

        // The cast succeeds only when the stream really is a BitmapInputStream; any other
        // ByteArrayInputStream throws ClassCastException.
        return (BitmapInputStream) byteArrayInputStream;
    }

    public static Bitmap read(File file) {

        // BitmapFactory returns null when the data cannot be decoded, and this method passes that
        // null on.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public static Bitmap read(InputStream inputStream) {

        return BitmapFactory.decodeStream(inputStream);
    }

    public static void write(Bitmap bitmap, String format, OutputStream outputStream) {

        Bitmap.CompressFormat compressFormat;

        // Format names match exactly and are case-sensitive, so anything other than "PNG" or
        // "JPG", such as "png", returns without writing.
        if(format.equals("PNG"))
        {
            compressFormat = Bitmap.CompressFormat.PNG;
        }
        else if(format.equals("JPG"))
        {
            compressFormat = Bitmap.CompressFormat.JPEG;
        }
        else
        {
            return;
        }

        // Quality 90 affects only JPEG output; PNG is lossless and ignores it.
        bitmap.compress(compressFormat, 90, outputStream);
    }
}
