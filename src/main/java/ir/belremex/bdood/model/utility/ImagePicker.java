/*
 * getPickImageIntent builds the intent to start for a result, and getImageFromResult receives that
 * result's code and Intent back. The result is read from the camera extra first and only then from
 * the content Uri. The Uri path decodes twice: once for the size only, then for the pixels at the
 * chosen sample size.
 */
package ir.belremex.bdood.model.utility;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * One chooser for the gallery and the camera. The camera returns its "data" thumbnail; a picked
 * image is decoded from its content Uri, down-sampled to at most MAX_SIZE pixels a side.
 */
public class ImagePicker {
    private static final int MAX_SIZE = 1024;

    private ImagePicker(){}

    public static Intent getPickImageIntent(Context context) {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        Intent chooser = Intent.createChooser(pickIntent, null);
        // EXTRA_INITIAL_INTENTS lists the camera capture action next to the apps that answer
        // GET_CONTENT, so a single chooser offers both.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        return chooser;
    }

    /**
     * Returns null on cancel, and when nothing can be decoded.
     */
    public static Bitmap getImageFromResult(Context context, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null)
            return null;
        // A camera app given no EXTRA_OUTPUT returns a small bitmap under "data", and it is
        // returned as is, without scaling.
        Bitmap thumbnail = data.getParcelableExtra("data");
        if (thumbnail != null)
            return thumbnail;
        Uri uri = data.getData();
        if (uri == null)
            return null;
        try {
            ContentResolver resolver = context.getContentResolver();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only pass fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            decode(resolver, uri, options);
            options.inSampleSize = 1;
            // Example: for 4000x3000, 4000/1 and 4000/2 are above 1024 but 4000/4 = 1000 is not,
            // so the sample size is 4 and the result is about 1000x750. If the bounds pass found
            // no image, both sizes are -1, the loop does not run and the sample size stays 1.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE)
                options.inSampleSize *= 2;
            options.inJustDecodeBounds = false;
            return decode(resolver, uri, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws IOException {
        // Each pass opens its own stream because the first one is consumed; try-with-resources
        // closes it.
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
