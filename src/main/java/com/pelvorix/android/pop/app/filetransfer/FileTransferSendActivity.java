package com.pelvorix.android.pop.app.filetransfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.LocalFileSharingActivity;
import com.pelvorix.android.view.FileSendView;

import app.filetask.FileHistoryManager;
import app.filetask.FileShareServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends files to another phone of this network that waits for them (its receive screen): the LAN
 * share screen lists the phones found ("address:name"), a tap offers one the files at once through
 * its share server, and the files it took go into the transfer history. Started without files,
 * the list is headed by the guide to sending, shown once.
 */
public class FileTransferSendActivity extends LocalFileSharingActivity {

    public static void start(Activity activity, boolean send, ArrayList<String> paths) {
        Intent intent = new Intent(activity, FileTransferSendActivity.class);
        intent.putExtra("send", send);
        intent.putStringArrayListExtra("paths", paths);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> paths = getIntent().getStringArrayListExtra("paths");
        ListView list = (ListView) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (!getIntent().getBooleanExtra("send", false) || paths == null) {
            TextView guide = new TextView(this);
            guide.setText(R.string.filesend_guide);
            list.addHeaderView(guide, null, false);
            AppSettings.getInstance().setTransferGuideShown(true);
            return;
        }
        // the other phone is found on the network that the page's Send button left: it is joined again
        FileSendView.restoreSavedWifi();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String host = (String) parent.getItemAtPosition(position);
                final String address = host.substring(0, host.indexOf(':'));
                final String name = host.substring(host.indexOf(':') + 1);
                FileTransferProcessActivity.start(FileTransferSendActivity.this, false, name, address);
                new Thread("send to " + address) {
                    @Override
                    public void run() {
                        if (send(address, FileShareServer.port, paths)) {
                            for (String path : paths) {
                                FileHistoryManager.getInstance().addRecord(path, name, FileHistoryManager.SENT);
                            }
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * Offers the files, in one offer of several files, to the share server at the address and, once
     * it took the offer, sends each one's name, length and bytes. False when it refused or the
     * connection failed.
     */
    static boolean send(String address, int port, List<String> paths) {
        long size = 0;
        for (String path : paths) {
            size += new File(path).length();
        }
        try (Socket socket = new Socket(address, port)) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.write(("MYPOST /" + new File(paths.get(0)).getName() + " HTTP/1.1\r\ncontent-length: " + size
                    + "\r\ncontent-type: application/files\r\nfiles-number: " + paths.size() + "\r\nitems-number: " + paths.size()
                    + "\r\nsender-name: " + FileShareServer.deviceName + "\r\n\r\n").getBytes("UTF-8"));
            out.flush();
            InputStream answer = socket.getInputStream();
            if (!FileShareServer.readLine(answer).contains(" 200 ")) {
                return false;
            }
            // the whole answer is read first: the server is done with the socket but for the bytes
            int length = 0;
            for (String line; (line = FileShareServer.readLine(answer)).length() > 0; ) {
                if (line.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(line.substring(15).trim());
                }
            }
            new DataInputStream(answer).readFully(new byte[length]);
            for (String path : paths) {
                File file = new File(path);
                out.writeUTF(file.getName());
                out.writeLong(file.length());
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
