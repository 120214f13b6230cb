/*
 * Runs a small line-based, HTTP-like server on a fixed TCP port so nearby devices can swap device
 * names and offer files to this device, and advertises it over zeroconf while the network and
 * screen allow. start creates the single instance; its constructor binds the listening socket and
 * launches one accept thread, and stop closes that socket, which ends the thread, and unregisters
 * the broadcast receiver. For each connection the accept thread reads a request line and headers,
 * answers GET hostname with the device name, and turns MYPOST offers into
 * TransferManager.ReceiveRequest or ScanTask.Target objects that keep the client socket open.
 * Those offers are accepted directly or through ReceiveDialog, TransferConfirmDialog and
 * FolderPickerDialog on the UI thread, which answer the sender through sendResponse or
 * sendResponseAsync. Static state shared by these paths is guarded by lock.
 */
package app.filetask;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.StorageConfig;
import com.pelvorix.android.pop.DeviceInfo;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.LocalFileSharingActivity;
import com.pelvorix.android.pop.app.filetransfer.FileTransferProcessActivity;
import com.pelvorix.android.pop.app.filetransfer.FileTransferReceiveActivity;
import com.pelvorix.android.pop.app.filetransfer.ScanTask;
import com.pelvorix.android.pop.app.filetransfer.TransferManager;
import com.pelvorix.android.pop.esclasses.ActivityStack;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.view.utils.IntentStarter;
import com.pelvorix.android.pop.zeroconf.ZeroconfPublisher;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.dialog.CleanupDialog;
import com.pelvorix.android.ui.view.ToastHelper;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.NetworkUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.widget.DirChooseDialog;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.Filter;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.impl.usb.UsbStorageStats;
import com.pelvorix.fs.util.SizeFormatter;
import com.facebook.ads.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Only one instance exists at a time, created by start; its instance fields hold the connection
 * the accept thread is currently parsing and the folders used for incoming files.
 */
public class FileShareServer {
    private static final String tag = FileShareServer.class.getSimpleName();
    /**
     * Used both as the listening port and as the port registered with zeroconf, so the two stay in
     * step.
     */
    public static int port = 42135;
    /**
     * Non-null while the server is listening; start treats a non-null value as already running,
     * and stop closes it and sets it back to null.
     */
    private static ServerSocket serverSocket = null;
    /**
     * The value ESuser is a placeholder that the accept thread replaces with
     * DeviceInfo.getDeviceName() when start got no other name. It is sent back in GET hostname
     * replies and registered as the zeroconf service name.
     */
    public static String deviceName = "ESuser";
    /**
     * Connection being handled by the accept thread, overwritten on each accept. A MYPOST handler
     * sets it to null after handing the socket to a request, so the finally block leaves that
     * socket open.
     */
    private Socket clientSocket = null;
    private DataInputStream clientInput = null;
    private DataOutputStream clientOutput = null;
    /**
     * Default destination for incoming offers, before the receive-folder setting or the folder
     * picker replaces it.
     */
    private String rootDir = StorageConfig.getDefaultPath();
    /**
     * Folder last chosen in FolderPickerDialog; showFilePicker opens the next picker there.
     */
    private String currentDir = StorageConfig.getDefaultPath();
    /**
     * Created and closed only by startZeroconf and stopZeroconf while they hold lock.
     */
    private static ZeroconfPublisher zeroconfService = null;
    /**
     * Registered in start and unregistered in stop.
     */
    private static BroadcastReceiver networkReceiver = null;
    /**
     * Monitor guarding instance, serverSocket, networkReceiver and zeroconfService.
     */
    private static Object lock;

    static {
        // Runs before any start or stop call can synchronize on lock.
        zeroconfService = null;
        networkReceiver = null;
        lock = new Object();
    }

    private static FileShareServer instance = null;

    /**
     * Folder chooser shown after a ScanTask.Target offer is accepted. It is its own confirm and
     * dismiss listener: onClick checks free space and starts the receive, and onDismiss answers
     * the sender depending on whether saved was set.
     */
    class FolderPickerDialog extends DirChooseDialog implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
        /**
         * Set only after ScanTask.startReceive was called. onDismiss reads it to choose between
         * accepting with 200 and the socket kept, or refusing with 404 and the socket closed.
         */
        boolean saved;
        ScanTask.Target request;

