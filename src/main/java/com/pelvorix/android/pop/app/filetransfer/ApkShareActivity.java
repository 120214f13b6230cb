package com.pelvorix.android.pop.app.filetransfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.FileContentProvider;

import java.io.File;

/**
 * For a phone without this app: this app's own package is offered to the apps that share
 * (Bluetooth, messages...), so that the other phone can install it and then receive files.
 */
public class ApkShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("application/vnd.android.package-archive");
        share.putExtra(Intent.EXTRA_STREAM, FileContentProvider.getUriForFile(new File(getApplicationInfo().sourceDir)));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.filesend_share_app)));
        finish();
    }
}
