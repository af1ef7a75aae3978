/*
 * Decodes a gallery image's URI into a full bitmap and returns it as JPEG bytes at quality 80; if
 * reading the image throws IOException, the exception is logged and an empty array is returned.
 */
package com.evvotra.helpers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.evvotra.model.GalleryImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageEncoder {

    public static byte[] toJpegBytes(Activity activity, GalleryImage image) {
        byte[] jpegBytes;
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                    activity.getContentResolver(), image.getUri());

            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            bitmap.recycle();
        } catch (IOException e) { e.printStackTrace(); }

        jpegBytes = out.toByteArray();
        return jpegBytes;
    }
}
