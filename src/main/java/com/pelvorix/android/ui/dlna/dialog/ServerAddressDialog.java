/*
 * Shows this device's local address on port 8080 as text and as a QR code, and closes on a tap
 * anywhere on the root layout. The constructor builds the views. onStart creates and starts an
 * HttpFileServer rooted at the package resource path, and both dismiss and onDetachedFromWindow
 * stop it.
 */
package com.pelvorix.android.ui.dlna.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.filetransfer.server.HttpFileServer;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.util.NetworkUtils;
import com.pelvorix.android.util.QrCodeUtils;

import java.io.IOException;

/**
 * Dialog showing this device's address and a QR code. It runs an HttpFileServer on port 8080 from
 * show until dismiss.
 */
public class ServerAddressDialog extends BaseDialog {
    /**
     * Null while stopped. stopServer sets it to null, so a dismiss followed by a window detach
     * stops the server only once.
     */
    public HttpFileServer server;

    /**
     * Stored before initViews runs, because the inflater, the QR size and the resource path all
     * come from it.
     */
    private Context context;

    private RelativeLayout container;
    private TextView addressText;
    private ImageView qrImage;

    public ServerAddressDialog(Context context) {
        super(context);

        this.context = context;

        initViews();
    }

    private Bitmap createQrBitmap(String address) {
        // Both sides use the qr_size dimension, so the code is square.
        int scaleXPixel = DeviceUtils.getDimenPx(this.context, R.dimen.qr_size);
        int scaleYPixel = DeviceUtils.getDimenPx(this.context, R.dimen.qr_size);

        String mask = "0";

        Bitmap bitmap = QrCodeUtils.createQrCode(address, scaleXPixel, scaleYPixel, mask);
        return bitmap;
    }

    private String buildAddress(int port) {
        String host = NetworkUtils.getLocalIpAddress();
        return String.format("%s:%d", host, port);
    }

    private void initViews() {
        LayoutInflater inflater = InflaterProvider.getInflater(context);
        View v = inflater.inflate(R.layout.server_address_dialog, null);

        container = (RelativeLayout) v.findViewById(R.id.root);
        qrImage = (ImageView) v.findViewById(R.id.qr_image);
        addressText = (TextView) v.findViewById(R.id.address_text);

        // Uses the same port 8080 that startServer listens on, so the text and the QR code point
        // at this dialog's server.
        String address = buildAddress(8080);
        addressText.setText(address);

        Bitmap bitmap = createQrBitmap(address);
        if (bitmap != null) {
            qrImage.setImageBitmap(bitmap);
        }

        // The whole root container acts as the close target.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setTitle(null);
        setContentView(v);

        // The server starts when the dialog is shown. Dismiss or removal of its window stops it.
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on each show, and each call creates a new server instance.
        startServer();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        stopServer();
    }

    private void startServer() {
        String rootPath = context.getPackageResourcePath();
        int port = 8080;

        server = new HttpFileServer(rootPath, port);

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

    @Override
    public void dismiss() {
        super.dismiss();

        // Runs after super.dismiss, so the server stops even when the dialog is closed by its own
        // container tap.
        stopServer();
    }
}
