/*
 * Fetches one image off the main thread and shows it in the ImageView given at construction.
 * doInBackground opens the URL and decodes the stream, then onPostExecute hands the bitmap to the
 * view on the main thread.
 */
package nl.obleza.sprekendnederland.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import nl.elvemex.lib.util.Logger;

/**
 * Downloads the image at the given URL and shows it in the ImageView.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = DownloadImageTask.class.getSimpleName();

    private ImageView imageView;

    public DownloadImageTask(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only urls[0] is used. On an IOException the failure is logged and null is returned,
        // which clears the view's image in onPostExecute.
        try (InputStream in = new URL(urls[0]).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Logger.debug(TAG, "download failed " + urls[0] + " " + e.getLocalizedMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
}
