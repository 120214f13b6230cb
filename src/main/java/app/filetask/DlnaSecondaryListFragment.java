/*
 * Device fragment variant that lists with a DeviceGridPresenter, built from the fragment's own
 * device field rather than the device argument.
 */
package app.filetask;

import android.app.Activity;

public class DlnaSecondaryListFragment extends DlnaDeviceListFragment {

    @Override
    protected int getLayoutId() {
        return R.drawable.filesend_empty_videos;
    }

    @Override
    public ListPresenter createPresenter(Activity activity, DlnaDevice device, PresenterCallback callback) {
        return new DeviceGridPresenter(getActivity(), callback, this.device);
    }

}
