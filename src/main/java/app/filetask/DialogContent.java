package app.filetask;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvorix.android.dlna.DlnaManager;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.fs.FsEntry;

import java.util.List;

/**
 * The devices to open a file on: the DLNA devices found on this network so far. Picking one casts
 * the file to it and closes the dialog that shows the list.
 */
public class DialogContent {

    public BaseDialog dialog;
    private final ListView rootView;

    public DialogContent(Activity activity, final FsEntry entry) {
        final DlnaManager dlna = DlnaManager.getInstance();
        final List<DlnaDevice> devices = com.pelvorix.dlna.core.DlnaManager.getInstance().getRemoteDevices();
        ArrayAdapter<String> names = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
        for (DlnaDevice device : devices) {
            names.add(device.getFriendlyName());
        }
        rootView = new ListView(activity);
        rootView.setAdapter(names);
        rootView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dlna.castToDevice(devices.get(position), entry, null);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    public View getRootView() {
        return rootView;
    }
}
