package com.pelvorix.android.pop.app.filetransfer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.pelvorix.android.pop.R;

import app.filetask.FileShareServer;

/**
 * The screen where this phone waits for files from another one: the LAN share server runs, and an
 * offer that arrives while this screen is on top is taken without asking.
 */
public class FileTransferReceiveActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.filetransfer_waiting);
        setContentView(text);
        FileShareServer.start(null);
    }
}
