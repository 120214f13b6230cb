/*
 * Runs one ad network's downloaded script inside a ScriptEngine and lets the script call back into
 * the SDK. start posts loadScript to the host, which either downloads a newer script with growing
 * retry delays or goes straight to loadScriptMap; that builds the engine from the stored file and
 * requests ad units. Script functions run on the host's queue through invokeFunction, and
 * ActionHandler executes their results, which may chain into further functions and park objects in
 * a cache with a one-minute expiry. The script calls back through process, which dispatches by
 * name to thirteen SDK services. destroy marks the provider destroyed and defers teardown of the
 * engine, host and cache until the pending-call count reaches zero.
 */
package com.elderix.sdk.action;

import app.filetask.AdNetwork;
import app.filetask.AdUnit;
import app.filetask.HttpTaskRunner;
import app.filetask.UnitCandidate;

import com.elderix.json.JsonProcessor;
import com.elderix.json.ScriptEngine;
import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.model.AdGroup;
import com.elderix.sdk.model.GroupConfig;
import com.elderix.sdk.util.ErrorReporter;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements JsonProcessor so the engine, once setProcessor is called, routes the script's calls
 * into process.
 */
public class ScriptProvider implements JsonProcessor {

    /**
     * Path of the downloaded script file; whether this file exists decides if loadScriptMap
     * creates an engine.
     */
    public String scriptPath;
    
    public ScriptEngine scriptEngine;
    
    /**
     * Maps each script-callable function name to the case number used in process; a name not in
     * this map is ignored and gets an empty result.
     */
    private Map<String, Integer> functionIds;
    
    public AdNetwork adNetwork;
    
    /**
     * Objects handed over by ActionHandler, keyed by "counter-millis". Each entry is released
     * either by its one-minute timeout or during teardown.
     */
    private HashMap<String, CachedObject> cache;
    
    public boolean started;
    
    public boolean destroyed;
    
    /**
     * Cleared by requestAdUnits and set again by the script's READY emit or by readyRunnable,
     * whichever runs first; the other then does nothing.
     */
    public boolean ready;
    
    public AdRepository host;
    
    public JSONObject appInfo;
    
    public JSONArray segments;
    
    private JSONObject scriptMap;
    
    /**
     * Number of invokeFunction calls whose posted work has not finished; teardown waits for this
     * to reach zero.
     */
    private int pendingCount = 0;
    
    /**
     * Forms the first half of each cache key, so two entries added in the same millisecond still
     * get different keys.
     */
    private int cacheCounter = 1;
    
    /**
     * Set once getAdUnits has been invoked for a dynamic network; later requestAdUnits calls then
     * return at once for the rest of this provider's life.
     */
    public boolean adUnitsRequested;
    
    public List<UnitCandidate> units;
    
    /**
     * Fallback READY event. It is scheduled twenty seconds after each requestAdUnits, and posted
     * at once when downloading gives up, so the host hears READY even if the script never emits
     * it. The ready and destroyed check makes it a no-op after the script's own READY or after
     * destroy.
     */
    private Runnable readyRunnable = new Runnable() {
        
        @Override
        public void run() {
            
            JSONObject json = new JSONObject();
            try {
                json.put("type", "READY");
            } catch (JSONException t) {
                Logger.logException(t);
            }
            
            if (!ready && !destroyed) {
                
                ready = true;
                
                host.handleNetworkEvent(adNetwork.id, json, cache);
            
            }
        }
    };
    
    /**
     * Wraps a value held in the cache; release is called when the entry is dropped by its timeout
     * or by teardown.
     */
    public interface CachedObject {
        
        public Object getValue();
        
        public void release();
    }
    
