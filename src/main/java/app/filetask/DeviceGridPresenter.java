package app.filetask;

import android.app.Activity;
import android.provider.MediaStore;

/**
 * The phone's pictures, to show on a DLNA device; a tap casts the picture.
 */
public class DeviceGridPresenter extends DeviceListPresenter {

    public DeviceGridPresenter(Activity activity, PresenterCallback callback, DlnaDevice device) {
        super(activity, callback, device);
    }

    @Override
    protected int[] getMediaTypes() {
        return new int[] { MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE };
    }
}
