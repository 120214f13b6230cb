package com.pelvorix.android.pop.app.filetransfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.pelvorix.android.pop.R;

/**
 * The screen of a transfer under way: the files that a sender offered are being received (or
 * sent), and it names the other device.
 */
public class FileTransferProcessActivity extends Activity {

    public static void start(Activity activity, boolean receiving, String deviceName, String address) {
        Intent intent = new Intent(activity, FileTransferProcessActivity.class);
        intent.putExtra("receiving", receiving);
        intent.putExtra("device_name", deviceName);
        intent.putExtra("address", address);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        TextView text = new TextView(this);
        text.setText(getString(intent.getBooleanExtra("receiving", true) ? R.string.filetransfer_receiving_from
                : R.string.filetransfer_sending_to, intent.getStringExtra("device_name"), intent.getStringExtra("address")));
        setContentView(text);
    }
}
