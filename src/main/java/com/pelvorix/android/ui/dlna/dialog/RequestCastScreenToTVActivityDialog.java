/*
 * An activity drawn as a dialog that asks the user to accept or reject a DLNA cast request. show
 * passes the device name, the ES-device flag and a URI to play as intent extras. onCreate sizes
 * the window, fills the title, local address and QR code, then starts an HttpFileServer on port
 * 8080 rooted at the package resource path. Play accepts the connection through DlnaManager and
 * plays the URI; cancel or back cancels it. The server is stopped in both finish and onDestroy.
 */
package com.pelvorix.android.ui.dlna.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.dlna.DlnaManager;
import com.pelvorix.android.dlna.ESMediaPlayers;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.filetransfer.server.HttpFileServer;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.view.MaxWidthLinearLayout;
import com.pelvorix.android.util.NetworkUtils;
import com.pelvorix.android.util.QrCodeUtils;
import com.pelvorix.android.util.StringUtils;

import app.filetask.NetworkHelper;

import java.io.IOException;

public class RequestCastScreenToTVActivityDialog extends ESActivity {
    /**
     * Null whenever the server is not running. stopServer sets it to null, so when finish and
     * onDestroy both run, the server is stopped only once.
     */
    public HttpFileServer server;

    private MaxWidthLinearLayout root;
    private LinearLayout tipLayout;
    private TextView nameText;
    private View hintView;
    private TextView addressText;
    private ImageView qrImage;
    private Button stopButton;
    private Button playButton;

    /**
     * Taken from the intent extra. When it is null, the play button accepts the connection but
     * playAndFinish returns early and the activity stays open.
     */
    private String playUri;

    private void playAndFinish() {
        if (playUri == null)
            return;

        ESMediaPlayers.play(playUri);
        finish();
    }

    private void onButtonClicked(int id) {
        switch (id) {
            // Cancel ends the pending connection and then closes the activity.
            case R.id.device_cancel: {
                DlnaManager.getInstance().cancelConnection();
                finish();
            }
            break;

            case R.id.device_play: {
                DlnaManager.getInstance().acceptConnection();
                playAndFinish();
            }
            break;
        }
    }

