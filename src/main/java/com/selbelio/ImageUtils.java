/*
 * Loads an image file as a small thumbnail without decoding it at full size. loadThumbnail asks
 * decodeSampledBitmap for a bitmap near 240 by 240, which reads only the file's bounds first, gets
 * a sub-sampling factor from calculateInSampleSize, then decodes again with that factor.
 */
package com.selbelio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class ImageUtils {
    //load thumbnails into ImageView from file path
    public static void loadThumbnail(ImageView mImageView, String PATH) {
        int targetW = 240;
        int targetH = 240;

        Bitmap bmThumbnail;
        bmThumbnail = decodeSampledBitmap(PATH, targetW, targetH);
        // Stretches the sampled bitmap to exactly 240 by 240 whatever its aspect ratio; if the
        // file could not be decoded the bitmap is null and this call throws.
        bmThumbnail = Bitmap.createScaledBitmap(bmThumbnail, targetW, targetH, false);
        mImageView.setImageBitmap(bmThumbnail);
    }
    public static Bitmap decodeSampledBitmap(String pathName,
                                              int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // The factor comes from the shorter side: a 1920x1080 image gives round(1080/240) = 5. A
        // wide, thin image such as 250x50 rounds to 0, which BitmapFactory treats like 1.
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float)height / (float)reqHeight);
            } else {
                inSampleSize = Math.round((float)width / (float)reqWidth);
            }
        }

        return inSampleSize;
    }

}
