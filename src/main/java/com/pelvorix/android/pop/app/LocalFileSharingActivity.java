package com.pelvorix.android.pop.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.filetask.FileShareServer;
import app.filetask.HostFinder;
import app.filetask.OperationListener;
import app.filetask.Task;
import app.filetask.TaskListener;

/**
 * The LAN share screen: this phone's share server runs so that the others find it, and the other
 * phones of this network that run one are listed ("address:name"), as the host finder probes them
 * or they ask this one for its name.
 */
public class LocalFileSharingActivity extends Activity implements TaskListener, OperationListener {

    private static LocalFileSharingActivity shown;

    private ArrayAdapter<String> hosts;

    /**
     * Another phone asked this one for its name, so it is on the list now.
     */
    public static void onHostFound() {
        if (shown != null) {
            shown.refreshHostList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hosts = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = new ListView(this);
        list.setAdapter(hosts);
        setContentView(list);
        FileShareServer.start(null);
        HostFinder.create(this, this, this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        shown = this;
        refreshHostList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (shown == this) {
            shown = null;
        }
    }

    public void refreshHostList() {
        hosts.clear();
        hosts.addAll(HostFinder.otherHosts(this));
    }

    /**
     * Each round of probes, and the end of the search, shows the hosts found so far.
     */
    @Override
    public void onTaskUpdate(Task task, TaskInfo stats) {
        runOnUiThread(new Runnable() {
            public void run() {
                refreshHostList();
            }
        });
    }

    @Override
    public void onStatusChanged(Task task, int oldStatus, int newStatus) {
        onTaskUpdate(task, null);
    }
}
