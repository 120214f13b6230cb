package app.filetask;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Told on the main thread when FileThumbnailLoader has put a picture into its view.
 */
public interface ImageLoadCallback {

	public void onImageLoaded(String imageUri, View view, Bitmap loadedImage);
}
