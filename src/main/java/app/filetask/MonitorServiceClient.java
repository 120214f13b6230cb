/*
 * Client for a monitor service in another package, reached through a Messenger. One shared
 * instance stamps every outgoing Bundle with the application name. Each message either goes out at
 * once or, until the service connects, waits in a queue that is flushed on connection. After a
 * disconnect, new messages queue again until the next connection. Message kinds are plain integer
 * what codes, and HTML travels as ten numbered chunks.
 */
package app.filetask;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.TreeMap;

public class MonitorServiceClient {

    static private final String TAG = MonitorServiceClient.class.getSimpleName();
    static final String LOG_MESSAGE_BUNDLE_KEY = "LOG_MESSAGE_BUNDLE_KEY";

    /**
     * On connection, the queued messages are sent in the order they were queued.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            messenger = new Messenger(service);
            com.cyratra.android.utils.b.d(TAG, "onServiceConnected");
            flushPendingMessages();
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            com.cyratra.android.utils.b.d(TAG, "onServiceDisconnected");
            messenger = null;
            bound = false;
        }
    };

    private Messenger messenger = null;
    private Queue<Message> pendingMessages = new LinkedList<>();
    private boolean bound = false;
    private String appName;
    private static MonitorServiceClient instance = null;

    /**
     * The appName from the first call is kept, and later arguments are ignored.
     */
    static MonitorServiceClient getInstance(String appName) {
        if (instance == null) {
            instance = new MonitorServiceClient(appName);
        }
        return instance;
    }

    private MonitorServiceClient(String appName) {
        this.appName = appName;
    }

    private void sendMessage(int type, Bundle bundle) {
        sendMessage(type, bundle, null);
    }

    /**
     * The caller's bundle is modified by adding the application name. Message.obtain with a null
     * handler sets what to type and arg1 and arg2 to 0. replyMessenger, when not null, gives the
     * service a channel to answer on. A RemoteException is printed and that message is not resent.
     */
    private void sendMessage(int type, Bundle bundle, Messenger replyMessenger) {
        bundle.putString("APPLICATION_NAME_BUNDLE_KEY", this.appName);
        Message msgObj = Message.obtain(null, type, 0, 0);
        msgObj.replyTo = replyMessenger;
        msgObj.setData(bundle);
        if (!bound) {
            pendingMessages.add(msgObj);
        } else {
            try {
                messenger.send(msgObj);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chunk ids are the list indices, 0 up to size minus 1, and each chunk goes as its own
     * type-111 message.
     */
    private void sendHtmlChunks(String widgetId, List<String> chunks) {
        String content;
        int chunkId;
        for (int i = 0; i < chunks.size(); i++) {
            Bundle sendingBundle = new Bundle();
            sendingBundle.putString("WIDGET_ID_BUNDLE_KEY", widgetId);
            content = chunks.get(i);
            sendingBundle.putString("HTML_CONTENT_BUNDLE_KEY", content);
            chunkId = i;
            sendingBundle.putInt("HTML_CHUNK_ID_BUNDLE_KEY", chunkId);
            sendMessage(111, sendingBundle);
        }
    }

    private void flushPendingMessages() {
        while (pendingMessages.size() > 0) {
            Message msgObj = pendingMessages.poll();
            try {
                messenger.send(msgObj);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Binding uses the application context, so it is not tied to the caller's lifetime;
     * BIND_AUTO_CREATE starts the service if it is not running.
     */
    void bindMonitorService(Context context) {
        if (!bound) {
            Intent intent = new Intent("com.cyratra.taboolasdkmonitor.ACTION_BIND");
            intent.setPackage("com.cyratra.taboolasdkmonitor");
            context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }


    void sendPlacementName(String widgetId, String placementName) {
        Bundle sendingBundle = new Bundle();
        sendingBundle.putString("WIDGET_ID_BUNDLE_KEY", widgetId);
        sendingBundle.putString("PLACEMENT_NAME_BUNDLE_KEY", placementName);
        sendMessage(119, sendingBundle);
    }

    void requestPlacement(String widgetId, String placementName, Messenger replyMessenger) {
        Bundle bundle = new Bundle();
        bundle.putString("WIDGET_ID_BUNDLE_KEY", widgetId);
        bundle.putString("PLACEMENT_NAME_BUNDLE_KEY", placementName);
        sendMessage(112, bundle, replyMessenger);
    }

    void sendWidgetProperties(String widgetId, TreeMap<String, String> map) {
        Bundle sendingBundle = new Bundle();
        sendingBundle.putString("WIDGET_ID_BUNDLE_KEY", widgetId);
        sendingBundle.putSerializable("WIDGET_PROPERTIES_BUNDLE_KEY", map);
        sendMessage(118, sendingBundle);
    }

    public void sendLog(String message) {
        Bundle sendingBundle = new Bundle();
        sendingBundle.putString(LOG_MESSAGE_BUNDLE_KEY, message);
        sendMessage(100, sendingBundle);
    }

    // Split the html into pieces and send through message
    void sendHtml(String widgetId, String html) {
        int chunkCount = 10;
        List<String> chunks = new ArrayList<>(chunkCount);
        int from, to = 0;
        // step is length/10 plus 1, and there are always ten chunks. For length 25, step 3 gives
        // eight chunks of 3, one of 1 and an empty tenth. Empty html gives ten empty chunks.
        int step = (html.length() / chunkCount) + 1;
        for (int i = 0; i < chunkCount - 1; i++) {
            from = Math.min(i * step, html.length());
            to = Math.min((i + 1) * step, html.length());
            chunks.add(html.substring(from, to));
        }
        // to is the end of the ninth slice, so this takes whatever remains after it.
        chunks.add(html.substring(to));
        sendHtmlChunks(widgetId, chunks);
    }

    void sendWidgetEvent113(String widgetId) {
        Bundle sendingBundle = new Bundle();
        sendingBundle.putString("WIDGET_ID_BUNDLE_KEY", widgetId);
        sendMessage(113, sendingBundle);
    }

    void sendWidgetEvent114(String widgetId) {
        Bundle sendingBundle = new Bundle();
        sendingBundle.putString("WIDGET_ID_BUNDLE_KEY", widgetId);
        sendMessage(114, sendingBundle);
    }
}
