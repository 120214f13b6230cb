/*
 * Adapter over a DataSource host that gives actions and tracking tasks their Android context,
 * tracking directory, executor, lock, network check and retry and timeout settings. It also holds
 * a TrackingConfig that is set separately. release nulls the host, so every host-backed getter
 * fails afterwards and release has to be the last call.
 */
package app.filetask;

import android.content.Context;

import com.elderix.sdk.action.MacroMap;
import com.elderix.sdk.config.ServingConfig;
import com.elderix.sdk.event.NetworkType;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class TrackingContext
{

    public TrackingContext(DataSource host)
    {
        this.host = null;
        config = null;
        this.host = host;
    }

    public Object getLock()
    {
        return host.getLock();
    }

    public void setConfig(TrackingConfig config)
    {
        this.config = config;
    }

    public Context getContext()
    {
        return host.getContext();
    }

    public File getTrackingDir()
    {
        // getDir creates the "tracking" directory if it is absent, with mode 0 keeping it private
        // to the app.
        return host.getContext().getDir("tracking", 0);
    }

    public ConcurrentHashMap<String, Boolean> getTrackingMap()
    {
        return host.getTrackingMap();
    }

    public String getFilePrefix()
    {
        // Only files whose names start with this prefix are picked up by the scan.
        return "t_";
    }

    public ExecutorService getExecutor()
    {
        return host.getExecutor();
    }

    public boolean isAllowed()
    {
        return NetworkType.isConnected(host.getNetworkType());
    }

    public TrackingConfig getConfig()
    {
        return config;
    }

    public int getRetryCount()
    {
        // Without a serving config, sending falls back to one attempt and a 3000 ms read timeout.
        ServingConfig settings = host.getServingConfig();
        if (settings != null)
            return settings.getTrackingRetryCount();
        else
            return 1;
    }

    public int getTimeoutMillis()
    {
        ServingConfig settings = host.getServingConfig();
        if (settings != null)
            return settings.getTrackingTimeout();
        else
            return 3000;
    }

    public MacroMap getReporter()
    {
        return host.getMacroMap();
    }

    public void release()
    {
        host = null;
        if (config != null)
        {
            // clear empties the shared TrackingConfig object itself, so any other holder of the
            // same instance also sees null lookups.
            config.clear();
            config = null;
        }
    }

    public Map<String, String> getHeaders()
    {
        return host.getHeaders();
    }

    private DataSource host;
    private TrackingConfig config;
}