    /**
     * Only stores state and prepares the network directory; no script is loaded until start. The
     * script lives at the network path with a ".script" suffix, and its directory is created here
     * so later writes to that path have somewhere to go.
     */
    public ScriptProvider(AdRepository host, JSONObject appInfo, JSONArray segments, AdNetwork adNetwork, 
            List<UnitCandidate> units) {
        
        this.host = host;
        this.appInfo = appInfo;
        this.segments = segments;
        this.adNetwork = adNetwork;
        this.units = units;
        this.scriptPath = this.host.getStorage().getNetworkPath(adNetwork.id, ".script");
        this.scriptEngine = null;
        this.cache = new HashMap<String, CachedObject>();
        
        File f = new File(this.host.getStorage().getNetworkPath(adNetwork.id, ""));
        if (!f.exists()) {
            f.mkdirs();
        }
        
        this.started = false;
        this.destroyed = false;
        this.ready = false;
        
        this.functionIds = new HashMap<String, Integer>();
        this.functionIds.put("emit", 0);
        this.functionIds.put("getAppProperty", 1);
        this.functionIds.put("getSDKProperty", 2);
        this.functionIds.put("getProviderProperty", 3);
        this.functionIds.put("getValue", 4);
        this.functionIds.put("setValue", 5);
        this.functionIds.put("md5", 6);
        this.functionIds.put("getCampaignStatus", 7);
        this.functionIds.put("random", 8);
        this.functionIds.put("getSDKConfig", 9);
        this.functionIds.put("isAdBlocked", 10);
        this.functionIds.put("log", 11);
        this.functionIds.put("invoke", 12);
    }
    
    /**
     * Backs the script's invoke call: it forwards the command name and the optional param object
     * to the host's setting lookup. It returns an empty string once teardown has cleared the host,
     * or when the lookup throws.
     */
    private Object invokeCommand(JSONObject json) {
        
        try {
            
            if (host == null) {
                return "";
            }
            
            String cmd = json.optString("command");
            JSONObject param = json.optJSONObject("param");
            
            return host.getSettingValue(cmd, param);
        
        } catch (Exception e) {
            Logger.logException(e);
        }
        
        return "";
    }
    
    /**
     * Runs the engine only once it exists; before loadScriptMap creates it, or after teardown
     * clears it, the call does nothing.
     */
    public void notifyEngine() {
        
        if (scriptEngine != null) {
        
            scriptEngine.run();
            
        }
    }
    
    /**
     * Reads a per-network value from the profile store; once teardown has cleared the host,
     * defValue is returned.
     */
    private String getProperty(String key, String defValue) {
        
        String value = defValue;
        
        if (host != null) {
        
            value = host.profileStore.getValue(this.adNetwork.id, key, defValue);
        
        }
        
        return value;
    }
    
