package app.filetask;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.config.e;
import com.elderix.sdk.scheduler.j;
import com.elderix.sdk.scheduler.n;
import com.elderix.sdk.util.g;
import com.torrobex.sdk.InternalRequestInfo;

import java.io.File;

/**
 * Reacts to data and config changes by refreshing state and passing the same message types on to
 * sdk.k().
 */
public class DataMessageHandler implements n.a {
    private n sdk = null;
    private DataSource adConfig = null;

    public DataMessageHandler(n sdk, DataSource adConfig) {
        this.sdk = sdk;
        this.adConfig = adConfig;
    }

    private void handlePlacementConfigChanged() {
        sdk.k().a();
        sdk.k().a(j.b.DATA_PH_CFG_CHANGED);
    }

    private void handleServingConfigChanged(Bundle data) {
        e conf = adConfig.getServingConfig();
        if (conf != null) {
            sdk.h().b(conf.I());
            sdk.h().a(conf.H());
            sdk.k().a();

            // getDir creates the private directory if it does not exist. Android names it with an
            // "app_" prefix.
            File eventStore = sdk.c().getDir("I2WEVENTS", Context.MODE_PRIVATE);
            sdk.j().a(sdk.d(), conf, eventStore, adConfig, adConfig.getTrackingSettings());

            // Called only after tracking has been set up with the new config.
            sdk.l();
        }
    }

    private void handleAssetReady() {
        sdk.k().a(true);
    }

    private void handleAdListChanged(Bundle data) {
        sdk.k().a();

        // A value of 1 suppresses the re-broadcast. A missing key reads as 0, so the change is
        // broadcast.
        if (data.getInt("is_unit_resolved") != 1) {
            sdk.k().a(j.b.DATA_ADLIST_CHANGED);
        }
    }

    private void handleUnitResolved(Bundle data) {
        final InternalRequestInfo reqInfo = data.getParcelable("request_info");
        sdk.k().b(reqInfo);
    }

    @Override
    public void a(Message msg) {
        try {

            boolean processorReady = !sdk.t();

            if (processorReady) {
                Bundle data = msg.getData();
                j.b    type = j.b.values()[data.getInt("type")];
                switch(type) {
                    case DATA_ADLIST_CHANGED:
                        handleAdListChanged(data);
                        break;
                    case DATA_SERVING_CFG_CHANGED:
                        handleServingConfigChanged(data);
                        break;
                    case DATA_PH_CFG_CHANGED:
                        handlePlacementConfigChanged();
                        break;
                    case DATA_ASSET_READY:
                        handleAssetReady();
                        break;
                    case DATA_UNIT_RESOLVE_COMPLETE:
                        handleUnitResolved(data);
                        break;
                }
            }
        }
        catch (Throwable t) {
            g.a(sdk.e(), t);
        }
    }
}
