package app.filetask;

import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.scheduler.j;
import com.elderix.sdk.scheduler.n;
import com.elderix.sdk.util.g;

/**
 * Handles network-type and download-strategy messages.
 */
public class NetworkMessageHandler implements n.a {

    private n sdk = null;

    public NetworkMessageHandler(n sdk) {
        this.sdk = sdk;
    }

    private void handleNetworkChanged(Bundle data) {
        int network = data.getInt("network_type");
        // The new type is stored before the branch below acts on it.
        sdk.a(network);
        sdk.i().a(network);

        // On true, pending work is cancelled before sdk.m() and sdk.n() run. Otherwise only
        // sdk.o() runs.
        if (com.elderix.sdk.j.i.a(network)) {
            if (sdk.u()) {
                sdk.w();
            }
            sdk.m();
            sdk.n();
        } else {
            sdk.o();
        }
    }

    private void handleDownloadStrategyChanged(Bundle data) {
        // sdk.r() runs before sdk.k() is updated and notified.
        sdk.r();

        sdk.k().b();
        sdk.k().a(j.b.DOWNLOAD_STRATEGY_CHANGED);
    }

    @Override
    public void a(Message msg) {
        try {

            boolean processorReady = !sdk.t();

            if (processorReady) {
                Bundle    data    = msg.getData();
                j.b type = j.b.values()[data.getInt("type")];
                switch (type) {
                case NETWORK_CHANGED:
                    handleNetworkChanged(data);
                    break;
                case DOWNLOAD_STRATEGY_CHANGED:
                    handleDownloadStrategyChanged(data);
                    break;
                default:
                    break;
                }
            }
        } catch (Throwable t) {
            g.a(sdk.e(), t);
        }
    }
}