    /**
     * Downloads the script JSON for this network. Attempts are numbered from zero; after an HTTP
     * error the next attempt is posted after 5000 × (retry + 1) ms, giving waits of 5, 10, 15 and
     * 20 seconds. When retry reaches 4, after four failed attempts, downloading stops for the
     * session and READY is posted so the host is not left waiting.
     */
    private void upgradeAdNetwork(final int retry) {
        
        if (destroyed) {
            return;
        }
        
        if (retry > 3) {
            
            if (AppConfig.developMode) {
                Logger.logWarning(
                    "Disable ad network [%d] for this session : too many retries, skip download and emit ready",
                    adNetwork.id);
            }
            
            host.post(readyRunnable);
            
            return;
        }
        
        if (AppConfig.developMode) {
            Logger.logWarning("Start upgrading ad network [%d] ...", adNetwork.id);
        }
        
        host.adDelegate.fetchJson(adNetwork.url, "", 
            new HttpTaskRunner.JsonCallback() {
                
                @Override
                public void onSuccess(JSONObject json) {
                    
                    try {
                    
                        if (destroyed) {
                            return;
                        }
                        
                        if (AppConfig.developMode) {
                            Logger.logWarning("End upgrading ad network [%d] : Success", adNetwork.id);
                        }
                        
                        // The script is written before updated_time is recorded, so if the write
                        // throws, the stored time stays old and the next load downloads again.
                        // script_map is reset so the new engine starts from an empty map.
                        host.getStorage().writeAndStamp(scriptPath, json.toString());
                        
                        setProperty("updated_time", String.valueOf(adNetwork.updatedTime));
                        setProperty("script_map", "{}");
                        
                        loadScriptMap();
                    
                    } catch (Throwable t) {
                        
                        reportError(host, t);
                    }
                }
                
                @Override
                public void onError(int statusCode) {
                    
                    if (destroyed) {
                        return;
                    }
                    
                    if (AppConfig.developMode) {
                        Logger.logWarning("End upgrading ad network [%d] : error(%d)", adNetwork.id, statusCode);
                    }
                    
                    host.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            
                            upgradeAdNetwork(retry + 1);
                        }
                    }, 5000 * (retry + 1));
                }
            });
    }
    
    /**
     * Reports only when both the host and its event bus exist, so errors raised after teardown are
     * dropped without reporting.
     */
    private void reportError(AdRepository host, Throwable t) {
        
        // Report
        if (host != null) {
            
            if (host.eventBus != null) {
                ErrorReporter.reportError(host.eventBus, t);
            }
        }
    }
    
    private void setProperty(String key, String value) {
        
        if (host != null) {
        
            host.profileStore.setValue(adNetwork.id, key, value);
        
        }
    }
    
    /**
     * The pending count is raised before posting and lowered on every exit of the posted work: on
     * a throw, or in the ActionHandler callback. Teardown depends on this balance, because it runs
     * only when the count returns to zero after destroy.
     */
    private void invokeFunction(final String functionName, final JSONObject param) {
        
        if (host == null || destroyed) {
            return;
        }
        
        incrementPending();
        
        host.post(new Runnable() {
            
            @Override
            public void run() {
                
                try {
                    
                    if (AppConfig.developMode) {
                        Logger.logWarning("Provider [%d] invoke function \"%s\"",
                            adNetwork.id, functionName);
                    }
                    
                    JSONObject result = null;
                    
                    try {
                        
                        // If the engine has not been created yet this call throws, and the branch
                        // below lowers the pending count and reports the error.
                        result = scriptEngine.call(functionName, param);
                    
                    } catch (Throwable t) {
                        
                        decrementPending();
                        reportError(host, t);
                        
                        return;
                    }
                    
                    if (AppConfig.developMode) {
                        Logger.logWarning("Provider [%d] invoke function \"%s\" result : \n%s",
                            adNetwork.id, functionName, result.toString(2));
                    }
                    
                    ActionHandler action = new ActionHandler(
                            host.getContext(),
                            host.adDelegate,
                            adNetwork.id,
                            result, 
                            new ActionHandler.ActionCallback() {
                                
                                @Override
                                public void onResult(String nextFunctionName, JSONObject nextParam, CachedObject cachedObj) {
                                    
                                    if (cachedObj != null) {
                                        
                                        try {
                                        
                                            // The key combines the counter with wall-clock
                                            // milliseconds; for example, counter 3 at time 1000
                                            // gives "3-1000". The key is passed on to the next
                                            // function as cache_key in nextParam.
                                            final String key = cacheCounter + "-" + System.currentTimeMillis();
                                            
                                            nextParam.put("cache_key", key);
                                            cache.put(key, cachedObj);
                                            
                                            // 1 mins timeout
                                            host.postDelayed(new Runnable() {
                                                public void run() {
                                                    
                                                    // After one minute the entry is released and
                                                    // removed, unless it is already gone from the cache
                                                    // or the provider is destroyed; in that case
                                                    // teardown releases it instead.
                                                    if (destroyed) {
                                                        return;
                                                    }
                                                    
                                                    if (cache.containsKey(key)) {
                                                        cache.get(key).release();
                                                        cache.remove(key);
                                                        
                                                        if (AppConfig.developMode) {
                                                            Logger.logWarning("cache timeout remove [" + key + "]");
                                                        }
                                                    }
                                                }
                                            }, 60000);
                                            
                                            if (AppConfig.developMode) {
                                                Logger.logWarning("cache add [" + key + "]");
                                            }
                                            
                                        } catch (Exception ie) {
                                            Logger.logException(ie);
                                        }
                                        
                                        ++cacheCounter;
                                    }
                                    
                                    // The chained function is invoked before this call's pending
                                    // count is lowered, so the count stays above zero across a
                                    // chain and teardown cannot run in the middle of one.
                                    if (nextFunctionName != null) {
                                        invokeFunction(nextFunctionName, nextParam);
                                    }
                                    
                                    decrementPending();
                                }
                            }, host.eventBus);
                    
                    action.execute();
                
                } catch (Throwable t) {
                    
                    decrementPending();
                    reportError(host, t);
                }
            }
        });
    }
    
    /**
     * Ignored before start or after destroy. It copies placement_group and placement from ext to
     * the top level when present, and also stores the unit inside ext, so the script sees the unit
     * both as unit and as ext.unit. ext is changed in place.
     */
    public void resolveUnit(AdUnit unit, JSONObject ext) {
        
        synchronized (this) {
            
            if (destroyed) {
                return;
            }
            
            if (!started) {
                return;
            }
            
            try {
                
                JSONObject jsonUnit = new JSONObject();
                jsonUnit.put("unit_id", unit.getUnitId());
                jsonUnit.put("provider_id", unit.getProviderId());
                jsonUnit.put("weight", unit.getWeight());
                jsonUnit.put("pkey", unit.getPkey());
                jsonUnit.put("props", unit.getProps());
                
                JSONArray jsonPGs = new JSONArray();
                for (String pg : unit.getPlacementGroups()) {
                    jsonPGs.put(pg);
                }
                jsonUnit.put("placement_groups", jsonPGs);
                
                JSONObject json = new JSONObject();
                json.put("unit", jsonUnit);
                
                if (ext.has("placement_group")) {
                    json.put("placement_group", ext.get("placement_group"));
                }
                
                if (ext.has("placement")) {
                    json.put("placement", ext.get("placement"));
                }
                
                ext.put("unit", jsonUnit);
                
                json.put("ext", ext);
                
                this.invokeFunction("resolveUnit", json);
            
            } catch (Throwable t) {
                
                reportError(host, t);
            }
        }
    }
    
    /**
     * Lists each stored profile for this network as ad_id, creative_id and status; if reading
     * fails partway, the entries gathered so far are still returned.
     */
    private JSONArray buildAdUnitStatus()
    {
        JSONArray jsonArray = new JSONArray();
        
        try {
        
            for (AdRepository.ProfileSummary profile: host.getProfileSummaries(adNetwork.id)) {
                
                JSONObject json = new JSONObject();
                json.put("ad_id", profile.campaignId);
                json.put("creative_id", profile.dbId);
                json.put("status", profile.status);
                
                jsonArray.put(json);
            }
        
        } catch (Throwable t) {
            
            reportError(host, t);
        }
        
        return jsonArray;
    }
    
    /**
     * Returns until loadScriptMap has created the engine, and a dynamic network that already
     * requested units returns before doing anything. Otherwise each call clears ready and arms the
     * twenty-second fallback READY. ADLIST networks then call getAdListTag every time, passing the
     * stored ad list when one exists. Dynamic networks call getAdUnits once, and other types get
     * only the reset and the fallback.
     */
    public void requestAdUnits() {
        
        synchronized (this) {
            
            if (destroyed || scriptEngine == null) {
                return;
            }
            
            if (adNetwork.isDynamic() && adUnitsRequested) {
                return;
            }
            
            ready = false;
            
            host.scheduleDelayed(readyRunnable, 20000L);
            
            if (adNetwork.type.equals("ADLIST")) {
                
                try {
                    
                    JSONObject param = new JSONObject();
                    
                    JSONObject json = host.readAdListJson(adNetwork.id);
                    if (json != null) {
                        param.put("adlist", json);
                    }
                    
                    this.invokeFunction("getAdListTag", param);
                
                } catch (Throwable t) {
                    
                    reportError(host, t);
                }
                
            } else if (adNetwork.isDynamic() && !adUnitsRequested) {
                
                try {
                    
                    JSONObject param = new JSONObject();
                    param.put("app", appInfo);
                    param.put("segments", segments);
                    param.put("provider", adNetwork.provider);
                    
                    // segments
                    JSONObject jsonSegments = new JSONObject();
                    jsonSegments.put("items", segments);
                    // This second put replaces the raw segments array with an object wrapping it
                    // under items, the same shape used for units.
                    param.put("segments", jsonSegments);
                    
                    // units
                    JSONArray jsonUnits = new JSONArray();
                    for(UnitCandidate candidate : units) {
                        jsonUnits.put(candidate.json);
                    }
                    
                    JSONObject jsonUnitsPara = new JSONObject();
                    jsonUnitsPara.put("items", jsonUnits);
                    param.put("units", jsonUnitsPara);
                    
                    // placement groups
                    GroupConfig groupConfig = host.getProfileConfig();
                    JSONObject jsonPGs = new JSONObject();
                    // Placement groups are sent as an object of name to type string; groups
                    // sharing a name keep only the last type.
                    for(AdGroup group : groupConfig.getGroups()) {
                        jsonPGs.put(group.getName(), group.getType().toString());
                    }
                    param.put("placement_groups", jsonPGs);
                    
                    this.invokeFunction("getAdUnits", param);
                    
                    adUnitsRequested = true;
                
                } catch (Throwable t) {
                    
                    reportError(host, t);
                }
            }
        }
    }
    
    /**
     * A missing or unparsable updated_time counts as -1, so any network with a non-negative
     * updatedTime gets downloaded. For example, stored 100 against network 120 means an update is
     * needed; stored 120 against 120 reuses the existing file.
     */
    private boolean isUpdateNeeded() {
        
        long updateTime = -1;
        
        try {
        
            String value = getProperty("updated_time", "-1");
            updateTime = Long.parseLong(value);
        
        } catch (Throwable t) {
            
            Logger.logException(t);
        }
        
        if (updateTime < this.adNetwork.updatedTime) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Runs on the host queue after start; it chooses between reusing the stored script and
     * downloading a new one.
     */
    private void loadScript() {
        
        if (destroyed) {
            return;
        }
        
        if (!isUpdateNeeded()) {
            
            loadScriptMap();
        
        } else {
            
            upgradeAdNetwork(0);
        }
    }
    
    /**
     * Guarded by this provider's lock, as is destroy's check of pendingCount.
     */
    private synchronized void incrementPending() {
        ++pendingCount;
    }
    
    /**
     * When the last pending call finishes after destroy has run, this performs the teardown that
     * destroy put off: it drops the engine and host and releases every cached object. Both paths
     * hold the provider lock, so only one of them performs the teardown.
     */
    private synchronized void decrementPending() {
        --pendingCount;
        
        if (pendingCount == 0 && destroyed) {
            scriptEngine = null;
            host = null;
            
            for (String key : cache.keySet()) {
                cache.get(key).release();
            }
            
            cache.clear();
            
            return;
        }
    }
    
    /**
     * The engine is created only if the script file exists; without it, requestAdUnits returns
     * immediately. Saving the script map is posted, so it runs after the current task has
     * finished.
     */
    private void loadScriptMap() {
        
        if (destroyed) {
            return;
        }
        
        try {
        
            if (this.host.getStorage().fileExists(this.scriptPath)) {
                
                createScriptEngine();
            }
            
            requestAdUnits();
            
            this.host.post(new Runnable() {
                
                @Override
                public void run() {
                    if (scriptMap != null) {
                        setProperty("script_map", scriptMap.toString());
                    }
                }
            });
        
        } catch (Throwable t) {
            
            reportError(host, t);
        }
    }
    
    /**
     * A malformed stored script_map falls back to an empty object. If the engine constructor
     * throws, scriptEngine stays null and the error is reported.
     */
    private void createScriptEngine() {
        
        try {
            this.scriptMap = new JSONObject(getProperty("script_map", "{}"));
        } catch (Throwable t) {
            this.scriptMap = new JSONObject();
        }
        
        try {
            this.scriptEngine = new ScriptEngine(this.scriptPath, this.scriptMap);
            this.scriptEngine.setProcessor(this);
        
        } catch (Throwable t) {
            
            reportError(host, t);
        }
    }
    
    /**
     * Entry point for calls from the script. Unknown names and any exception produce an empty
     * object, and each lookup puts its answer under "value".
     */
    @Override
    public JSONObject process(String functionName, JSONObject json) {
        
        JSONObject result = new JSONObject();
        
        try {
            
            if (!functionIds.containsKey(functionName)) {
                
                if (AppConfig.developMode) {
                    Logger.logWarning(
                            "Unknown function invokation [%s]", functionName);
                }
                
                return result;
            }
            
            int id = functionIds.get(functionName).intValue();
            switch (id) {
            
                case 0: { // emit
                    
                    boolean emit = true;
                    
                    // A READY from the script cancels the fallback timer, and a repeat READY while
                    // ready is set is dropped; every other event type is always forwarded to the
                    // host together with the cache.
                    String type = json.getString("type");
                    if (type.equals("READY")) {
                        
                        if (!this.ready) {
                        
                            ready = true;
                            this.host.cancelScheduled(readyRunnable);
                        
                        } else {
                            
                            emit = false;
                        }
                    }
                    
                    if (emit) {
                        host.handleNetworkEvent(this.adNetwork.id, json, cache);
                    }
                }
                break;
                
                case 1: { // getAppProperty
                    
                    String value = "";
                    
                    String key = json.optString("key");
                    if (key != null) {
                        
                        // Keys of the form "name:n" read element n, counted from 1, of an app-info
                        // array; for example, "tags:2" returns index 1 of appInfo.tags. If the
                        // array is missing or too short, the value stays empty.
                        if (key.contains(":")) {
                            
                            String[] splits = key.split(":");
                            int idx = Integer.parseInt(splits[1]) - 1;
                            
                            JSONArray array = appInfo.optJSONArray(splits[0]);
                            if (array != null && array.length() > idx) {
                                value = array.optString(idx, "");
                            }
                        
                        } else {
                            
                            value = appInfo.optString(json.optString("key", ""), "");
                        }
                    }
                    
                    if (value == null) {
                        value = "";
                    }
                    
                    result.put("value", value);
                }
                break;
                
                case 2: { // getSDKProperty
                
                    String value = host.getSessionInfo().getValue(json.optString("key", ""));
                    
                    result.put("value", value);
                }
                break;
                
                case 3: { // getProviderProperty
                
                    String value = adNetwork.provider.optString(json.optString("key", ""), "");
                    
                    result.put("value", value);
                }
                break;
                
                case 4: { // getValue
                
                    String value = getProperty(json.optString("key", ""), "");
                    
                    result.put("value", value);
                }
                break;
                
                case 5: { // setValue
                
                    // Both key and value must be present; otherwise nothing is stored and the
                    // result stays empty.
                    if (!json.has("key") || !json.has("value")) {
                        break;
                    }
                    
                    this.setProperty(json.getString("key"), json.getString("value"));
                }
                break;
                
                case 6: { // md5
                    
                    if (!json.has("key")) {
                        break;
                    }
                    
                    String value = StringUtils.md5(json.getString("key"));
                    
                    result.put("value", value);
                }
                break;
                
                case 7: { // getCampaignStatus
                    
                    result.put("value", buildAdUnitStatus());
                }
                break;
                
                case 8: { // random
                    
                    // Math.random gives a double in the range [0, 1).
                    result.put("value", Math.random());
                }
                break;
                
                case 9: { // getSDKConfig()
                    
                    result.put("value", host.getSdkSettings().toJson());
                }
                break;
                
                case 10: { // isAdBlocked
                    String value;
                    // Answers "Y" when the host reports the key's status as unlocked, and "N" in
                    // every other case.
                    if (host.isStatusUnlocked(json.getString("key"))) {
                        value = "Y";
                    } else {
                        value = "N";
                    }
                    
                    result.put("value", value);
                }
                break;
                
                case 11: { // log
                    
                    if (AppConfig.developMode) {
                        Logger.logWarning("provider[" + adNetwork.id + "]" + json.getString("key"));
                    }
                }
                break;
                
                case 12: { // invoke
                
                    result.put("value", invokeCommand(json));
                }
                break;
                
            }
            
        } catch (Throwable t) {
            
            reportError(host, t);
        }
        
        return result;
    }
    
    /**
     * Only the first call before destroy takes effect; the loading itself runs later on the host
     * queue.
     */
    public void start() {
        
        synchronized (this) {
            
            if (started || destroyed) {
                return;
            }
            
            started = true;
            
            host.post(new Runnable() {
                
                @Override
                public void run() {
                    
                    loadScript();
                }
            });
        }
    }
    
    /**
     * Teardown is posted to the host queue and rechecks destroyed under the lock, so repeated
     * calls collapse into one. With calls still pending it only marks the provider destroyed and
     * leaves cleanup to the last decrementPending; otherwise it drops the engine and host and
     * releases every cached object. Setting destroyed also stops scheduled retries, cache timeouts
     * and readyRunnable.
     */
    public void destroy() {
        
        synchronized (this) {
            
            if (destroyed) {
                return;
            }
            
            host.post(new Runnable() {
                
                @Override
                public void run() {
                    
                    synchronized (ScriptProvider.this) {
                        
                        if (destroyed) {
                            return;
                        }
                        
                        destroyed = true;
                        
                        if (pendingCount > 0) {
                            return;
                        }
                        
                        scriptEngine = null;
                        host = null;
                        
                        for (String key : cache.keySet()) {
                            cache.get(key).release();
                        }
                        
                        cache.clear();
                    }
                }
            });
        }
    }
    
    /**
     * Reports the current READY state, which becomes false again after each requestAdUnits until
     * READY arrives.
     */
    public boolean isReady() {
        return ready;
    }
}
