/*
 * Base fragment that shows one DLNA device through a presenter that a subclass builds in
 * createPresenter and that serves as the RecyclerView adapter. setDevice has to be called before
 * initView, which passes the field on. While the view exists, a device listener redraws the list
 * whenever an update arrives for this fragment's device.
 */
package app.filetask;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.ui.recycler.ListDividerDecoration;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.dlna.core.DlnaManager;

public abstract class DlnaDeviceListFragment extends BaseListFragment {

    protected DlnaDevice device;
    private DeviceCallback deviceListener;

    public abstract ListPresenter createPresenter(Activity activity, DlnaDevice device, PresenterCallback callback);

    @Override
    protected void initView(Bundle bundle, PresenterCallback callback) {
        presenter = createPresenter(getActivity(), device, callback);
        presenter.setOnItemClickListener(this);
        // The presenter is cast to an Adapter, so createPresenter must return one that is also a
        // RecyclerView.Adapter or this throws.
        recyclerView.setAdapter((RecyclerView.Adapter) presenter);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        addDividers();
        deviceListener = new DeviceCallback() {
            @Override
            public void onDeviceAdded(DlnaDevice device) {
            }

            @Override
            public void onDeviceUpdated(DlnaDevice device) {
                // Matched with equals, so updates for other devices are ignored.
                if (presenter != null && device.equals(DlnaDeviceListFragment.this.device)) {
                    presenter.notifyDataSetChanged();
                }
            }
        };
        DlnaManager.getInstance().addDeviceListener(deviceListener);
    }

    @Override
    public void onItemClick(View v, int position) {
    }

    public void setDevice(DlnaDevice device) {
        this.device = device;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener added in initView so updates stop reaching this fragment once its
        // view is gone.
        DlnaManager.getInstance().removeDeviceListener(deviceListener);
    }

    protected void addDividers() {
        ListDividerDecoration dividerItemDecoration = new ListDividerDecoration(getActivity());
        dividerItemDecoration.setSize(1);
        dividerItemDecoration.setColor(ThemeManager.getInstance().getColor(R.color.divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
    }
}