        public FolderPickerDialog(Activity activity, String defaultPath, Filter filter, ScanTask.Target target) {
            super(activity, defaultPath, filter);
            this.saved = false;
            this.request = target;
            setSelectionMode(7);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // availableBlocks and blockSize stay 0 if StatFs fails, which makes maxSpace 0, so any
            // offer with a non-zero size is refused.
            long availableBlocks = 0;
            long maxSpace;
            // Stored before the space check, so even a refused pick becomes the starting folder of
            // the next picker.
            FileShareServer.this.currentDir = getCurrentPath();
            if (FileUtils.isUsbPath(FileShareServer.this.currentDir)) {
                // USB paths use UsbStorageStats; element 0 of its result is the value compared
                // with the offer size.
                maxSpace = UsbStorageStats.getSpace(FileShareServer.this.currentDir)[0];
            } else {
                long blockSize = 0;
                try {
                    StatFs statFs = new StatFs(FileShareServer.this.currentDir);
                    blockSize = statFs.getBlockSize();
                    availableBlocks = statFs.getAvailableBlocks();
                } catch (Exception e) {
                }
                // Example: 4096-byte blocks with 1000 available give 4,096,000 bytes; a
                // 5,000,000-byte offer exceeds that and takes the CleanupDialog branch.
                maxSpace = blockSize * availableBlocks;
            }
            // On too little space saved stays false, so closing the dialog makes onDismiss refuse
            // the offer with 404.
            if (this.request.size > maxSpace) {
                if (ActivityStack.getTopActivity() != null) {
                    CleanupDialog warnDialog = new CleanupDialog(ActivityStack.getTopActivity(), this.request.size, maxSpace, "Error!", FexApplication.getInstance().getString(R.string.notify_size_mismatch));
                    warnDialog.show();
                }
                closeDialog();
                return;
            }
            // Both branches leave destDir ending in a slash, the same form the accept thread uses
            // for destDir.
            if (!FileShareServer.this.currentDir.endsWith("/")) {
                this.request.destDir = FileShareServer.this.currentDir + "/";
            } else {
                this.request.destDir = FileShareServer.this.currentDir;
            }
            if (ActivityStack.getTopActivity() != null) {
                // The receive starts only when an activity is on top to host it; without one saved
                // stays false and the sender is refused.
                ScanTask.startReceive(ActivityStack.getTopActivity(), this.request, true);
                this.saved = true;
            }
            closeDialog();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // sendResponseAsync writes on its own thread because this callback runs on the UI
            // thread. A saved offer is answered 200 and its socket is left open for the transfer
            // that ScanTask started.
            if (!this.saved) {
                FileShareServer.this.sendResponseAsync(this.request.socket, 404, "Not found", true);
            } else {
                FileShareServer.this.sendResponseAsync(this.request.socket, 200, "OK", false);
            }
            super.closeDialog();
        }
    }

    /**
     * Asks the user to accept a TransferManager.ReceiveRequest offer from a named sender; path
     * holds that sender name and is passed on to acceptTransfer.
     */
    private class TransferConfirmDialog extends BaseDialog implements DialogInterface.OnClickListener {
        TransferManager.ReceiveRequest transfer;
        String path;
        /**
         * Set once acceptTransfer has been called, since that method answers the sender itself;
         * dismiss reads it to avoid also sending a refusal.
         */
        boolean handled = false;
        ImageView icon;
        CheckBox checkBox;
        TextView titleView;
        TextView subtitleView;
        TextView sizeView;

        public TransferConfirmDialog(Context context, TransferManager.ReceiveRequest transfer, String path) {
            super(context);
            this.transfer = transfer;
            this.path = path;
            // Both confirmation dialogs inflate the same file_receive_request layout and fill it
            // the same way.
            View contentView = InflaterProvider.from(FexApplication.getInstance()).inflate(R.layout.file_receive_request, null);
            setContentView(contentView);
            this.titleView = (TextView) contentView.findViewById(R.id.message);
            this.subtitleView = (TextView) contentView.findViewById(R.id.wifi_info_label);
            this.sizeView = (TextView) contentView.findViewById(R.id.receive_file_size);
            this.icon = (ImageView) contentView.findViewById(R.id.icon);
            this.checkBox = (CheckBox) contentView.findViewById(R.id.receive_remember);
            this.titleView.setText(transfer.title);
            // Offers with more than one file show the first name followed by an ellipsis.
            if (transfer.filesCount > 1) {
                this.subtitleView.setText(transfer.fileName + "...");
            } else {
                this.subtitleView.setText(transfer.fileName);
            }
            this.sizeView.setText(SizeFormatter.formatSize(transfer.size));
            if (transfer.thumbnail != null) {
                // The thumbnail holds 4 bytes per pixel, so it must be at least width*height*4
                // bytes long, which readThumbnail ensures when it reads it.
                int[] imageData = new int[transfer.thumbnailWidth * transfer.thumbnailHeight];
                for (int i = 0; i < imageData.length; i++) {
                    // Packs four bytes into one ARGB int, first byte highest. Example: bytes FF 10
                    // 20 30 give 0xFF102030. The first byte needs no mask because shifting it left
                    // by 24 drops its sign-extended bits.
                    imageData[i] = (transfer.thumbnail[i * 4] << 24) | ((transfer.thumbnail[(i * 4) + 1] & 0xFF) << 16) | ((transfer.thumbnail[(i * 4) + 2] & 0xFF) << 8) | (transfer.thumbnail[(i * 4) + 3] & 0xFF);
                }
                Bitmap bitmap = Bitmap.createBitmap(imageData, transfer.thumbnailWidth, transfer.thumbnailHeight, Bitmap.Config.ARGB_8888);
                this.icon.setImageBitmap(bitmap);
            } else if (transfer.type == 2) {
                this.icon.setImageResource(R.drawable.transfer_type_folder);
            } else if (transfer.type == 3) {
                this.icon.setImageResource(R.drawable.transfer_type_files);
            } else {
                this.icon.setImageDrawable(IconHelper.getFileIcon(String.valueOf(FileTypeUtils.getFileType(transfer.fileName))));
            }
            this.checkBox.setVisibility(View.GONE);
        }

        @Override
        public void dismiss() {
            // Any close without acceptance, including Cancel, refuses the offer and closes its
            // socket.
            if (!this.handled) {
                FileShareServer.this.sendResponseAsync(this.transfer.socket, 404, "Not found", true);
            }
            super.dismiss();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // -1 is DialogInterface.BUTTON_POSITIVE, the confirm button. With no activity on top,
            // handled stays false and the dismiss below refuses the offer.
            if (which == -1) {
                if (ActivityStack.getTopActivity() != null) {
                    FileShareServer.this.acceptTransfer(this.transfer, this.path);
                    this.handled = true;
                }
            }
            // handled is already set at this point, so the overridden dismiss sees the final
            // state.
            dialog.dismiss();
        }
    }

    /**
     * Confirmation for ScanTask.Target offers: either a media stream that is opened for playback,
     * or files whose destination is then chosen in a FolderPickerDialog.
     */
    private class ReceiveDialog extends BaseDialog implements DialogInterface.OnClickListener {
        /**
         * True once the offer has been answered here or handed to the folder picker, which answers
         * it later.
         */
        boolean handled;
        ScanTask.Target request;
        ImageView icon;
        CheckBox checkBox;
        TextView titleView;
        TextView subtitleView;
        TextView sizeView;

        public ReceiveDialog(Context context, ScanTask.Target request) {
            super(context);
            this.handled = false;
            this.request = request;
            View contentView = InflaterProvider.from(FexApplication.getInstance()).inflate(R.layout.file_receive_request, null);
            setContentView(contentView);
            this.titleView = (TextView) contentView.findViewById(R.id.message);
            this.subtitleView = (TextView) contentView.findViewById(R.id.wifi_info_label);
            this.sizeView = (TextView) contentView.findViewById(R.id.receive_file_size);
            this.icon = (ImageView) contentView.findViewById(R.id.icon);
            this.checkBox = (CheckBox) contentView.findViewById(R.id.receive_remember);
            this.titleView.setText(request.title);
            if (request.filesCount > 1) {
                this.subtitleView.setText(request.fileName + "...");
            } else {
                this.subtitleView.setText(request.fileName);
            }
            this.sizeView.setText(SizeFormatter.formatSize(request.size));
            if (request.thumbnail != null) {
                int[] imageData = new int[request.thumbnailWidth * request.thumbnailHeight];
                for (int i = 0; i < imageData.length; i++) {
                    imageData[i] = (request.thumbnail[i * 4] << 24) | ((request.thumbnail[(i * 4) + 1] & 0xFF) << 16) | ((request.thumbnail[(i * 4) + 2] & 0xFF) << 8) | (request.thumbnail[(i * 4) + 3] & 0xFF);
                }
                Bitmap bitmap = Bitmap.createBitmap(imageData, request.thumbnailWidth, request.thumbnailHeight, Bitmap.Config.ARGB_8888);
                this.icon.setImageBitmap(bitmap);
            } else if (request.type == 2) {
                this.icon.setImageResource(R.drawable.transfer_type_folder);
            } else if (request.type == 3) {
                this.icon.setImageResource(R.drawable.transfer_type_files);
            } else {
                this.icon.setImageDrawable(IconHelper.getFileIcon(String.valueOf(FileTypeUtils.getFileType(request.fileName))));
            }
            this.checkBox.setVisibility(View.GONE);
        }

        @Override
        public void dismiss() {
            if (!this.handled) {
                FileShareServer.this.sendResponseAsync(this.request.socket, 404, "Not found", true);
            }
            super.dismiss();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == -1) {
                // The accept thread sets url only for media/realtime offers, building it from the
                // sender's Host header and the requested path.
                if (this.request.url != null) {
                    // Only audio and video are opened, through an ACTION_VIEW intent on the stream
                    // url; other media offers are still answered 200 without opening anything.
                    if (FileTypeUtils.isVideo(this.request.fileName) || FileTypeUtils.isAudio(this.request.fileName)) {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("oneshot", true);
                        intent.putExtra("configchange", false);
                        intent.setDataAndType(Uri.parse(this.request.url), FileTypeUtils.getMimeType(this.request.fileName));
                        try {
                            // A missing player is only logged; the sender still gets 200 below.
                            IntentStarter.start(ActivityStack.getTopActivity(), intent, this.request.url);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    this.handled = true;
                    // closeAfterSend is true because the stream is fetched from the url, not over
                    // this socket.
                    FileShareServer.this.sendResponseAsync(this.request.socket, 200, "OK", true);
                } else {
                    ScanTask.Target target = this.request;
                    boolean checked = false;
                    if (this.checkBox.isShown() && this.checkBox.isChecked()) {
                        checked = true;
                    }
                    target.optionChecked = checked;
                    if (ActivityStack.getTopActivity() != null) {
                        // The picker takes over answering the sender, so handled is set and this
                        // dialog's dismiss sends no refusal.
                        FileShareServer.this.showFilePicker(ActivityStack.getTopActivity(), R.drawable.transfer_pick_folder, FexApplication.getInstance().getString(R.string.notify_moving_to), this.request);
                        this.handled = true;
                    }
                }
            }
            dialog.dismiss();
        }
    }

    /**
     * Builds a FolderPickerDialog starting at currentDir that lists only folders whose names do
     * not start with a dot; the dialog object serves as its own confirm and dismiss listener.
     */
    private void showFilePicker(Activity activity, int icon, String title, ScanTask.Target request) {
        FolderPickerDialog folderPd = new FolderPickerDialog(activity, this.currentDir, new Filter() {
            @Override
            public boolean accept(FsEntry entry) {
                // only visible folders can be picked
                if (!entry.getType().isDirectory() || entry.getName().startsWith(".")) {
                    return false;
                }
                return true;
            }
        }, request);
        folderPd.setDialogTitle(title);
        folderPd.setCancelButton(activity.getString(R.string.cancel), null);
        folderPd.setConfirmButton(activity.getString(R.string.ok), folderPd);
        folderPd.setDismissListener(folderPd);
        folderPd.showDialog();
    }

    /**
     * Binds the listening socket before the thread starts, so a bind failure such as the port
     * being in use reaches start as the original IOException through sneakyThrow.
     */
    private FileShareServer(String deviceName) {
        if (deviceName != null) {
            FileShareServer.deviceName = deviceName;
        }
        try {
            // Backlog of 10 pending connections; a null address binds every local interface.
            serverSocket = new ServerSocket(port, 10, null);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
        new Thread() {
            @Override
            public void run() {
                // Done on the accept thread, before the first connection is served.
                if (FileShareServer.deviceName.equals("ESuser")) {
                    FileShareServer.deviceName = DeviceInfo.getDeviceName();
                }
                while (true) {
                    // accept throws once stop closes serverSocket, and returning here ends the
                    // thread.
                    try {
                        FileShareServer.this.clientSocket = serverSocket.accept();
                    } catch (Exception e) {
                        return;
                    }
                    try {
                        // A client that sends nothing for 10 seconds makes the reads throw, which
                        // is caught below and closes the connection.
                        FileShareServer.this.clientSocket.setSoTimeout(10000);
                        FileShareServer.this.clientInput = new DataInputStream(FileShareServer.this.clientSocket.getInputStream());
                        FileShareServer.this.clientOutput = new DataOutputStream(FileShareServer.this.clientSocket.getOutputStream());
                        Properties headers = new Properties();
                        // Request line, for example MYPOST /a b.txt HTTP/1.1; readLine throws if
                        // the stream ends before any byte.
                        String line = FileShareServer.readLine(FileShareServer.this.clientInput);
                        StringTokenizer s = new StringTokenizer(line);
                        String methodStr = s.nextToken();
                        int methodIndex = line.indexOf(methodStr);
                        int methodLen = methodStr.length();
                        // Index of the space before the protocol marker; when the uppercase marker
                        // is missing it becomes -2, and the lowercase form is tried instead.
                        int httpIndex = line.indexOf("HTTP/1") - 1;
                        if (httpIndex < 0) {
                            httpIndex = line.indexOf("http/1") - 1;
                        }
                        String pathpath;
                        if (httpIndex > 0) {
                            // Taking the text between method and marker keeps spaces inside paths.
                            // Example: MYPOST /a b.txt HTTP/1.1 gives methodIndex 0, methodLen 6,
                            // httpIndex 15 and the path /a b.txt.
                            pathpath = line.substring(methodIndex + methodLen + 1, httpIndex);
                            s.nextToken();
                        } else {
                            // Without a marker the path is the second whitespace-separated token,
                            // so a space would cut it short.
                            pathpath = s.nextToken();
                        }
                        // Headers end at the first empty line; names are trimmed and lowercased,
                        // values trimmed, lines without a colon skipped, and a repeated name keeps
                        // its last value.
                        while (true) {
                            line = FileShareServer.readLine(FileShareServer.this.clientInput);
                            if (line.length() == 0) {
                                break;
                            }
                            int colonIndex = line.indexOf(':');
                            if (colonIndex >= 0) {
                                headers.put(line.substring(0, colonIndex).trim().toLowerCase(), line.substring(colonIndex + 1).trim());
                            }
                        }
                        // Drops only the first slash: /docs/a.txt becomes docs/a.txt.
                        String filename = pathpath.replaceFirst("/", "");
                        if (methodStr.equals("GET")) {
                            if (filename.equals("hostname")) {
                                // content-length must be present here; if it is absent, parseLong
                                // throws, the outer catch logs it and finally closes the socket.
                                long len = Long.parseLong(headers.getProperty("content-length"));
                                if (len > 0) {
                                    DataInputStream dis = new DataInputStream(FileShareServer.this.clientSocket.getInputStream());
                                    // The body is read as one line holding the peer's name, which
                                    // is stored against the peer's raw IP bytes after this
                                    // device's name has been sent back.
                                    String hostname = dis.readLine();
                                    FileShareServer.this.sendResponse(FileShareServer.this.clientOutput, 200, FileShareServer.deviceName);
                                    HostFinder.storeHost(FileShareServer.this.clientSocket.getInetAddress().getAddress(), hostname);
                                    // LocalFileSharingActivity is notified on the UI thread.
                                    StringUtils.runOnUiThread(new Runnable() {
                                        @Override // java.lang.Runnable
                                        public void run() {
                                            LocalFileSharingActivity.onHostFound();
                                        }
                                    });
                                } else {
                                    FileShareServer.this.sendResponse(FileShareServer.this.clientOutput, 200, FileShareServer.deviceName);
                                }
                            } else {
                                FileShareServer.this.sendResponse(FileShareServer.this.clientOutput, 404, "Not found");
                            }
                        } else if (methodStr.equals("MYPOST")) {
                            // destDir ends with a slash; the receive-folder setting or the folder
                            // picker may replace it later.
                            String destDir = FileShareServer.this.rootDir.endsWith("/") ? FileShareServer.this.rootDir : FileShareServer.this.rootDir + "/";
                            long fileSize = 0;
                            // Missing size and count headers default to 0; malformed numbers throw
                            // and end the connection.
                            if (headers.getProperty("content-length") != null) {
                                fileSize = Long.parseLong(headers.getProperty("content-length"));
                            }
                            int filesCount = 0;
                            if (headers.getProperty("files-number") != null) {
                                filesCount = Integer.parseInt(headers.getProperty("files-number"));
                            }
                            // Example: filename photos with files-number 3 gives the title photos
                            // followed by an ellipsis.
                            String showTitle = filesCount > 1 ? filename + "..." : filename;
                            int itemsCount = 0;
                            if (headers.getProperty("items-number") != null) {
                                itemsCount = Integer.parseInt(headers.getProperty("items-number"));
                            }
                            String senderName = headers.getProperty("sender-name");
                            // A non-empty sender-name on a non-streaming offer takes the
                            // TransferManager path; everything else builds a ScanTask.Target in
                            // the else branch. Both branches call equals on content-type, so that
                            // header must be present.
                            if (!TextUtils.isEmpty(senderName) && !headers.getProperty("content-type").equals("media/realtime")) {
                                String address = FileShareServer.this.clientSocket.getInetAddress().toString();
                                // InetAddress.toString() has the form hostname/address, and 47 is
                                // the character code of the slash, so only the address after it is
                                // kept.
                                if (address.indexOf(47) != -1) {
                                    address = address.substring(address.indexOf(47) + 1);
                                }
                                TransferManager.ReceiveRequest request;
                                if (headers.getProperty("content-type").equals("application/folder")) {
                                    request = new TransferManager.ReceiveRequest(address + String.format(FexApplication.getInstance().getString(R.string.transfer_offer_folder), showTitle), filename, destDir, FileShareServer.this.clientSocket, fileSize);
                                    request.type = 2;
                                } else if (headers.getProperty("content-type").equals("application/files")) {
                                    request = new TransferManager.ReceiveRequest(address + String.format(FexApplication.getInstance().getString(R.string.transfer_offer_files), showTitle), filename, destDir, FileShareServer.this.clientSocket, fileSize);
                                    request.type = 3;
                                } else {
                                    String data = headers.getProperty("append-data");
                                    // A thumbnail follows the headers on the same stream only when
                                    // append-data is thumbnail-image in any case; its dimensions
                                    // come from image-width and image-height.
                                    if (data != null && data.toLowerCase().equals("thumbnail-image")) {
                                        request = new TransferManager.ReceiveRequest(address + String.format(FexApplication.getInstance().getString(R.string.transfer_offer_picture), showTitle), filename, destDir, FileShareServer.this.clientSocket, fileSize);
                                        request.thumbnailWidth = Integer.parseInt(headers.getProperty("image-width"));
                                        request.thumbnailHeight = Integer.parseInt(headers.getProperty("image-height"));
                                        request.thumbnail = FileShareServer.readThumbnail(FileShareServer.this.clientSocket.getInputStream(), request.thumbnailWidth, request.thumbnailHeight);
                                    } else {
                                        request = new TransferManager.ReceiveRequest(address + String.format(FexApplication.getInstance().getString(R.string.transfer_offer_files), showTitle), filename, destDir, FileShareServer.this.clientSocket, fileSize);
                                    }
                                    // Single files and pictures share type 1.
                                    request.type = 1;
                                }
                                request.address = address;
                                request.filesCount = filesCount;
                                request.itemsCount = itemsCount;
                                // Sender-named offers are saved to the configured receive folder
                                // instead of rootDir.
                                if (!TextUtils.isEmpty(senderName) && request.url == null) {
                                    String defaultFolder = AppSettings.getInstance().getReceiveFolder();
                                    if (!defaultFolder.endsWith("/")) {
                                        request.destDir = defaultFolder + "/";
                                    } else {
                                        request.destDir = defaultFolder;
                                    }
                                    boolean exists = new File(request.destDir).exists();
                                    // A failed mkdirs is only logged.
                                    if (!exists) {
                                        try {
                                            FileObjectFactory.getInstance().mkdirs(request.destDir);
                                        } catch (FileSystemException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Activity topActivity = ActivityStack.getTopActivity();
                                    // hasFreeSpace compares the offer size with the free bytes
                                    // under destDir.
                                    if (!FileShareServer.this.hasFreeSpace(request)) {
                                        FexApplication fex = FexApplication.getInstance();
                                        ToastHelper.showToast(fex, fex.getString(R.string.transfer_no_space), Toast.LENGTH_LONG);
                                        try {
                                            // sendResponse maps any code other than 200 to a 404
                                            // status line, so this goes out as 404 with the body
                                            // FAIL.
                                            FileShareServer.this.sendResponse(request.socket.getOutputStream(), 500, "FAIL");
                                            // A receive screen on top is closed because no
                                            // transfer will follow.
                                            if (topActivity != null && (topActivity instanceof FileTransferReceiveActivity)) {
                                                topActivity.finish();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // the refused offer's socket is closed below; the server goes on serving
                                        continue;
                                    }
                                    // When a transfer screen is already showing, the offer is
                                    // accepted without asking; otherwise the user confirms it in
                                    // TransferConfirmDialog.
                                    if (topActivity != null && ((topActivity instanceof FileTransferReceiveActivity) || (topActivity instanceof FileTransferProcessActivity))) {
                                        FileShareServer.this.acceptTransfer(request, senderName);
                                    } else {
                                        FileShareServer.this.showTransferDialog(request, senderName);
                                    }
                                } else {
                                    FileShareServer.this.showRequestDialog(request);
                                }
                            } else {
                                String address = FileShareServer.this.clientSocket.getInetAddress().toString();
                                if (address.indexOf(47) != -1) {
                                    address = address.substring(address.indexOf(47) + 1);
                                }
                                ScanTask.Target request;
                                if (headers.getProperty("content-type").equals("media/realtime")) {
                                    request = new ScanTask.Target(address + String.format(FexApplication.getInstance().getString(R.string.transfer_offer_media), FileUtils.getFileName(filename)), FileUtils.getFileName(filename), destDir, FileShareServer.this.clientSocket, fileSize);
                                    request.url = "http://" + headers.getProperty("host");
                                    if (!filename.startsWith("/")) {
                                        request.url += "/" + filename;
                                    } else {
                                        request.url += filename;
                                    }
                                } else if (headers.getProperty("content-type").equals("application/folder")) {
                                    request = new ScanTask.Target(address + String.format(FexApplication.getInstance().getString(R.string.transfer_offer_folder), showTitle), filename, destDir, FileShareServer.this.clientSocket, fileSize);
                                    request.type = 2;
                                } else if (headers.getProperty("content-type").equals("application/files")) {
                                    request = new ScanTask.Target(address + String.format(FexApplication.getInstance().getString(R.string.transfer_offer_files), showTitle), filename, destDir, FileShareServer.this.clientSocket, fileSize);
                                    request.type = 3;
                                } else {
                                    String data = headers.getProperty("append-data");
                                    if (data != null && data.toLowerCase().equals("thumbnail-image")) {
                                        request = new ScanTask.Target(address + String.format(FexApplication.getInstance().getString(R.string.transfer_offer_picture), showTitle), filename, destDir, FileShareServer.this.clientSocket, fileSize);
                                        request.thumbnailWidth = Integer.parseInt(headers.getProperty("image-width"));
                                        request.thumbnailHeight = Integer.parseInt(headers.getProperty("image-height"));
                                        request.thumbnail = FileShareServer.readThumbnail(FileShareServer.this.clientSocket.getInputStream(), request.thumbnailWidth, request.thumbnailHeight);
                                    } else {
                                        request = new ScanTask.Target(address + String.format(FexApplication.getInstance().getString(R.string.transfer_offer_files), showTitle), filename, destDir, FileShareServer.this.clientSocket, fileSize);
                                    }
                                    request.type = 1;
                                }
                                request.address = address;
                                request.filesCount = filesCount;
                                request.itemsCount = itemsCount;
                                FileShareServer.this.showRequestDialog(request);
                            }
                            // the socket now belongs to the pending request, so it is not closed here
                            FileShareServer.this.clientSocket = null;
                        } else if (methodStr.equals("OFFLINE")) {
                            // OFFLINE gets no reply; the toast runs on the UI thread and finally
                            // closes the connection.
                            StringUtils.runOnUiThread(new Runnable() {
                                @Override // java.lang.Runnable
                                public void run() {
                                    FexApplication fex = FexApplication.getInstance();
                                    ToastHelper.showToast(fex, fex.getString(R.string.transfer_sender_offline), Toast.LENGTH_SHORT);
                                }
                            });
                        } else {
                            // Any other method gets a 404.
                            FileShareServer.this.sendResponse(FileShareServer.this.clientOutput, 404, "Not found");
                        }
                    } catch (Exception e4) {
                        e4.printStackTrace();
                    } finally {
                        try {
                            // Closes the connection unless a MYPOST handler took it over by
                            // setting clientSocket to null; the socket of an offer refused for
                            // lack of space is closed here too.
                            if (FileShareServer.this.clientSocket != null) {
                                FileShareServer.this.clientSocket.close();
                            }
                        } catch (Exception e6) {
                            e6.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Returns the live instance while running. The constructor runs under lock, so concurrent
     * callers cannot bind twice; if it throws, instance stays null and no receiver is registered.
     */
    public static FileShareServer start(String deviceName) {
        synchronized (lock) {
            if (instance != null) {
                return instance;
            }
            // A socket without an instance makes start return null instead of binding again.
            if (serverSocket != null) {
                return null;
            }
            instance = new FileShareServer(deviceName);
            // Zeroconf publishing is driven by these broadcasts: it stops when connectivity is
            // lost or the screen turns off, and starts when connectivity returns, when the screen
            // turns on while connected, or when the hotspot state extra is 13 while connected.
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                        if (!NetworkUtils.isNetworkConnected()) {
                            FileShareServer.stopZeroconf();
                            return;
                        } else {
                            FileShareServer.startZeroconf();
                            return;
                        }
                    }
                    if (action.equals("android.intent.action.SCREEN_OFF")) {
                        FileShareServer.stopZeroconf();
                        return;
                    }
                    if (action.equals("android.intent.action.SCREEN_ON")) {
                        if (NetworkUtils.isNetworkConnected()) {
                            FileShareServer.startZeroconf();
                            return;
                        }
                        return;
                    }
                    if (action.equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
                        int state = intent.getIntExtra("wifi_state", 0);
                        if (state == 13 && NetworkUtils.isNetworkConnected()) {
                            FileShareServer.startZeroconf();
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.SCREEN_OFF");
            intentFilter.addAction("android.intent.action.SCREEN_ON");
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
            // Registered on the application context, so it keeps receiving until stop unregisters
            // it.
            FexApplication.getInstance().registerReceiver(networkReceiver, intentFilter);
            return instance;
        }
    }

    /**
     * Reads exactly width*height*4 bytes, 8 KB at a time, capping each read at what is still owed
     * so no bytes past the thumbnail are consumed. Example: 64x64 needs 16384 bytes. Non-positive
     * sizes, a product over Integer.MAX_VALUE (checked in long to avoid int overflow) or an early
     * end of stream throw IOException.
     */
    private static byte[] readThumbnail(InputStream in, int width, int height) throws IOException {
        if (width <= 0 || height <= 0 || (long) width * height * 4 > Integer.MAX_VALUE) {
            throw new IOException("Invalid image size.");
        }
        int remaining = width * height * 4;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (remaining > 0) {
            int r = in.read(buf, 0, Math.min(buf.length, remaining));
            if (r <= 0) {
                break;
            }
            out.write(buf, 0, r);
            remaining -= r;
        }
        if (remaining > 0) {
            throw new IOException("Read data error.");
        }
        return out.toByteArray();
    }

    /**
     * Reads one line byte by byte, ending at LF, CR LF or end of stream, and decodes it with the
     * platform charset. A CR followed by anything else throws; end of stream before any byte
     * throws, while a partial last line is returned. Reading single bytes leaves the stream right
     * after the line, so a body can be read from the same stream.
     */
    public static String readLine(InputStream inputstream) throws IOException {
        int bufferSize = 128;
        byte[] linebuffer = null;
        if (0 == 0) {
            linebuffer = new byte[128];
        }
        // space counts free slots left in linebuffer and comber counts the bytes stored.
        int space = linebuffer.length;
        int comber = 0;
        while (true) {
            int currentchar = inputstream.read();
            switch (currentchar) {
                case -1:
                case 10:
                    break;
                case 13: {
                    int returnVal = inputstream.read();
                    if (returnVal != 10 && returnVal != -1) {
                        throw new IOException("Line reading error:no \\n!");
                    }
                    break;
                }
                default:
                    // When full, the buffer grows by 128. Example: the 129th byte finds space at
                    // -1, so a 256-byte buffer is made and space becomes 256-128-1 = 127, already
                    // counting the byte stored below.
                    if (--space < 0) {
                        byte[] newbuffer = new byte[comber + bufferSize];
                        space = newbuffer.length - comber - 1;
                        System.arraycopy(linebuffer, 0, newbuffer, 0, comber);
                        linebuffer = newbuffer;
                    }
                    linebuffer[comber] = (byte) currentchar;
                    comber++;
                    continue;
            }
            if (currentchar == -1 && comber == 0) {
                throw new IOException("Line reading error: socket read error!");
            }
            return new String(linebuffer, 0, comber);
        }
    }

    /**
     * Closing serverSocket makes the accept thread's accept throw, which ends it; an error from
     * unregistering the receiver is ignored. stopZeroconf is called after the lock is released and
     * takes it again on its own thread.
     */
    public static void stop() {
        synchronized (lock) {
            if (instance == null) {
                return;
            }
            if (serverSocket == null) {
                return;
            }
            try {
                serverSocket.close();
            } catch (Error e) {
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
            serverSocket = null;
            instance = null;
            try {
                FexApplication.getInstance().unregisterReceiver(networkReceiver);
            } catch (Exception e2) {
            }
        }
        stopZeroconf();
    }

    /**
     * The second argument is stored as senderName and passed to FileTransferProcessActivity.start;
     * both callers pass the sender name. The request is queued and the progress screen started
     * before 200 is sent, so the sender begins only after the transfer is registered; any failure
     * closes the socket without a reply.
     */
    private void acceptTransfer(TransferManager.ReceiveRequest request, String destDir) {
        try {
            request.senderName = destDir;
            TransferManager.getInstance(ActivityStack.getTopActivity()).add(request);
            FileTransferProcessActivity.start(ActivityStack.getTopActivity(), true, destDir, request.address);
            sendResponse(request.socket.getOutputStream(), 200, "OK");
        } catch (Exception e) {
            e.printStackTrace();
            try {
                request.socket.close();
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Called from the accept thread with a ScanTask.Target. With no activity on top it refuses
     * with 404 and closes the socket at once; otherwise it posts the dialog to the UI thread,
     * where views must be created.
     */
    private void showRequestDialog(Object obj) {
        final ScanTask.Target request = (ScanTask.Target) obj;
        if (ActivityStack.getTopActivity() == null) {
            try {
                sendResponse(request.socket.getOutputStream(), 404, "Not found");
            } catch (Exception e) {
            } finally {
                try {
                    request.socket.close();
                } catch (Exception e2) {
                }
            }
            return;
        }
        StringUtils.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                ReceiveDialog dialog = FileShareServer.this.new ReceiveDialog(ActivityStack.getTopActivity(), request);
                dialog.setTitle(R.string.transfer_receive_title);
                dialog.setConfirmButton(FexApplication.getInstance().getResources().getString(R.string.ok), dialog);
                dialog.setCancelButton(FexApplication.getInstance().getResources().getString(R.string.cancel), dialog);
                dialog.show();
            }
        });
    }

    /**
     * Same flow as showRequestDialog for a TransferManager.ReceiveRequest; destDir carries the
     * sender name into TransferConfirmDialog.
     */
    private void showTransferDialog(Object obj, final String destDir) {
        final TransferManager.ReceiveRequest request = (TransferManager.ReceiveRequest) obj;
        if (ActivityStack.getTopActivity() == null) {
            try {
                sendResponse(request.socket.getOutputStream(), 404, "Not found");
            } catch (Exception e) {
            } finally {
                try {
                    request.socket.close();
                } catch (Exception e2) {
                }
            }
            return;
        }
        StringUtils.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                TransferConfirmDialog dialog = FileShareServer.this.new TransferConfirmDialog(ActivityStack.getTopActivity(), request, destDir);
                dialog.setTitle(R.string.transfer_receive_title);
                dialog.setConfirmButton(FexApplication.getInstance().getResources().getString(R.string.ok), dialog);
                dialog.setCancelButton(FexApplication.getInstance().getResources().getString(R.string.cancel), dialog);
                dialog.show();
            }
        });
    }

    /**
     * Dialog callbacks run on the UI thread, where Android forbids network I/O, so the reply is
     * written on a new thread. A null socket is ignored; a failed write always closes the socket,
     * a successful one only when closeAfterSend is set.
     */
    private void sendResponseAsync(final Socket socket, final int code, final String message, final boolean closeAfterSend) {
        if (socket == null) {
            return;
        }
        new Thread() {
            @Override // java.lang.Thread, java.lang.Runnable
            public void run() {
                try {
                    FileShareServer.this.sendResponse(socket.getOutputStream(), code, message);
                    if (closeAfterSend) {
                        socket.close();
                    }
                } catch (Exception e) {
                    try {
                        socket.close();
                    } catch (Exception e2) {
                    }
                }
            }
        }.start();
    }

    /**
     * Free bytes are block size times available blocks at destDir. If StatFs fails both stay 0, so
     * only an offer of size 0 passes.
     */
    private boolean hasFreeSpace(TransferManager.ReceiveRequest request) {
        long space = 0;
        long blockSize = 0;
        try {
            StatFs statFs = new StatFs(request.destDir);
            blockSize = statFs.getBlockSize();
            space = statFs.getAvailableBlocks();
        } catch (Exception e) {
        }
        return request.size <= blockSize * space;
    }

    /**
     * Runs on its own thread and under lock, so repeated calls register at most one service; a
     * failed register closes and clears the partly built publisher so a later call can try again.
     */
    private static void startZeroconf() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (FileShareServer.lock) {
                    if (FileShareServer.zeroconfService == null) {
                        try {
                            FileShareServer.zeroconfService = new ZeroconfPublisher(FexApplication.getInstance(), 1);
                            FileShareServer.zeroconfService.register(ZeroconfPublisher.SERVICE_TYPE, FileShareServer.deviceName, FileShareServer.port);
                        } catch (Exception e) {
                            if (FileShareServer.zeroconfService != null) {
                                FileShareServer.zeroconfService.close();
                                FileShareServer.zeroconfService = null;
                            }
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    private static void stopZeroconf() {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                synchronized (FileShareServer.lock) {
                    if (FileShareServer.zeroconfService != null) {
                        // unregister is tried only while connected, but the publisher is closed
                        // and cleared either way, so a later startZeroconf creates a fresh one.
                        if (NetworkUtils.isNetworkConnected()) {
                            FileShareServer.zeroconfService.unregister();
                        }
                        FileShareServer.zeroconfService.close();
                        FileShareServer.zeroconfService = null;
                    }
                }
            }
        }).start();
    }

    /**
     * Writes a minimal HTTP/1.1 reply: status line, fixed headers, a blank line, then message as
     * the body. Only code 200 gives 200 OK; any other code, 500 included, gives 404 Not Found.
     * Content-Length is the byte count of message in the platform charset, the same bytes written
     * as the body. The stream is neither flushed nor closed here.
     */
    public void sendResponse(OutputStream stream, int code, String message) throws IOException {
        String bytes = "HTTP/1.1 200 OK\r\n";
        if (code != 200) {
            bytes = "HTTP/1.1 404 Not Found\r\n";
        }
        String length = "Content-Length: " + message.getBytes().length + "\r\n";
        stream.write(bytes.getBytes());
        stream.write("Server: ES Name Response Server\r\n".getBytes());
        stream.write("Content-Type: text/html\r\n".getBytes());
        stream.write(length.getBytes());
        stream.write("Connection: close\r\n".getBytes());
        stream.write("\r\n".getBytes());
        stream.write(message.getBytes());
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original checked exception propagates
        // unchanged; the RuntimeException return type only lets callers write throw sneakyThrow(e)
        // so the compiler sees the path end.
        throw (T) thrown;
    }
}
