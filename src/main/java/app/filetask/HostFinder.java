/*
 * Finds other devices on the local IPv4 /24 network that run the file sharing server, and keeps
 * them in a shared static table indexed by the last address octet. canRun starts a zeroconf
 * discovery whose results go straight into the table. It then probes all 256 addresses of the
 * local prefix in four rounds of 64 threads. Each thread sends a hostname request on the server
 * port and records or clears its own slot. The probe threads, the discovery callback and
 * otherHosts all lock the table itself, and that lock also guards doneCount and foundHosts;
 * otherHosts later reads the table and drops it when it belongs to another network.
 */
package app.filetask;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.LocalFileSharingActivity;
import com.pelvorix.android.pop.zeroconf.DiscoveredService;
import com.pelvorix.android.pop.zeroconf.ServiceDiscovery;
import com.pelvorix.android.pop.zeroconf.ServiceDiscoveryListener;
import com.pelvorix.android.ui.dialog.TaskProgressDialog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Enumeration;

public class HostFinder
        extends Task {
    private static final String logTag = HostFinder.class.getSimpleName();
    // number of addresses probed per round
    private static int rowSize = 64;

    // number of host addresses in a /24 network (last octet)
    private static int tableSize = 256;

    // "address:name" entries, indexed by the last octet of the address
    private static String[][] hostTable = (String[][]) Array.newInstance(String.class, new int[]{tableSize / rowSize, rowSize});
    /**
     * Raw address bytes read once at construction; null makes canRun fail at once. Java bytes are
     * signed, so each octet above 127 is held as a negative value and turned back into 0 to 255 by
     * adding tableSize.
     */
    private byte[] localIp;
    private Context context;
    /**
     * Probes finished in the current round, reset before each round and compared with rowSize by
     * the waiting loop; read and written only while holding the hostTable lock.
     */
    private long doneCount;
    /**
     * Dotted addresses reported by service discovery; a failed probe of such an address leaves its
     * slot in place instead of clearing it.
     */
    private ArrayList<String> foundHosts = new ArrayList<>();

    /**
     * Marks the task as not restartable and reads the local address now, so a network change after
     * construction is not seen by this instance.
     */
    private HostFinder(Context paramContext) {
        this.restartable = false;

        this.localIp = localAddress(paramContext);
        this.context = paramContext;
        setDescription(paramContext.getString(R.string.find_host_progress_info));
    }


    /**
     * Builds the finder, registers both listeners, optionally shows a progress dialog bound to it,
     * and only then calls restart() before returning the task.
     */
    public static HostFinder create(Activity paramActivity, OperationListener paramOperationListener, TaskListener paramTaskListener, boolean paramBoolean) {
        HostFinder localHostFinder = new HostFinder(paramActivity);
        localHostFinder.addStatusListener(paramOperationListener);
        localHostFinder.addListener(paramTaskListener);
        if (paramBoolean) {
            TaskProgressDialog localTaskProgressDialog = new TaskProgressDialog(paramActivity, paramActivity.getString(R.string.find_host_progress_info), localHostFinder);
            localTaskProgressDialog.show();
        }
        localHostFinder.restart();
        return localHostFinder;
    }

    /**
     * Stores an address:name entry in the slot for the address's last octet, replacing whatever
     * was there. Example: a last byte of -56 gives 256 - 56 = 200, so row 200 / 64 = 3 and column
     * 200 % 64 = 8.
     */
    public static void storeHost(byte[] paramArrayOfByte, String paramString) {
        synchronized (hostTable) {
            int i;
            if (paramArrayOfByte[3] >= 0) {
                i = paramArrayOfByte[3];
            } else {
                i = tableSize + paramArrayOfByte[3];
            }
            hostTable[i / rowSize][i % rowSize] = formatAddress(paramArrayOfByte, paramString);
        }
    }

    @SuppressLint({"NewApi"})
    public static byte[] localAddress(final Context paramContext) {
        int i = Build.VERSION.SDK_INT;
        WifiManager localWifiManager = (WifiManager) paramContext.getSystemService(Context.WIFI_SERVICE);
        if (localWifiManager != null) {
            WifiInfo localWifiInfo = localWifiManager.getConnectionInfo();
            if (localWifiInfo != null) {
                int j = localWifiInfo.getIpAddress();
                if (j != 0) {
                    return new byte[]{(byte) (j >> 0), (byte) (j >> 8), (byte) (j >> 16), (byte) (j >> 24)};
                }
            }
        }
        try {
            Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = (NetworkInterface) interfaces.nextElement();
                String interfaceName = networkInterface.getName().toUpperCase();
                // Skips loopback and any interface whose upper-cased name begins with RMNET, USB
                // or PPP.
                if ((!interfaceName.equalsIgnoreCase("lo")) && (!interfaceName.startsWith("RMNET")) && (!interfaceName.startsWith("USB")) && (!interfaceName.startsWith("PPP"))) {
                    // hardware address and isUp() need API 9
                    if (i >= 9) {
                        // On those releases an interface also needs a six-byte hardware address
                        // and must be up; older releases skip this check.
                        byte[] hardwareAddress = networkInterface.getHardwareAddress();
                        if (hardwareAddress == null || hardwareAddress.length != 6 || !networkInterface.isUp()) {
                            continue;
                        }
                    }

                    Enumeration addresses = networkInterface.getInetAddresses();
                    while (addresses.hasMoreElements()) {
                        InetAddress inetAddress = (InetAddress) addresses.nextElement();
                        // The first non-loopback IPv4 address of the first accepted interface
                        // wins; IPv6 addresses are passed over.
                        if ((!inetAddress.isLoopbackAddress()) && (!(inetAddress instanceof Inet6Address))) {
                            return inetAddress.getAddress();
                        }
                    }
                }
            }

            return null;
        } catch (Exception localException) {
            // Any failure while enumerating interfaces is reported as no address.
            return null;
        }
    }

    private static String formatAddress(byte[] paramArrayOfByte, String paramString) {
        int i;
        if (paramArrayOfByte[0] >= 0) {
            i = paramArrayOfByte[0];
        } else {
            i = tableSize + paramArrayOfByte[0];
        }
        int j;
        if (paramArrayOfByte[1] >= 0) {
            j = paramArrayOfByte[1];
        } else {
            j = tableSize + paramArrayOfByte[1];
        }
        int k;
        if (paramArrayOfByte[2] >= 0) {
            k = paramArrayOfByte[2];
        } else {
            k = tableSize + paramArrayOfByte[2];
        }
        int m;
        if (paramArrayOfByte[3] >= 0) {
            m = paramArrayOfByte[3];
        } else {
            m = tableSize + paramArrayOfByte[3];
        }

        return i + "." + j + "." + k + "." + m + ":" + paramString;
    }

    /**
     * Returns the stored address:name entries other than this device, in ascending last-octet
     * order. The local address is read afresh. The table is wiped and an empty array returned when
     * that address is null or any entry lacks the local first three octets.
     */
    public static String[] otherHosts(Context context) {
        byte[] localIp = localAddress(context);
        synchronized (hostTable) {
            String localingAddress = null;
            boolean sameNetwork = false;
            if (localIp != null) {
                int i;
                int m;
                int k;
                int j;
                if (localIp[0] >= 0) {
                    i = localIp[0];
                } else {
                    i = tableSize + localIp[0];
                }
                if (localIp[1] >= 0) {
                    m = localIp[1];
                } else {
                    m = tableSize + localIp[1];
                }
                if (localIp[2] >= 0) {
                    k = localIp[2];
                } else {
                    k = tableSize + localIp[2];
                }
                if (localIp[3] >= 0) {
                    j = localIp[3];
                } else {
                    j = tableSize + localIp[3];
                }
                // prefix holds the first three octets; the dot appended in the check below stops
                // prefix 10.0.1 from matching an entry for 10.0.12.3.
                String prefix = i + "." + m + "." + k;
                localingAddress = prefix + "." + j;
                sameNetwork = true;
                for (int slot = 0; slot < tableSize; slot++) {
                    if ((hostTable[(slot / rowSize)][(slot % rowSize)] != null) && (!hostTable[(slot / rowSize)][(slot % rowSize)].startsWith(prefix + "."))) {
                        sameNetwork = false;
                        break;
                    }
                }
            }
            if (!sameNetwork) {
                // no address, or the table holds hosts of another network: forget them
                for (int i = 0; i < tableSize; i++)
                    hostTable[(i / rowSize)][(i % rowSize)] = null;
                return new String[0];
            }
            // Two passes run under one lock: the first sizes the array and the second fills it, so
            // the count cannot change between them. An entry's address is the text before its
            // first colon, or the whole entry if it has none.
            int count = 0;
            for (int i = 0; i < tableSize; i++) {
                if (hostTable[(i / rowSize)][(i % rowSize)] != null) {
                    int colon = hostTable[(i / rowSize)][(i % rowSize)].indexOf(":");
                    String address = colon < 0 ? hostTable[(i / rowSize)][(i % rowSize)] : hostTable[(i / rowSize)][(i % rowSize)].substring(0, colon);
                    if (!address.equals(localingAddress))
                        count++;
                }
            }
            String[] hosts = new String[count];
            int n = 0;
            for (int i = 0; i < tableSize; i++) {
                if (hostTable[(i / rowSize)][(i % rowSize)] != null) {
                    int colon = hostTable[(i / rowSize)][(i % rowSize)].indexOf(":");
                    String address = colon < 0 ? hostTable[(i / rowSize)][(i % rowSize)] : hostTable[(i / rowSize)][(i % rowSize)].substring(0, colon);
                    if (!address.equals(localingAddress)) {
                        hosts[n] = hostTable[(i / rowSize)][(i % rowSize)];
                        n++;
                    }
                }
            }
            return hosts;
        }
    }


    @Override
    public void handleEvent(int paramInt, Object... paramArrayOfObject) {
        switch (paramInt) {
            case 2:
                this.stats.processed += ((Long) paramArrayOfObject[0]).longValue();
                this.stats.message = ((String) paramArrayOfObject[1]);
                dispatchInfo(this.stats);
                return;
            default:
                super.handleEvent(paramInt, paramArrayOfObject);
        }
    }

    @Override
    public boolean canRun() {
        if (this.localIp == null)
            return false;
        Task localTask = Task.currentTask();
        ServiceDiscovery localDiscovery = null;

        try {
            // Discovery runs alongside the probes; if setting it up throws, it is stopped and the
            // scan goes on without it.
            localDiscovery = new ServiceDiscovery(FexApplication.getInstance(), 1);
            localDiscovery.setListener(new ServiceDiscoveryListener() {
                @Override
                public void onServiceFound(DiscoveredService service) {
                    // Only resolved services with an address are recorded, and only when the
                    // context is a LocalFileSharingActivity, whose host list is then refreshed on
                    // its UI thread.
                    if ((service.isResolved()) && (service.address != null) && ((HostFinder.this.context instanceof LocalFileSharingActivity))) {
                        synchronized (HostFinder.hostTable) {
                            HostFinder.storeHost(service.address.getAddress(), service.name);
                            // Storing the entry and remembering the address happen under one lock,
                            // so a probe finishing for that address sees both or neither.
                            HostFinder.this.foundHosts.add(service.address.getHostAddress());
                        }
                        ((LocalFileSharingActivity) HostFinder.this.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((LocalFileSharingActivity) HostFinder.this.context).refreshHostList();
                            }
                        });
                    }
                }

                @Override
                public void onServiceLost(DiscoveredService service) {
                }
            });
            ArrayList localArrayList = new ArrayList();
            localArrayList.add(ServiceDiscovery.SERVICE_TYPE);
            localDiscovery.start(localArrayList, 0);
        } catch (Exception localException) {
            localException.printStackTrace();
            if (localDiscovery != null) {
                localDiscovery.stop();
                localDiscovery = null;
            }
        }
        int round = 0;
        try {
            while (true) {
                if (localTask != null && localTask.resumeAfterDecision())
                    return false;
                int i;
                int k;
                int j;
                if (this.localIp[0] >= 0) {
                    i = this.localIp[0];
                } else {
                    i = tableSize + this.localIp[0];
                }
                if (this.localIp[1] >= 0) {
                    k = this.localIp[1];
                } else {
                    k = tableSize + this.localIp[1];
                }
                if (this.localIp[2] >= 0) {
                    j = this.localIp[2];
                } else {
                    j = tableSize + this.localIp[2];
                }
                // Sends event 2 with a count of 1 and the start message, the event that
                // handleEvent turns into a progress update.
                localTask.dispatchEvent(2, Long.valueOf(1L), this.context.getString(R.string.host_find_start_notification));
                synchronized (hostTable) {
                    // The counter is reset under the lock before any probe of this round starts,
                    // so no increment from this round is lost.
                    this.doneCount = 0L;
                }
                for (int n = 0; n < rowSize; n++) {
                    // Round r covers last octets 64r to 64r + 63, e.g. round 2 probes x.y.z.128
                    // through x.y.z.191. Each probe's slot index equals its last octet, matching
                    // storeHost.
                    String address = i + "." + k + "." + j + "." + (rowSize * round + n);
                    new ProbeThread(address, rowSize * round + n).start();
                }
                // wait until every probe of this round has finished
                while (true) {
                    synchronized (hostTable) {
                        // Every probe increments doneCount in its finally block, so this poll,
                        // repeated every half second, ends once all 64 threads of the round have
                        // finished.
                        if (this.doneCount == rowSize)
                            break;
                    }
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException localInterruptedException) {
                    }
                }
                round++;
                // tableSize / rowSize gives 4 rounds, which together cover all 256 octets.
                if (round >= tableSize / rowSize)
                    return true;
            }
        } catch (Exception localException) {
            localException.printStackTrace();
            return false;
        } finally {
            // Discovery is stopped on every exit path, including the early returns inside the
            // loop.
            if (localDiscovery != null)
                localDiscovery.stop();
        }
    }

    @Override
    public boolean isSilent() {
        return false;
    }

    /**
     * Probes one address for a file sharing server and records the outcome in slot index of the
     * shared table.
     */
    private class ProbeThread
            extends Thread {
        String host;
        int index;

        ProbeThread(String host, int index) {
            super("Find Thread:" + host);
            this.host = host;
            this.index = index;
        }

        @Override
        public void run() {
            Socket socket = new Socket();
            DataInputStream in = null;
            DataOutputStream out = null;
            String hostName = null;
            try {
                // Connects to the server port with a 2 second timeout, then allows 10 seconds for
                // each read.
                socket.connect(new InetSocketAddress(InetAddress.getByName(this.host), FileShareServer.port), 2000);
                if (!socket.isConnected())
                    throw new Exception("connect timeout!");
                socket.setSoTimeout(10000);
                in = new DataInputStream(socket.getInputStream());
                out = new DataOutputStream(socket.getOutputStream());
                // The request carries this device's name as its body. Content-Length counts the
                // name's UTF-8 bytes plus the two bytes of the CRLF written after it.
                out.write(("GET /hostname HTTP/1.1\r\nConnection: Keep-Alive\r\nAccept-Encoding: gzip\r\nUser-Agent: Dalvik\r\nHost: localhost\r\n" + "Content-Length: " + (FileShareServer.deviceName.getBytes("utf-8").length + "\r\n".length()) + "\r\n" + "\r\n").getBytes("utf-8"));
                out.write(FileShareServer.deviceName.getBytes("utf-8"));
                out.write("\r\n".getBytes());
                // A status line without 200 OK, like any exception below, leaves hostName null.
                // This includes a null line at end of stream.
                if (in.readLine().indexOf("200 OK") == -1)
                    throw new Exception();
                // read the headers; the host name follows the empty line
                int i = 0;
                while (true) {
                    String line = in.readLine();
                    if (line.length() == 0) {
                        // The reply counts only if the exact Server header line was seen before
                        // the blank line; otherwise the probe is treated as failed.
                        if (i == 0)
                            throw new Exception();
                        hostName = in.readLine();
                        break;
                    }
                    if (line.equals("Server: ES Name Response Server"))
                        i = 1;
                }
            } catch (Exception e) {
                // no file sharing server at this address
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // After closing, the result is written under the lock. A name sets host:name,
                // while a failure clears the slot unless discovery found that address. Either way
                // doneCount is incremented so the round can end.
                synchronized (HostFinder.hostTable) {
                    if (hostName != null) {
                        HostFinder.hostTable[(this.index / HostFinder.rowSize)][(this.index % HostFinder.rowSize)] = (this.host + ":" + hostName);
                    } else if (!HostFinder.this.foundHosts.contains(this.host)) {
                        HostFinder.hostTable[(this.index / HostFinder.rowSize)][(this.index % HostFinder.rowSize)] = null;
                    }
                    HostFinder.this.doneCount += 1L;
                }
            }
        }
    }
}
