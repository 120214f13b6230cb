/*
 * Device fragment variant that lists with a DeviceListPresenter, built from the fragment's own
 * device field rather than the device argument.
 */
package app.filetask;

import android.app.Activity;

public class DlnaPrimaryListFragment extends DlnaDeviceListFragment {

    @Override
    protected int getLayoutId() {
        return R.drawable.filesend_empty_music;
    }

    @Override
    public ListPresenter createPresenter(Activity activity, DlnaDevice device, PresenterCallback callback) {
        return new DeviceListPresenter(getActivity(), callback, this.device);
    }

}