    private void initViews(MaxWidthLinearLayout v) {
        Intent intent = this.getIntent();
        // Defaults to true when the extra is absent, which hides the hint and tip views.
        boolean isEsDevice = intent.getBooleanExtra("is_es_device", true);
        String deviceName = intent.getStringExtra("device_name");
        this.playUri = intent.getStringExtra("device_play_uri");

        tipLayout = (LinearLayout) v.findViewById(R.id.device_dialog_tip);
        hintView = v.findViewById(R.id.device_to_tv_hint);
        nameText = (TextView) v.findViewById(R.id.device_name);
        addressText = (TextView) v.findViewById(R.id.device_address);

        nameText.setText(buildTitle(deviceName));
        // The hint and tip appear only for devices that are not ES devices.
        if (isEsDevice) {
            hintView.setVisibility(View.GONE);
            tipLayout.setVisibility(View.GONE);
        }

        // Uses the same port 8080 that startServer listens on, so the shown address and the QR
        // code point at that server.
        String address = buildAddress(8080);
        addressText.setText(address);

        qrImage = (ImageView) v.findViewById(R.id.qr_image);

        Bitmap bitmap = createQrBitmap(address);
        // If no bitmap is produced, the image keeps whatever the layout gives it.
        if (bitmap != null) {
            qrImage.setImageBitmap(bitmap);
        }

        View.OnClickListener cl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClicked(v.getId());
            }
        };

        stopButton = (Button) v.findViewById(R.id.device_cancel);
        playButton = (Button) v.findViewById(R.id.device_play);

        stopButton.setOnClickListener(cl);
        playButton.setOnClickListener(cl);
    }

    /**
     * Can be called from anywhere. It prefers the top activity. Otherwise it starts from the
     * application context, which needs FLAG_ACTIVITY_NEW_TASK; that path passes the same extras.
     * Any exception is printed and stops the event report.
     */
    public static void show(boolean isEsDevice, String deviceName, String playUri) {
        try {
            Activity activity = getTopActivity();

            if (activity != null) {
                Intent intent = new Intent(activity, RequestCastScreenToTVActivityDialog.class);
                intent.putExtra("is_es_device", isEsDevice);
                intent.putExtra("device_name", deviceName);
                intent.putExtra("device_play_uri", playUri);

                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(FexApplication.getInstance(), RequestCastScreenToTVActivityDialog.class);
                intent.putExtra("is_es_device", isEsDevice);
                intent.putExtra("device_name", deviceName);
                intent.putExtra("device_play_uri", playUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                FexApplication.getInstance().startActivity(intent);
            }

            StatisticsManager.getInstance().reportEvent("device_connect_dialog_show");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap createQrBitmap(String address) {
        // Both sides use the qr_size dimension, so the code is square.
        int scaleXPixel = DeviceUtils.getDimenPx(this, R.dimen.qr_size);
        int scaleYPixel = DeviceUtils.getDimenPx(this, R.dimen.qr_size);

        String mask = "0";

        Bitmap bitmap = QrCodeUtils.createQrCode(address, scaleXPixel, scaleYPixel, mask);
        return bitmap;
    }

    private String buildAddress(int port) {
        String host = NetworkUtils.getLocalIpAddress();
        return String.format("%s:%d", host, port);
    }

    private void startServer() {
        String rootPath = this.getPackageResourcePath();
        int port = 8080;

        // Serves from this app's own package file path as its root.
        server = new HttpFileServer(rootPath, port);

        // A failed start is only printed. server stays set, so stopServer still calls stop on it
        // later.
        try {
            server.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public CharSequence buildTitle(String deviceName) {
        String ssid = NetworkHelper.getWifiSsid();
        String pre = getString(R.string.current_wlan_pre);
        String mid = getString(R.string.connect_to_device);

        // The result reads as pre, ssid, "/", mid, device name, with the two halves separated by a
        // slash.
        return String.format("%s %s / %s %s", pre, ssid, mid, deviceName);
    }

    @Override
    public void finish() {
        super.finish();
        // Disables the exit animation. The server is stopped after super.finish.
        overridePendingTransition(0, 0);

        stopServer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Recreation (for example rotation) destroys without finish, so the server stops here too.
        stopServer();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // super.onBackPressed finishes the activity, and the pending connection is then cancelled,
        // just as with the cancel button.
        DlnaManager.getInstance().cancelConnection();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(1);
        getWindow().setBackgroundDrawableResource(R.drawable.dialog_window_bg);

        LayoutInflater inflater = InflaterProvider.getInflater(this);
        root = (MaxWidthLinearLayout) inflater.inflate(R.layout.request_cast_screen_to_tv_activity_dialog, null);

        // The orientation chooses which screen dimension limits the dialog width.
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        setContentView(root);

        if (isPortrait) {
            // In portrait the limit is the screen width, cut to 4/5 on a tablet. For example, 1000
            // px becomes 800 px.
            int maxWidth = getResources().getDisplayMetrics().widthPixels;

            if (DeviceUtils.isTablet(this)) {
                maxWidth = (maxWidth * 4) / 5;
            }

            root.setMaxWidth(maxWidth);
        } else {
            int maxWidth;

            // In landscape, StringUtils.isTablet gives 3/4 of the width (2000 px becomes 1500 px).
            // Otherwise the screen height is used, cut to 4/5 when DeviceUtils.isTablet holds.
            if (StringUtils.isTablet()) {
                maxWidth = (3 * getResources().getDisplayMetrics().widthPixels) / 4;
            } else {
                maxWidth = getResources().getDisplayMetrics().heightPixels;

                if (DeviceUtils.isTablet(this)) {
                    maxWidth = (maxWidth * 4) / 5;
                }
            }

            root.setMaxWidth(maxWidth);
        }

        initViews(root);

        // The server starts only after the views show its address.
        startServer();
    }


}
