package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.util.SizeFormatter;

import app.filetask.OperationListener;
import app.filetask.RecursiveSizeScanner;
import app.filetask.Task;

import java.io.File;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;

/**
 * The properties of one entry (name, size, path, and the modified time behind the details
 * button), the content of FileActionDialog. A folder's size comes from a RecursiveSizeScanner: the
 * one handed in, else one the panel starts.
 */
public class FileInfoPanel {
    public final FsEntry file;
    public BaseDialog dialog;
    private final Context context;
    private final View contentView;
    private final long shownModified;
    private RecursiveSizeScanner scanner;
    private final OperationListener scanListener = new OperationListener() {
        @Override
        public void onStatusChanged(Task task, int oldStatus, int newStatus) {
            if (newStatus == 4) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        FileInfoPanel.this.showScannedSize();
                    }
                });
            }
        }
    };

    public FileInfoPanel(Context context, FsEntry file) {
        this(context, file, false);
    }

    /**
     * systemAlert: the panel is shown in a system alert window, built on the application context.
     */
    public FileInfoPanel(Context context, FsEntry file, boolean systemAlert) {
        this.context = context;
        this.file = file;
        this.shownModified = new File(file.getPath()).lastModified();
        this.contentView = InflaterProvider.from(context).inflate(R.layout.file_info_panel, (ViewGroup) null);
        ((TextView) this.contentView.findViewById(R.id.name)).setText(file.getName());
        ((TextView) this.contentView.findViewById(R.id.path)).setText(file.getDisplayPath());
        ((TextView) this.contentView.findViewById(R.id.last_modified)).setText(DateFormat.getDateTimeInstance().format(new Date(file.getLastModified())));
        ((TextView) this.contentView.findViewById(R.id.size)).setText(file.isDirectory() ? context.getString(R.string.operation_calculating) : SizeFormatter.formatSize(file.getSize()));
        this.contentView.findViewById(R.id.details_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View details = FileInfoPanel.this.contentView.findViewById(R.id.details);
                details.setVisibility(details.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * The scan whose totals give a folder's size; null lets the panel scan the folder itself.
     */
    public void setSizeScanner(RecursiveSizeScanner scanner) {
        if (!this.file.isDirectory()) {
            return;
        }
        if (scanner == null) {
            scanner = new RecursiveSizeScanner(Collections.singletonList(this.file), FileObjectFactory.getInstance(this.context), true);
            scanner.start(true);
        }
        this.scanner = scanner;
        scanner.addStatusListener(this.scanListener);
        if (scanner.getStatus() == 4) {
            showScannedSize();
        }
    }

    private void showScannedSize() {
        RecursiveSizeScanner.ScanNode totals = this.scanner.getTotals();
        if (totals != null) {
            ((TextView) this.contentView.findViewById(R.id.size)).setText(SizeFormatter.formatSize(totals.size));
        }
    }

    public View getContentView() {
        return this.contentView;
    }

    /**
     * Whether the file changed on disk since the panel showed it.
     */
    public boolean isModified() {
        return new File(this.file.getPath()).lastModified() != this.shownModified;
    }

    public void release() {
        if (this.scanner != null) {
            this.scanner.removeStatusListener(this.scanListener);
        }
        this.dialog = null;
    }
}
